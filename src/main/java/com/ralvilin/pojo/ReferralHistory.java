/*
 * Holds one referral entry built from a JSON object, or from four strings passed directly. Each
 * JSON key is read in its own try block, so a key that is missing or unreadable leaves only that
 * field null and the others still load. The JSON keys "join_time" and "zoppies_earned" differ from
 * the field names.
 */
package com.ralvilin.pojo;

import org.json.JSONObject;

public class ReferralHistory {
    private String username;
    private String joinTime;
    private String shopped;
    private String referralZoppiesEarned;

    public ReferralHistory(String username, String joinTime, String shopped, String referralZoppiesEarned) {
        this.username = username;
        this.joinTime = joinTime;
        this.shopped = shopped;
        this.referralZoppiesEarned = referralZoppiesEarned;
    }
    
    public ReferralHistory(JSONObject referralHistory) {
        try { this.username = referralHistory.getString("username");} catch (Exception e) {}
        try { this.joinTime = referralHistory.getString("join_time");} catch (Exception e) {}
        try { this.shopped = referralHistory.getString("shopped");} catch (Exception e) {}
        try { this.referralZoppiesEarned = referralHistory.getString("zoppies_earned");} catch (Exception e) {}
    }

    public String getJoinTime() {
        return joinTime;
    }

    public String getReferralZoppiesEarned() {
        return referralZoppiesEarned;
    }

    public String getShopped() {
        return shopped;
    }

    public String getUsername() {
        return username;
    }
}
