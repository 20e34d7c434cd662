/*
 * Holds one payment history entry read from JSON. Timestamp, amount and mode default to empty
 * strings when missing, and the mode decides which extra field is read from the nested details
 * object.
 */
package com.ralvilin.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class History
{
	private String timestamp;
	private String amount;
	private String mode;
	private String transactionNumber;
	private String zoppiesUsed;
	
	public History(JSONObject json, String historyType)
	{
		try
		{
			timestamp = json.getString("timestamp");
		}
		catch(JSONException e)
		{
			timestamp = "";
		}
		
		try
		{
			amount = json.getString("amount");
		}
		catch(JSONException e)
		{
			amount = "";
		}
		
		try
		{
			mode = json.getString("mode");
		}
		catch(JSONException e)
		{
			mode = "";
		}
		
		// Because mode is never null here, an absent mode matches no branch and transactionNumber
		// stays null; zoppiesUsed is only set for ZOPPIE mode. For Online mode historyType must be
		// non-null, and paymentHistoryCustom selects the Transaction number key over Gateway
		// Transaction Id.
		try
		{
			if (mode.equalsIgnoreCase("Online"))
			{
				if (historyType.equals("paymentHistoryCustom"))
				{
					transactionNumber = json.getJSONObject("details").getString("Transaction number");
				}
				else
					transactionNumber = json.getJSONObject("details").getString("Gateway Transaction Id");
			}
			else if (mode.equalsIgnoreCase("Cash"))
			{
				// Not needed
			}
			else if (mode.equalsIgnoreCase("ZOPPIE"))
			{
				zoppiesUsed = json.getJSONObject("details").getString("Zoppies Used");
			}
		}
		catch(JSONException e)
		{
		}
	}

	public String getAmount() {
		return amount;
	}

	public String getMode() {
		return mode;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public String getZoppiesUsed() {
		return zoppiesUsed;
	}
}
