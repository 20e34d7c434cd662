/*
 * Builds a cart offer from one JSON object. Each field is read in its own try block, so a missing
 * or mistyped key leaves that field at its default (0, false, null or an empty list) and parsing
 * goes on to the next key. Variants of a potential offer are read only when the caller passes
 * isPotentialOffer as true. After construction the object is a plain holder with getters and
 * setters.
 */
package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartOffers {
    /**
     * avail starts false and is set true only by the potential-offer branch of the constructor; no
     * setter changes it.
     */
    private boolean avail = false, isPotentialOffer;
    /**
     * Filled only when isPotentialOffer is true and "avail" holds a nested "variants" array;
     * otherwise it stays empty, never null.
     */
    private ArrayList<Variant> potentialOfferVariants = new ArrayList<>();
    private long id;
    private int appliedCount;
    private ArrayList<Variant> variants = new ArrayList<>();
    private boolean onPack;
    private String description;

    public CartOffers(JSONObject cartOfferJSON, boolean isPotentialOffer) {
        this.isPotentialOffer = isPotentialOffer;
        try {
            this.id = cartOfferJSON.getLong("id");
        } catch (JSONException e) {
        }
        try {
            this.description = cartOfferJSON.getString("description");
        } catch (JSONException e) {
        }
        // This block catches any Exception, not only JSONException, so a failing Variant
        // constructor also lands here; variants added before the failure stay in the list and the
        // rest are skipped.
        try {
            JSONArray variantsJSONArray = cartOfferJSON.getJSONArray("variants");
            if (variantsJSONArray.length() > 0) {
                for (int i = 0; i < variantsJSONArray.length(); i++) {
                    Variant variant = new Variant(variantsJSONArray.getJSONObject(i));
                    variants.add(variant);
                }
            }
        } catch (Exception e) {
        }
        try {
            if (isPotentialOffer && StringUtils.isStringNotNullAndNotEmpty(cartOfferJSON.getString("avail"))) {
                // avail is set before the nested array is read, so an "avail" value with no
                // "variants" array still leaves avail true with an empty potentialOfferVariants.
                this.avail = true;
                JSONArray potentialOfferVariantsJSONArray = cartOfferJSON.getJSONObject("avail").getJSONArray("variants");
                if (potentialOfferVariantsJSONArray.length() > 0) {
                    for (int i = 0; i < potentialOfferVariantsJSONArray.length(); i++) {
                        Variant variant = new Variant(potentialOfferVariantsJSONArray.getJSONObject(i));
                        potentialOfferVariants.add(variant);
                    }
                }
            }
        } catch (JSONException e) {
        }
        try {
            this.appliedCount = cartOfferJSON.getInt("applied_count");
        } catch (JSONException e) {
        }
        try {
            this.onPack = cartOfferJSON.getBoolean("on_pack");
        } catch (JSONException e) {
        }
    }


    public int getAppliedCount() {
        return appliedCount;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this offer.
     */
    public ArrayList<Variant> getPotentialOfferVariants() {
        return potentialOfferVariants;
    }

    public ArrayList<Variant> getVariants() {
        return variants;
    }

    public boolean isAvail() {
        return avail;
    }

    public boolean isOnPack() {
        return onPack;
    }

    public boolean isPotentialOffer() {
        return isPotentialOffer;
    }

    public void setAppliedCount(int appliedCount) {
        this.appliedCount = appliedCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOnPack(boolean onPack) {
        this.onPack = onPack;
    }

    /**
     * Changes only the flag; avail and potentialOfferVariants keep what the constructor parsed.
     */
    public void setPotentialOffer(boolean potentialOffer) {
        isPotentialOffer = potentialOffer;
    }

    public void setVariants(ArrayList<Variant> variants) {
        this.variants = variants;
    }
}
