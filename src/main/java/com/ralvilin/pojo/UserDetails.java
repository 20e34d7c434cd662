/*
 * Builds a user record from a JSON object in one pass and then exposes it through plain getters
 * and setters. The constructor reads keys in a fixed order inside a single try block. The first
 * missing or mistyped key silently ends parsing. Fields read before that key keep their values,
 * and the rest stay at their defaults: null, 0, or empty lists.
 */
package com.ralvilin.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model that contains user details
 */
public class UserDetails {
    private String id;
    private String name;
    private long zoppies;
    private String last_transaction_time;

    private String default_email = null;
    private ArrayList<String> emails = new ArrayList<String>();

    private String default_phone = null;
    private ArrayList<String> phones = new ArrayList<String>();

    private Address default_address = null;

    public UserDetails(JSONObject userDetailsJSON){
        try {
            id = userDetailsJSON.getString("id");
            name = userDetailsJSON.getString("name");

            // The default email and the emails array are read separately, and the default is never
            // checked against the list.
            default_email = userDetailsJSON.getString("default_email");
            JSONArray emailArray = userDetailsJSON.getJSONArray("emails");
            for (int i=0; i<emailArray.length();i++){
                emails.add(emailArray.getString(i));
            }

            default_phone = userDetailsJSON.getString("default_phone");
            JSONArray phoneArray = userDetailsJSON.getJSONArray("phones");
            for (int i=0; i<phoneArray.length();i++){
                phones.add(phoneArray.getString(i));
            }

            zoppies = userDetailsJSON.getLong("zoppies");
            last_transaction_time = userDetailsJSON.getString("last_transaction_time");

            // The address is read last, so a failure at any earlier key leaves default_address
            // null.
            default_address = new Address(userDetailsJSON.getJSONObject("default_address"));
        }
        catch(Exception e){
        }
    }

    public Address getDefaultAddress() {
        return default_address;
    }

    public String getDefaultEmail() {
        return default_email;
    }

    public String getDefaultPhone() {
        return default_phone;
    }

    /**
     * Returns the list this object holds, not a copy, so edits through it change this record.
     */
    public ArrayList<String> getEmails() {
        return emails;
    }

    public String getId() {
        return id;
    }

    public String getLastTransactionTime() {
        return last_transaction_time;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public long getZoppies() {
        return zoppies;
    }

    public void setDefaultAddress(Address default_address) {
        this.default_address = default_address;
    }

    public void setDefaultEmail(String default_email) {
        this.default_email = default_email;
    }

    public void setDefaultPhone(String default_phone) {
        this.default_phone = default_phone;
    }

    /**
     * Stores the given reference as is; passing null makes getEmails return null.
     */
    public void setEmails(ArrayList<String> emails) {
        this.emails = emails;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastTransactionTime(String last_transaction_time) {
        this.last_transaction_time = last_transaction_time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }

    public void setZoppies(long zoppies) {
        this.zoppies = zoppies;
    }
}
