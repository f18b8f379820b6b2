/*
 * A mutable holder with one private field and one getter/setter pair per value. Nothing is checked
 * or derived, so each String field stays null, and the id stays 0, until it is set.
 */
package com.elvitro.tabbedoutsdk.util.payment;

/**
 * A payment method event (added, edited, removed, preferred) with the card data it reports,
 * carried as JSON in the EXTRA_PAYMENT_CHANGE_WRAPPER_JSON_VALUE intent extra.
 */
public class PaymentEventWrapper {

	private String mEvent;
	private String mHashData;
	private String mIssuer;
	/**
	 * This is a primitive, so an unset id reads as 0 rather than null.
	 */
	private long mId;
	private String mExpiration;
	private String mZipCode;
	private String mLastFour;
	private String mCvv;

	public String getEvent() {
		return mEvent;
	}

	public void setEvent(String event) {
		this.mEvent = event;
	}

	public String getHashData() {
		return mHashData;
	}

	public void setHashData(String hashData) {
		this.mHashData = hashData;
	}

	public String getIssuer() {
		return mIssuer;
	}

	public void setIssuer(String issuer) {
		this.mIssuer = issuer;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getExpiration() {
		return mExpiration;
	}

	public void setExpiration(String expiration) {
		this.mExpiration = expiration;
	}

	public String getZipCode() {
		return mZipCode;
	}

	public void setZipCode(String zipCode) {
		this.mZipCode = zipCode;
	}

	public String getLastFour() {
		return mLastFour;
	}

	public void setLastFour(String lastFour) {
		this.mLastFour = lastFour;
	}

	public String getCvv() {
		return mCvv;
	}

	public void setCvv(String cvv) {
		this.mCvv = cvv;
	}
}
