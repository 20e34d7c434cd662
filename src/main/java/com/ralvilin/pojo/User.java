/*
 * Builds a user from JSON: the id, name and myProductsCount strings, a default address, and a list
 * with one Address per element of "addresses". All reads share one try block in that order, so the
 * first failure stops the rest silently. For example, a missing "defaultAddress" leaves
 * defaultAddress null and the address list empty. A failure partway through the loop keeps the
 * addresses already added.
 */
package com.ralvilin.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User {
    private String id;
    private String name;
    private String myProductsCount;
    
    private Address defaultAddress;
    /**
     * Starts empty so getAddresses never returns null, even when parsing fails.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();
    
    public User(JSONObject userData) {
        try {
            this.id = userData.getString("id");
            this.name = userData.getString("name");
            this.myProductsCount = userData.getString("myProductsCount");
            
            this.defaultAddress = new Address(userData.getJSONObject("defaultAddress"));
            
            JSONArray addresses = userData.getJSONArray("addresses");
            
            for(int i=0; i<addresses.length(); i++) {
                this.addresses.add(new Address(addresses.getJSONObject(i)));
            }
        } catch (Exception e) {
            
        }
    }
    
    public ArrayList<Address> getAddresses() {
        return addresses;
    }
    public Address getDefaultAddress() {
        return defaultAddress;
    }
    public String getId() {
        return id;
    }
    public String getMyProductsCount() {
        return myProductsCount;
    }
    public String getName() {
        return name;
    }
    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }
    public void setDefaultAddress(Address defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setMyProductsCount(String myProductsCount) {
        this.myProductsCount = myProductsCount;
    }
    public void setName(String name) {
        this.name = name;
    }
}
