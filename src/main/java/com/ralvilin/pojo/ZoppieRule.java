/*
 * Holds a rule made of a minimum order amount, a percentage and an offer text, read from a JSON
 * object with the keys minOrderAmt, zoppiePect and offerFromLastRule.
 */
package com.ralvilin.pojo;

import org.json.JSONObject;

public class ZoppieRule {
    private long minOrderAmt;
    private long zoppiePect;
    private String offerFromLastRule;

    public ZoppieRule(JSONObject jsonObject) {
        try {
            // All three reads share one try, so a failure on an earlier key leaves the later
            // fields unset. For example, if minOrderAmt is missing, zoppiePect stays 0 and
            // offerFromLastRule stays null.
            minOrderAmt = jsonObject.getLong("minOrderAmt");
            zoppiePect = jsonObject.getLong("zoppiePect");
            offerFromLastRule = jsonObject.getString("offerFromLastRule");

        } catch (Exception e) {
        }
    }

    public long getMinOrderAmt() {
        return minOrderAmt;
    }

    public String getOfferFromLastRule() {
        return offerFromLastRule;
    }

    public long getZoppiePect() {
        return zoppiePect;
    }

    public void setMinOrderAmt(long minOrderAmt) {
        this.minOrderAmt = minOrderAmt;
    }

    public void setOfferFromLastRule(String offerFromLastRule) {
        this.offerFromLastRule = offerFromLastRule;
    }

    public void setZoppiePect(long zoppiePect) {
        this.zoppiePect = zoppiePect;
    }
}
