// Stand-in for the in-app billing service and its helper, which can't be had here (no store on
// this device). Setup succeeds and the inventory holds no purchase, so every album stays unpaid;
// a purchase flow is answered as not paid. Only a test's own call to recordPurchase puts a
// purchase into the inventory.
package com.renmebex.sonic_classical.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BillingHelper {

	public interface SetupFinishedListener {
		void onIabSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase);
	}

	private static final Map<String, BillingPurchase> ownedPurchases = new HashMap<String, BillingPurchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private boolean disposed;

	public BillingHelper(Context context, String base64PublicKey) {
	}

	/** Records a purchase as the store would after a paid flow; called by tests only. */
	public static void recordPurchase(String sku, String developerPayload) {
		ownedPurchases.put(sku, new BillingPurchase(sku, developerPayload));
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final SetupFinishedListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final BillingInventory inventory = new BillingInventory(ownedPurchases);
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final PurchaseFinishedListener listener, String developerPayload) {
		log("Purchase flow for " + sku + ": no store here, not paid.");
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "User canceled."), null);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}

	private void answer(final Runnable callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					callback.run();
				}
			}
		});
	}

	private void log(String message) {
		if (debugLogging) {
			Log.d("BillingHelper", message);
		}
	}
}
