// Stand-in for a purchase record of the in-app billing service, which can't be had here.
package com.renmebex.sonic_classical.purchase;

public class BillingPurchase {

	private final String sku;
	private final String developerPayload;

	public BillingPurchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase " + sku;
	}
}
