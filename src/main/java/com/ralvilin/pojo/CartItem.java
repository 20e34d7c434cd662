/*
 * Pairs an id with an int quantity q; CartItemDao stores it in CART_ITEM, and
 * Cart.setValuesFromSharedPref uses the id to load the matching Variant.
 */
package com.ralvilin.pojo;

/**
 * Model class for CartItem.
 */
public class CartItem
{
    private long id;
    private int q;

    public CartItem()
    {

    }

    public CartItem(long id)
    {
        this.id = id;
    }

    public CartItem(long id, int q)
    {
        this.id = id;
        this.q = q;
    }

    public long getId()
    {
        return this.id;
    }

    public int getQ()
    {
        return this.q;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setQ(int q)
    {
        this.q = q;
    }

}
