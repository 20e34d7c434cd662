/*
 * Chooses which variant of a product to show. getPreferredVariant prefers a variant that already
 * has a positive quantity, then the selection stored in shared preferences if it has stock, then
 * the variant passed in. getOfferPreferredVariantForProduct prefers an in-stock variant carrying
 * offers. Both read the variant's parent product and fall back to the variant passed in when
 * nothing better qualifies.
 */
package com.ralvilin.utils;

import android.content.Context;

import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;

import java.util.List;

public class PersonalizationUtils {
    public static final int GET_PREFERRED_VARIANT=0;
    public static final int NO_PERSONALISATION_REQUIRED=1;
    public static final int GET_OFFER_VARIANTS=2;

    /**
     * Returns the first non-null variant with quantity above zero, or null.
     */
    private static Variant getAddedVariantForProduct(Product product){
        List<Variant> variants=product.getVariants();
        Variant variant;
        for(int i=0; i<variants.size(); i++){
            variant=variants.get(i);
            if(variant!=null && variant.getQuantity()>0) return variant;

        }
        return null;
    }

    public static Variant getOfferPreferredVariantForProduct(Variant variant){
        Product product=variant.getProduct();
        Variant preferredVariant=product.getDefaultVariant();
        // variant.getProduct() must not be null here; the default variant wins only if it has at
        // least one offer map and stock.
        if(preferredVariant!=null && preferredVariant.getOfferMaps()!=null && preferredVariant.getOfferMaps().size()>0 && preferredVariant.getStock()>0)
            return preferredVariant;

        //Get offer variant
        Variant preOfferVarant=getOfferVariantForProduct(product);
        if(preOfferVarant!=null && preOfferVarant.getStock()>0) return preOfferVarant;
        return variant;
    }

    private static Variant getOfferVariantForProduct(Product product){
        List<Variant> variants=product.getVariants();
        Variant offerVariant=null;
        Variant variant;
        // The first in-stock variant with offer maps returns at once; otherwise the last in-stock
        // variant flagged by getOffer is kept. Example: [A flagged, B flagged, C with maps], all
        // in stock, returns C; if C had no maps, B.
        for(int i=0; i<variants.size(); i++){
            variant=variants.get(i);
            if(variant!=null && variant.getOfferMaps()!=null && variant.getOfferMaps().size()>0 && variant.getStock()>0) return variant;
            if(variant!=null && variant.getOffer()==true && variant.getStock()>0){
                offerVariant=variant;
            }
        }
        return offerVariant!=null?offerVariant:null;
    }

    public static Variant getPreferredVariant(Context con, Variant variant){
        Product product=variant.getProduct();
        if(product==null) return variant;
        Variant addedVariant=getAddedVariantForProduct(product);
        if(addedVariant!=null)
            return addedVariant;
        // Consulted only when no variant has a quantity; a stored selection without stock is
        // ignored.
        Variant sharedPrefVar=SharedPrefHelper.getSelectedVariantOfProductInSharedPref(con, product.getId());
        if(sharedPrefVar!=null && sharedPrefVar.getStock()>0) return sharedPrefVar;
        return variant;
    }

}
