package com.ralvilin.pojo;

import android.content.Context;

import com.ralvilin.analytics.TrackApplication;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.json.JSONObject;

/**
 * Entity mapped to table OFFER.
 */
public class Offer {

    private long id;
    private String description;
    private String shortDescription;
    private String imageUrl;
    private String alertMessage;
    private String md5Hash;
    private Double price;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OfferDao myDao;

    private List<OfferVariantMap> VariantMaps;

    public Offer() {
    }

    public Offer(long id) {
        this.id = id;
    }

    /**
     * Argument order follows the OFFER column order; OfferDao.readEntity passes cursor columns 0
     * to 6 into this constructor by position.
     */
    public Offer(long id, String description, String shortDescription, String imageUrl, String alertMessage, String md5Hash, Double price) {
        this.id = id;
        this.description = description;
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        this.alertMessage = alertMessage;
        this.md5Hash = md5Hash;
        this.price = price;
    }

    public Offer(JSONObject json) 
    {
		updateValuesFromJSON(json);
	}

	/** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getOfferDao() : null;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public Double getPrice() {
        return price;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<OfferVariantMap> getVariantMaps() {
        // The query runs outside the lock, so two threads may both query. Only the first result is
        // kept, and every caller then sees that same list.
        if (VariantMaps == null) {
            // daoSession is null whenever myDao is, so this check must come before the session is
            // used.
            __throwIfDetached();
            List<OfferVariantMap> VariantMapsNew = daoSession.getOfferVariantMapDao()._queryOffer_VariantMaps(id);
            synchronized (this) {
                if(VariantMaps == null) {
                    VariantMaps = VariantMapsNew;
                }
            }
        }
        return VariantMaps;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetVariantMaps() {
        VariantMaps = null;
    }

    /**
     * Convenient call for the DAO's delete.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for the DAO's refresh.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Convenient call for the DAO's update.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
    
    public static Offer getOfferFromId(long id, Context context)
    {
    	// The application context must be a TrackApplication; otherwise the cast throws
    	// ClassCastException.
    	DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
    	return daoSession.getOfferDao().load(id);
    }
    
    /**
     * Only keys present in the JSON overwrite fields; absent ones keep their current values.
     * md5Hash is never read here, so an Offer built from JSON has a null md5Hash.
     */
    public void updateValuesFromJSON(JSONObject json)
    {
    	try
		{
			this.id = json.getLong("id");
		}
		catch(Exception e) 
		{}
		
		try
		{
			this.shortDescription = json.getString("short_description");
		}
		catch(Exception e) {}
		
		try
		{
			this.description = json.getString("description");
		}
		catch(Exception e) {}
		
		try
		{
			this.imageUrl = json.getString("image_url");
		}
		catch(Exception e) {}
		
		try
		{
			this.alertMessage = json.getString("alert_message");
		}
		catch(Exception e) {}
		
		try
		{
			this.price = json.getDouble("price");
		}
		catch(Exception e) {}
    }

}
