/*
 * Drives purchaseActivity on a Robolectric device and checks how the billing helper's answers
 * shape its Buy button, message and result, and the purchase table. Every test opens the activity
 * through open(), which idles the main looper after setup so the helper's posted setup, inventory
 * and purchase-flow callbacks have run before any assertion. The recorded-purchase test also plays
 * MyAlbumsActivity's part: its Paid button yields the intent that opens the purchase, and the
 * purchase's result is fed back to it to start ChapterListActivity.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.purchase.BillingHelper;
import com.renmebex.sonic_classical.purchase.purchaseActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private static final String EMAIL = TestDevice.ACCOUNT_EMAIL;
	private static final String SKU = "album_river_symphony";

	private DatabaseHelper db;

	@Before
	public void setUp() {
		// Robolectric resets the device between tests, so each test adds the account again; its
		// email keys the purchase rows, and the connected network puts the activity on its online
		// path.
		TestDevice.setUp();
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void forgetRecordedPurchases() throws Exception {
		// The billing stand-in keeps what a test recorded in a static map, which outlives the test.
		Field owned = BillingHelper.class.getDeclaredField("ownedPurchases");
		// The map is private and static, so reflection opens it and get(null) reads it without an
		// instance.
		owned.setAccessible(true);
		((Map<?, ?>) owned.get(null)).clear();
	}

	@Test
	public void onlineTheStandInAnswersUnpaidAndBuyShows() {
		purchaseActivity purchase = open(purchaseIntent());

		// Setup succeeded and the inventory held nothing for SKU, so Buy stays shown with the
		// default message.
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.button_buy).getVisibility());
		assertEquals(purchase.getString(R.string.purchase_activity_msg), message(purchase));
		assertFalse(purchase.isFinishing());
		assertEquals(EMAIL, db.getPurchaseUser(EMAIL)); // the inventory's answer is stored
		assertFalse(db.isPurchased(EMAIL));
	}

	@Test
	public void purchaseFlowAnswersUnpaidAndSaysSo() {
		purchaseActivity purchase = open(purchaseIntent());

		purchase.findViewById(R.id.button_buy).performClick();
		// launchPurchaseFlow only posts its answer, so the click changes nothing until the main
		// looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		// The answer is USER_CANCELED with no purchase; the expected text keeps its trailing space
		// and must match exactly.
		assertEquals("Error occure during purchase ", message(purchase));
		assertEquals(View.GONE, purchase.findViewById(R.id.button_buy).getVisibility());
		assertEquals("Exit", ((Button) purchase.findViewById(R.id.button_cancel)).getText().toString());
		assertFalse(purchase.isFinishing());
		assertFalse(db.isPurchased(EMAIL));
	}

	@Test
	public void offlineTheStoredPurchaseRowDecides() {
		// With no active network only the stored row decides: none is paid yet, so Buy shows and a
		// click only reports the missing connection.
		TestDevice.offline();
		purchaseActivity unpaid = open(purchaseIntent());
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.button_buy).getVisibility());
		assertFalse(unpaid.isFinishing());
		unpaid.findViewById(R.id.button_buy).performClick();
		assertEquals("Internet connection is not available", message(unpaid));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.button_buy).getVisibility());

		db.saveInAppPurchase(EMAIL, true);
		purchaseActivity paid = open(purchaseIntent());
		assertTrue(paid.isFinishing());
		// 0 is Activity.RESULT_CANCELED, so the validation travels only in the purchaseValidate
		// extra.
		assertEquals(0, shadowOf(paid).getResultCode());
		assertTrue(shadowOf(paid).getResultIntent().getBooleanExtra("purchaseValidate", false));
	}

	@Test
	public void recordedPurchaseFinishesWithPurchaseValidateForMyAlbums() {
		DownloadedAlbums.save("River Symphony", "Paid", SKU);
		MyAlbumsActivity albums = MyAlbumsTest.open(null);
		MyAlbumsTest.click(albums, 0).findViewById(R.id.button_paid).performClick();
		Intent toPurchase = shadowOf(albums).getNextStartedActivity();
		// the payload purchaseActivity sends for the device's account (encodeEmail) and this SKU
		BillingHelper.recordPurchase(SKU, "108105115116101ner#example@org" + SKU);

		purchaseActivity purchase = open(toPurchase);

		assertTrue(purchase.isFinishing());
		assertTrue(db.isPurchased(EMAIL));
		Intent result = shadowOf(purchase).getResultIntent();
		assertTrue(result.getBooleanExtra("purchaseValidate", false));
		// Delivers the purchase's result to My Albums as its onActivityResult would receive it,
		// which makes it start the full album.
		shadowOf(albums).receiveResult(toPurchase, shadowOf(purchase).getResultCode(), result);
		Intent full = shadowOf(albums).getNextStartedActivity();
		assertEquals(ChapterListActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("River Symphony", full.getStringExtra("selectedBook"));
	}

	@Test
	public void purchaseRowIsUpdatedInPlaceAndOnlyPaidCounts() {
		assertFalse(db.isPurchased(EMAIL));
		db.saveInAppPurchase(EMAIL, false);
		assertFalse(db.isPurchased(EMAIL));
		db.saveInAppPurchase(EMAIL, true);
		assertTrue(db.isPurchased(EMAIL));
		db.saveInAppPurchase("other@example.org", false);
		assertTrue(db.isPurchased(EMAIL));
		db.saveInAppPurchase(EMAIL, false);
		assertFalse(db.isPurchased(EMAIL));
		// Three saves for the account left one row, so saving updates the existing row in place
		// instead of adding another.
		try (Cursor rows = db.getReadableDatabase().rawQuery("SELECT * FROM tbInAppPurchase WHERE userID=?",
				new String[] { EMAIL })) {
			assertEquals(1, rows.getCount());
		}
		db.close();
	}

	/** What My Albums' Paid button sends. */
	private static Intent purchaseIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), purchaseActivity.class)
				.putExtra("callingActivity", "MyAlbumsActivity").putExtra("googleInAppSKU", SKU)
				.putExtra("albumImageBitmap", DownloadedAlbums.cover());
	}

	/**
	 * setup() runs create, start and resume; the following idle runs the billing answers posted
	 * meanwhile.
	 */
	private static purchaseActivity open(Intent intent) {
		purchaseActivity purchase = Robolectric.buildActivity(purchaseActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return purchase;
	}

	private static String message(purchaseActivity purchase) {
		return ((TextView) purchase.findViewById(R.id.purchase_activity_message)).getText().toString();
	}
}
