/*
 * Holds one address record: street text, landmark, pincode, city, a display name, a numeric id, an
 * md5Hash string, a pick-up flag and map coordinates. An Address can be built empty, from an id
 * alone, from the full argument list that AddressDao uses when reading a table row, or from a JSON
 * object through updateValuesFromJSON. Latitude and longitude are set only from JSON or through
 * their setters. The full constructor and AddressDao never touch them, so an address read back
 * from the table has both at 0.0.
 */
package com.ralvilin.pojo;

import org.json.JSONObject;

/**
 * This is the model class which contains address properties
 */
public class Address
{
    private String address;
    private String landmark;
    private String pincode;
    private boolean isPickUp;
    private String city;
    private String name;
    private long id;
    private String md5Hash;
    /**
     * These two fields have no column in AddressDao, so they are not stored and are lost on a
     * round trip through the database.
     */
    private double latitude;
    private double longitude;

    public Address()
    {

    }

    /**
     * Delegates to updateValuesFromJSON, so any key missing from the JSON leaves its field at the
     * Java default: null, 0, 0.0 or false.
     */
    public Address(JSONObject jsonObject)
    {
        this.updateValuesFromJSON(jsonObject);
    }

    public Address(long id)
    {
        this.id = id;
    }

    public Address(long id, String address, String landmark, String pincode, String city, boolean isPickUp, String name, String md5Hash)
    {
        this.id = id;
        this.address = address;
        this.landmark = landmark;
        this.pincode = pincode;
        this.city=city;
        this.isPickUp = isPickUp;
        this.name = name;
        this.md5Hash = md5Hash;

    }

    public String getAddress()
    {
        return this.address;
    }

    public String getCity()
    {
        return this.city;
    }

    public long getId()
    {
        return this.id;
    }

    public boolean getIsPickUp()
    {
        return this.isPickUp;
    }

    public String getLandmark()
    {
        return this.landmark;
    }

    public double getLatitude()
    {
        return this.latitude;
    }

    public double getLongitude()
    {
        return this.longitude;
    }

    public String getMd5Hash()
    {
        return this.md5Hash;
    }

    public String getName()
    {
        return this.name;
    }

    public String getPincode()
    {
        return this.pincode;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setIsPickUp(boolean isPickUp)
    {
        this.isPickUp = isPickUp;
    }

    public void setLandmark(String landmark)
    {
        this.landmark = landmark;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setMd5Hash(String md5Hash)
    {
        this.md5Hash = md5Hash;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPincode(String pincode)
    {
        this.pincode = pincode;
    }

    /*method to set value from json to address object*/
    public void updateValuesFromJSON(JSONObject jsonObject)
    {
        // Each key is read in its own try block so that one missing or mistyped key does not stop
        // the others. A failed read keeps the field's current value, so calling this on an
        // existing object merges the JSON over it. For example, JSON holding only "city" changes
        // city, resets isPickUp and leaves everything else as it was.
        try
        {
            id = jsonObject.getLong("id");
        }
        catch(Exception e)
        {

        }
        try
        {
            address = jsonObject.getString("address");
        }
        catch(Exception e)
        {

        }
        try
        {
            pincode = jsonObject.getString("pincode");
        }
        catch(Exception e)
        {

        }
        try
        {
            landmark = jsonObject.getString("landmark");
        }
        catch(Exception e)
        {

        }
        try
        {
            city = jsonObject.getString("city");
        }
        catch(Exception e)
        {

        }
        try
        {
            isPickUp = jsonObject.getBoolean("is_pick_up");
        }
        catch(Exception e)
        {
            // Unlike every other key, a missing or non-boolean "is_pick_up" resets the flag to
            // false instead of keeping the previous value.
            isPickUp = false;
        }
        try
        {
            name = jsonObject.getString("name");
        }
        catch(Exception e)
        {

        }
        try
        {
            latitude = jsonObject.getDouble("latitude");
        }
        catch(Exception e)
        {

        }
        try
        {
            longitude = jsonObject.getDouble("longitude");
        }
        catch(Exception e)
        {

        }
    }
}
