package com.ralvilin.utils;

import java.util.HashMap;

public class RefreshUtils {
    public static HashMap<String, Boolean> refreshIgnoredUrls=new HashMap<>();

    static{
        //Url against value if val =true then ignored url else not ignored (Individual case but in general not ignored)
        refreshIgnoredUrls.put("checkout.json", true);
    }

    /**
     * URLs not in the map are never ignored. Listed URLs follow their stored value, and matching
     * is on the exact whole string.
     */
    public static boolean checkIfUrlHasToBeIgnoredForRefresh(String url){
        if(refreshIgnoredUrls.containsKey(url)==false)
            return false;
        return refreshIgnoredUrls.get(url);
    }


}
