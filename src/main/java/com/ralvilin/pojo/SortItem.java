package com.ralvilin.pojo;

/**
 * One sort option of a product grid: the name shown in the sort dialog and the param sent as
 * "sort" when it is chosen.
 */
public class SortItem {
    private String name;
    private String param;

    public SortItem(String name, String param) {
        this.name = name;
        this.param = param;
    }

    public String getName() {
        return name;
    }

    public String getParam() {
        return param;
    }
}
