package com.ralvilin.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text rules that routing, the page cache and the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    /** The date offset days from today, as yyyy-MM-dd. */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** openPage's page names: .php becomes .json, a path without .json gets it, the query goes. */
    @Test
    public void pageNamesFromLinks() {
        assertEquals("offers.json", StringUtils.getPagesFromURL("/offers.php?sort=1"));
        assertEquals("fresh-fruits.json", StringUtils.getPagesFromURL("http://localhost/fresh-fruits.json?page=2"));
        assertEquals("fresh-fruits.json", StringUtils.getPagesFromURL("fresh-fruits?page=2"));
        assertEquals("list.json", StringUtils.getPageFromURL("http://localhost/a/list.php?x=1"));
        assertEquals(StringUtils.OPEN_IN_WEB_VIEW, StringUtils.getPageFromURL("http://localhost/about"));
    }

    /** A page's query keeps every value of a repeated key; a filter is replaced in place or appended. */
    @Test
    public void queriesAndFilters() {
        Map<String, List<String>> query = StringUtils.getQueryParams("list.json?brand=1&brand=2&q=a%20b&flag");
        assertEquals(Arrays.asList("1", "2"), query.get("brand"));
        assertEquals(Arrays.asList("a b"), query.get("q"));
        assertEquals(Arrays.asList(""), query.get("flag"));
        assertEquals("R12", StringUtils.getOrderIdInQuery("invoice.json?x=1&order=R12"));
        ArrayList<String> brands = new ArrayList<>(Arrays.asList("3", "4"));
        assertEquals("list.json?brand=3,4&x=2", StringUtils.modifyParams("list.json?brand=1&x=2", "brand", brands));
        assertEquals("list.json?x=2&brand=3,4", StringUtils.modifyParams("list.json?x=2", "brand", brands));
        assertEquals("list.json?brand=3,4", StringUtils.modifyParams("list.json", "brand", brands));
        assertEquals("brand-week.json?brand=3,4", StringUtils.modifyParams("brand-week.json", "brand", brands));
    }

    /** Image links get https: http is upgraded, a scheme-less link prefixed, https and null kept. */
    @Test
    public void imageLinksUseHttps() {
        assertEquals("https://cdn/a.png", StringUtils.prefixHTTPToURL("http://cdn/a.png"));
        assertEquals("https://cdn/a.png", StringUtils.prefixHTTPToURL("//cdn/a.png"));
        assertEquals("https://cdn/a.png", StringUtils.prefixHTTPToURL("https://cdn/a.png"));
        assertEquals(null, StringUtils.prefixHTTPToURL(null));
    }

    /** Prices show two decimals, with a leading zero under one, after rounding; codes map to symbols. */
    @Test
    public void prices() {
        assertEquals("12.50", StringUtils.formatToTwoDecimalValue(12.5));
        assertEquals("0.50", StringUtils.formatToTwoDecimalValue(0.5));
        assertEquals("0.00", StringUtils.formatToTwoDecimalValue(0.0));
        assertEquals("-12.50 -0.50", StringUtils.formatToTwoDecimalValue(-12.5) + " " + StringUtils.formatToTwoDecimalValue(-0.5));
        assertEquals("1.00", StringUtils.formatToTwoDecimalValue(0.999));
        assertEquals("₹", StringUtils.getCurrencySymbolFromCurrency("INR"));
    }

    /** Dates on slots, orders and tracking: ordinals (teens take th), month names, today and its neighbours. */
    @Test
    public void dates() {
        assertEquals("22nd Mar 2017", StringUtils.getDateInEnglishFormat("2017-03-22", false));
        assertEquals("12th Mar '17", StringUtils.getDateInEnglishFormat("2017-03-12", true));
        assertEquals("2nd Jan 2018", StringUtils.getDateInEnglishFormat("2018-01-02", false));
        assertEquals("11th 21st 112th", StringUtils.addSuffixToDate(11) + " " + StringUtils.addSuffixToDate(21) + " "
                + StringUtils.addSuffixToDate(112));
        assertEquals("07-Mar", StringUtils.getPreferredDate("2017-03-07"));
        assertEquals("", StringUtils.getDateForOrderTrackingInformation(day(0)));
        assertEquals("Tomorrow", StringUtils.getDateForOrderTrackingInformation(day(1)));
        assertEquals("5th Mar", StringUtils.getDateForOrderTrackingInformation("2001-03-05"));
        assertEquals("Yesterday", StringUtils.getDateForOrderTrackingInformationWithYear(day(-1)));
        assertEquals("5th Mar 2001", StringUtils.getDateForOrderTrackingInformationWithYear("2001-03-05"));
    }
}
