// Stand-in for the in-app billing service's inventory, which can't be had here: the purchases
// this device owns, by SKU.
package com.renmebex.sonic_classical.purchase;

import java.util.HashMap;
import java.util.Map;

public class BillingInventory {

	private final Map<String, BillingPurchase> purchases;

	BillingInventory(Map<String, BillingPurchase> purchases) {
		this.purchases = new HashMap<String, BillingPurchase>(purchases);
	}

	public BillingPurchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
