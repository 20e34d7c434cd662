/*
 * Holds one link row pairing an offer id with a variant id under its own id; the no-argument
 * constructor leaves all three at 0. Offer.getVariantMaps obtains lists of these by offer id.
 */
package com.ralvilin.pojo;

public class OfferVariantMap
{
	private long id;
    private long offerId;
    private long variantId;
    
	public OfferVariantMap() 
	{
	}
	
	public OfferVariantMap(long id)
	{
		this.id = id;
	}
	
	public OfferVariantMap(long id, long offerId, long variantId)
	{
		this.id = id;
		this.offerId = offerId;
		this.variantId = variantId;
	}
	
	public long getId() 
	{
		return id;
	}

	public long getOfferId() 
	{
        return offerId;
	}

	public long getVariantId() 
	{
		return variantId;
	}
	
	public void setId(long id) 
	{
        this.id = id;
    }
	
	public void setOfferId(long offerId) 
	{
		this.offerId = offerId;
    }
	
	public void setVariantId(long variantId) 
	{
		this.variantId = variantId;
    }
}
