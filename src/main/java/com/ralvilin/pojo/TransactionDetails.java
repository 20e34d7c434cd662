/*
 * Holds a transaction's amounts and zoppy counts parsed from JSON. Every key is read in its own
 * try block, so a missing or unreadable key leaves only that field at 0 or 0.0. The JSON names are
 * not uniform: "actual_amount" and "packing_charges" are snake_case while the rest are camelCase,
 * and the packing field is read from "packing_charges". The setters change only this object; no
 * value is derived from another here.
 */
package com.ralvilin.pojo;

import org.json.JSONObject;

public class TransactionDetails {
	private long useZoppies;
	private double couponDiscount;
	private long zoppiesEarned;
	private double actualAmount;
	private double amount;
	private double amountPaidByZoppies;
	private double payableAmount;
	private double shipping;
	private double packing;
	
	public TransactionDetails(JSONObject transactionDetails) {
		try {
			// Read as a long. A value getLong cannot convert leaves useZoppies at 0.
			this.useZoppies = transactionDetails.getLong("useZoppies");
		} catch (Exception e) {
		}
		try {
			this.couponDiscount = transactionDetails.getDouble("couponDiscount");
		} catch (Exception e) {
		}
		try {
			this.zoppiesEarned = transactionDetails.getLong("zoppiesEarned");
		} catch (Exception e) {
		}
		try {
			this.actualAmount = transactionDetails.getDouble("actual_amount");
		} catch (Exception e) {
		}
		try {
			this.amount = transactionDetails.getDouble("amount");
		} catch (Exception e) {
		}
		try {
			this.amountPaidByZoppies = transactionDetails.getDouble("amountPaidByZoppies");
		} catch (Exception e) {
		}
		try {
			this.payableAmount = transactionDetails.getDouble("payableAmount");
		} catch (Exception e) {
		}
		try {
			this.shipping = transactionDetails.getDouble("shipping");
		} catch (Exception e) {
		}
		try {
			// The field named packing is filled from the key "packing_charges".
			this.packing = transactionDetails.getDouble("packing_charges");
		} catch (Exception e) {
		}
		
	}

	public double getActualAmount() {
		return actualAmount;
	}

	public double getAmount() {
		return amount;
	}

	public double getAmountPaidByZoppies() {
		return amountPaidByZoppies;
	}

	public double getCouponDiscount() {
		return couponDiscount;
	}

	public double getPacking() {
		return packing;
	}

	public double getPayableAmount() {
		return payableAmount;
	}

	public double getShipping() {
        return shipping;
    }

	public long getUseZoppies() {
		return useZoppies;
	}

	public long getZoppiesEarned() {
		return zoppiesEarned;
	}

	public void setActualAmount(double actualAmount) {
		this.actualAmount = actualAmount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setAmountPaidByZoppies(double amountPaidByZoppies) {
		this.amountPaidByZoppies = amountPaidByZoppies;
	}

	public void setCouponDiscount(double couponDiscount) {
		this.couponDiscount = couponDiscount;
	}

	public void setPacking(double packing) {
        this.packing = packing;
    }

	public void setPayableAmount(double payableAmount) {
        this.payableAmount = payableAmount;
    }

	public void setShipping(double shipping) {
        this.shipping = shipping;
    }

	public void setUseZoppies(long useZoppies) {
		this.useZoppies = useZoppies;
	}

	public void setZoppiesEarned(long zoppiesEarned) {
		this.zoppiesEarned = zoppiesEarned;
	}

}
