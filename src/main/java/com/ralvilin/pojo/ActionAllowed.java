package com.ralvilin.pojo;

/**
 * One action offered for a returned item (e.g. refund or replace): the key is the id sent back to
 * the server, the value is the text shown to the user.
 */
public class ActionAllowed {
    private String key;
    private String value;

    /**
     * Text first and id second, as ReturnReason and Variant build it from JSON "text" and "id".
     */
    public ActionAllowed(String value, String key) {
        this.value = value;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
