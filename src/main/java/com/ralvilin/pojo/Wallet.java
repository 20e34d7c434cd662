/*
 * Holds a payable amount and a reference number read from a JSON object. Each key is read in its
 * own try, so a missing or malformed key does not stop the other from being read.
 */
package com.ralvilin.pojo;

import org.json.JSONObject;

public class Wallet {
	private double payableAmount;
	private String referenceNumber;

	public Wallet(JSONObject jsonObject) {
		try {
			// If payable_amount is missing or not numeric, the amount stays 0.0.
			payableAmount = jsonObject.getDouble("payable_amount");
		} catch (Exception e) {
		}
		try {
			referenceNumber = jsonObject.getString("reference_number");
		} catch (Exception e) {
		}
	}

	public double getPayableAmount() {
		return payableAmount;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setPayableAmount(double payableAmount) {
		this.payableAmount = payableAmount;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}
}
