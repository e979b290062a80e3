/*
 * Drives CheckForSingleRow's buttons against CatalogServer. The single-row button shows its
 * elapsed time and saves the JSON answer to external storage. The all button saves a larger
 * answer, which the get button then lists. The remaining test covers a failing request and an
 * offline device. Each click waits for the screen's text, a toast or finishing, because the
 * answers arrive later than the click.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.renmebex.sonic_classical.catalog.CatalogServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** CheckForSingleRow's three buttons, against the catalog server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckForSingleRowTest {

	CheckForSingleRow screen;

	@Before
	public void setUp() {
		TestDevice.setUp();
		// Clears any path an earlier test told CatalogServer to fail, here and again in tearDown.
		CatalogServer.setFailing(null);
		screen = Robolectric.buildActivity(CheckForSingleRow.class).setup().get();
	}

	@After
	public void tearDown() {
		CatalogServer.setFailing(null);
	}

	@Test
	public void singleRowShowsTheElapsedTimeAndSavesTheAnswer() throws Exception {
		click(R.id.button_single_row);
		// The result is a number and a newline, the elapsed time.
		assertTrue(result().matches("\\d+\n"));
		assertEquals(3, new JSONObject(OnlineLibraryTest.read(saved())).getJSONArray("BANNER").length());
	}

	@Test
	public void allSavesTheTestApisAnswerAndGetListsItsAlbums() throws Exception {
		click(R.id.button_all);
		assertTrue(result().matches("\\d+\n"));
		assertEquals(12, new JSONObject(OnlineLibraryTest.read(saved())).getJSONArray("albums").length());

		click(R.id.button_get);
		assertEquals(" \n Dawn Symphony \n River Symphony \n Winter Symphony \n Harvest Symphony \n Lighthouse Symphony"
				+ " \n Violin Concerto in Blue \n Piano Concerto Nights \n Cello Concerto Evening \n String Quartet Sketches"
				+ " \n Garden Trios \n Opera Overtures \n Arias at Dusk", result());
	}

	@Test
	public void aFailedAnswerSavesNothingAndNoNetworkClosesTheScreen() {
		// Only get_all_slider.php fails, so the single-row answer is null and nothing is written.
		CatalogServer.setFailing("get_all_slider.php");
		click(R.id.button_single_row);
		assertEquals("Null JSon!!", ShadowToast.getTextOfLatestToast());
		assertEquals("", result());
		assertFalse(saved().exists());

		// Offline, the screen refuses the request and finishes.
		TestDevice.offline();
		click(R.id.button_single_row);
		assertEquals("You are not connected to the internet", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	/** Clicks and waits until the screen shows its answer or a toast, or closes. */
	private void click(int button) {
		// Recording the text and the toast count first lets the wait end on whichever change the
		// click causes. assertTrue fails if none comes within 20000 ms.
		String before = result();
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(button).performClick();
		assertTrue(TestDevice.waitFor(() -> !result().equals(before) || ShadowToast.shownToastCount() > toasts
				|| screen.isFinishing(), 20000));
	}

	private String result() {
		return ((TextView) screen.findViewById(R.id.test_resunt)).getText().toString();
	}

	private static File saved() {
		return new File(Environment.getExternalStorageDirectory(), "jsonTest.txt");
	}
}
