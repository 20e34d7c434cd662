package com.ralvilin.pojo;

/**
 * One row of a monthly summary list: a category or brand name and the amount spent on it.
 */
public class SummaryItem {
    private String name;
    private double value;

    public SummaryItem(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
