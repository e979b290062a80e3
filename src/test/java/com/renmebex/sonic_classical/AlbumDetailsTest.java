/*
 * Robolectric tests of AlbumDetailsActivity. Each test first prepares TestDevice and runs
 * MainActivity. The details screen is reached either through Downloads.details, which takes the
 * extras path, or through detailsByName, which takes the search path. The buy helper drives
 * purchaseActivity and hands its result back to the details screen. tearDown clears static state
 * so one test's purchase or service never reaches the next.
 */
package com.renmebex.sonic_classical;

import static com.renmebex.sonic_classical.Downloads.FREE_ALBUM;
import static com.renmebex.sonic_classical.Downloads.FULL_URL;
import static com.renmebex.sonic_classical.Downloads.PAID_ALBUM;
import static com.renmebex.sonic_classical.Downloads.SAMPLE_URL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.purchase.BillingHelper;
import com.renmebex.sonic_classical.purchase.purchaseActivity;
import com.renmebex.sonic_classical.tab.AlbumDetailsActivity;
import com.renmebex.sonic_classical.tab.AllAlbumsActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsTest {

	@Before
	public void setUp() {
		TestDevice.setUp();
		// The app starts at MainActivity, which sets up the image loader the details screen uses.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() throws Exception {
		// A static field, reset after each test.
		MainActivity.musicPlayerService = null;
		// The billing stand-in keeps what a test recorded in a static map, which outlives the test.
		Field owned = BillingHelper.class.getDeclaredField("ownedPurchases");
		owned.setAccessible(true);
		((Map<?, ?>) owned.get(null)).clear();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Only the name is given, so onCreate takes the search path; showSearchResult hides the
	 * progress bar on every outcome, which is what the wait relies on.
	 */
	private static AlbumDetailsActivity detailsByName(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class)
				.putExtra("selectedAlbumName", name).putExtra("callingActivity", "EventListActivity");
		AlbumDetailsActivity details = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
		View progress = details.findViewById(R.id.details_progress);
		assertTrue(TestDevice.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
		return details;
	}

	@Test
	public void detailsFromExtrasShowTheFreeAlbumAndDownloadSavesAndOpensIt() {
		AlbumDetailsActivity details = Downloads.details(FREE_ALBUM);
		assertEquals(FREE_ALBUM, text(details, R.id.details_album_name));
		assertTrue(text(details, R.id.details_artist_name).contains("Harbor City Orchestra"));
		assertTrue(text(details, R.id.details_release_date).contains("12/03/2014"));
		assertTrue(text(details, R.id.details_category).contains("Symphonies"));
		assertTrue(text(details, R.id.details_information).startsWith("Four movements"));
		// The drawable comes from the image bytes decoded in onCreate.
		assertNotNull(((ImageView) details.findViewById(R.id.details_cover_image)).getDrawable());
		assertEquals(View.GONE, details.findViewById(R.id.details_button_demo).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.details_button_buy).getVisibility());
		// Hidden because this album's CD link is "NONE".
		assertEquals(View.GONE, details.findViewById(R.id.details_button_buy_cd).getVisibility());

		// The click saves the album before starting the chapter list, so both the stored record
		// and the started intent can be checked.
		details.findViewById(R.id.details_button_download).performClick();
		Album saved = new DatabaseHelper(details).getBookByName(FREE_ALBUM);
		assertArrayEquals(new String[] { "Harbor City Orchestra", "12/03/2014", "Symphonies", "Free",
				FULL_URL + FREE_ALBUM, SAMPLE_URL + FREE_ALBUM, "NONE", "NONE" },
				new String[] { saved.getAuthorName(), saved.getReleaseDate(), saved.getCategory(), saved.getType(),
						saved.getFullTracksDownloadUrl(), saved.getSampleTracksDownloadUrl(), saved.getGoogleInAppSKU(), saved.getBuyCDLink() });
		// The saved cover comes from getAlbumImage and must hold bytes.
		assertTrue(saved.getCoverImage().length > 0);
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(ChapterListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(FREE_ALBUM, next.getStringExtra("selectedBook"));
		assertEquals(FULL_URL + FREE_ALBUM, next.getStringExtra("downloadUrl"));
		assertNotNull(next.getStringExtra("callingActivity"));
	}

	@Test
	public void detailsFromANameFindThePaidAlbumThroughTheSearch() {
		AlbumDetailsActivity details = detailsByName(PAID_ALBUM);
		assertEquals(PAID_ALBUM, text(details, R.id.details_album_name));
		assertTrue(text(details, R.id.details_information).startsWith("A long river journey"));
		assertEquals(View.GONE, details.findViewById(R.id.details_button_download).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.details_button_demo).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.details_button_buy).getVisibility());

		// This album has a usable CD link, so the button works once the search has filled the
		// screen.
		details.findViewById(R.id.details_button_buy_cd).performClick();
		Intent browser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.music-catalog.example/shop/river-symphony", browser.getDataString());
	}

	@Test
	public void aNameNoAlbumMatchesSaysSo() {
		// No result matches, so showAlbum never runs and the content view stays hidden.
		AlbumDetailsActivity details = detailsByName("Moon Symphony");
		assertEquals(View.VISIBLE, details.findViewById(R.id.details_message).getVisibility());
		assertTrue(text(details, R.id.details_message).contains("Moon Symphony"));
		assertEquals(View.GONE, details.findViewById(R.id.details_content).getVisibility());
	}

	/** Buy: purchaseActivity started for a result, run to its end; the result handed back. */
	private static void buy(AlbumDetailsActivity details, boolean clickBuy) {
		// Shared by both buy tests: the checks on the request hold whatever the outcome.
		details.findViewById(R.id.details_button_buy).performClick();
		ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
		shadowOf(details).getNextStartedActivity(); // the same start, in the list of all starts
		assertEquals(purchaseActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("album_river_symphony", request.intent.getStringExtra("googleInAppSKU"));
		assertEquals(AllAlbumsActivity.activityTag, request.intent.getStringExtra("callingActivity"));
		// Filled by getAlbumImage, which encodes the shown cover when no bytes are stored.
		assertTrue(request.intent.getByteArrayExtra("albumImageBitmap").length > 0);

		purchaseActivity purchase = Robolectric.buildActivity(purchaseActivity.class, request.intent).setup().get();
		// When clicking, the looper is idled between buy and cancel so the purchase screen's
		// posted work runs; without a click the screen must already be finishing after setup, as
		// the assertion below requires.
		if (clickBuy) {
			purchase.findViewById(R.id.button_buy).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			purchase.findViewById(R.id.button_cancel).performClick();
		}
		assertTrue(purchase.isFinishing());
		// Hands the purchase screen's code and intent to onActivityResult, as the platform would
		// on return.
		shadowOf(details).receiveResult(request.intent, shadowOf(purchase).getResultCode(),
				shadowOf(purchase).getResultIntent());
	}

	/**
	 * No purchase was recorded, so the answer lacks purchaseValidate and only the toast appears.
	 */
	@Test
	public void buyIsAnsweredUnpaidAndOpensNothing() {
		AlbumDetailsActivity details = Downloads.details(PAID_ALBUM);
		buy(details, true);

		assertEquals("Purchase is not validated", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals(0, Downloads.chapters(PAID_ALBUM).size());
	}

	@Test
	public void aValidatedPurchaseSavesAndOpensTheFullAlbum() {
		String sku = "album_river_symphony";
		// Recorded before the details screen opens, so the purchase screen finds the SKU already
		// owned and finishes without a click.
		BillingHelper.recordPurchase(sku, "108105115116101ner#example@org" + sku);
		AlbumDetailsActivity details = Downloads.details(PAID_ALBUM);
		buy(details, false);

		// A validated answer saves the album and then opens its full tracks.
		assertNotNull(new DatabaseHelper(details).getBookByName(PAID_ALBUM));
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(ChapterListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PAID_ALBUM, next.getStringExtra("selectedBook"));
		assertEquals(FULL_URL + PAID_ALBUM, next.getStringExtra("downloadUrl"));
	}
}
