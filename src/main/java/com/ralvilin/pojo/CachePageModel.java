/*
 * Describes one cached page of results, identified by an address id, a pincode and a page number.
 * It also records when it was created, an md5Hash and an invalidate flag that starts false.
 * address, pincode, pageNo and timeStamp are public, so they can be changed directly as well as
 * through the setters.
 */
package com.ralvilin.pojo;

public class CachePageModel
{
    public long address;
    public String pincode;
    public int pageNo;
    public long timeStamp;
    /**
     * Starts as an empty string, not null, when the three-argument constructor is used.
     */
    private String md5Hash = "";
    private boolean invalidate = false;

    public CachePageModel(long address, String pincode, int pageNo)
    {
        this.pageNo = pageNo;
        this.address = address;
        this.pincode = pincode;
        // Set from the wall clock at construction, so subtracting it from a later
        // System.currentTimeMillis() gives the page's age in milliseconds.
        this.timeStamp = System.currentTimeMillis();
    }


    public CachePageModel(long address, String pincode, int pageNo, String md5Hash)
    {
        this.pageNo = pageNo;
        this.address = address;
        this.pincode = pincode;
        this.timeStamp = System.currentTimeMillis();
        this.md5Hash = md5Hash;
    }

    public long getAddress()
    {
        return address;
    }

    public String getMd5Hash()
    {
        return md5Hash;
    }

    public void setAddress(long address)
    {
        this.address = address;
    }

    public int getPageNo()
    {

        return pageNo;
    }


    public String getPincode()
    {

        return pincode;
    }

    public Long getTimeStamp()
    {
        return timeStamp;
    }

    public boolean isInvalidate()
    {
        return invalidate;
    }

    public void setInvalidate(boolean invalidate)
    {
        this.invalidate = invalidate;
    }

    public void setMd5Hash(String md5Hash)
    {
        this.md5Hash = md5Hash;
    }

    public void setPageNo(int pageNo)
    {
        this.pageNo = pageNo;
    }

    public void setPincode(String pincode)
    {
        this.pincode = pincode;
    }

    public void setTimeStamp(Long timeStamp)
    {
        // Unboxing the Long argument throws NullPointerException if null is passed.
        this.timeStamp = timeStamp;
    }
}
