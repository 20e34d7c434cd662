/*
 * Holds one reported change to a cart line: its position number, item name, the reason, the
 * quantity the user added ("old_q") and the quantity now in the cart ("new_q"). All values except
 * the number are kept as strings.
 */
package com.ralvilin.pojo;

import android.util.Log;

import org.json.JSONObject;

/**
 * This is the model class to become the child of cart changes
 */
public class CartChange
{
    private int number;
    private String reason;
    private String nowInCart;
    private String name;
    private String youAdded;

    /**
     * Each key is read in its own try block, and a failure is logged under the "parsing" tag and
     * leaves that field null. For example, an object without "reason" still gets its name and both
     * quantities.
     */
    public CartChange(int key, JSONObject object)
    {
        this.number = key;
        try
        {
            this.reason = object.getString("reason");
        }
        catch (Exception e)
        {
            Log.d("parsing", "" + e);
        }
        try
        {
            // "new_q" is the quantity now in the cart, and "old_q" below is what the user added;
            // both are kept as text, not numbers.
            this.nowInCart = object.getString("new_q");
        }
        catch (Exception e)
        {
            Log.d("parsing", "" + e);
        }
        try
        {
            this.name = object.getString("full_name");
        }
        catch (Exception e)
        {
            Log.d("parsing", "" + e);
        }
        try
        {
            this.youAdded = object.getString("old_q");
        }
        catch (Exception e)
        {
            Log.d("parsing", "" + e);
        }

    }

    public String getName()
    {
        return this.name;
    }

    public String getNowInCart()
    {
        return this.nowInCart;
    }

    public int getNumber()
    {
        return this.number;
    }

    public String getReason()
    {
        return this.reason;
    }

    public String getYouAdded()
    {
        return this.youAdded;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNowInCart(String nowInCart)
    {
        this.nowInCart = nowInCart;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public void setYouAdded(String youAdded)
    {
        this.youAdded = youAdded;
    }
}
