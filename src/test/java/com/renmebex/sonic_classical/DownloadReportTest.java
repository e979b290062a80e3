/*
 * Checks that starting a download from ChapterListActivity reports the album and account to
 * CatalogServer. The track list is opened for a demo album with the extras the details screen
 * passes. The test accepts the dialog and waits for the report CatalogServer records.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renmebex.sonic_classical.catalog.CatalogServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** ChapterListActivity's download report reaching the catalog server stand-in's download_manager.php. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReportTest {

	@Before
	public void setUp() {
		TestDevice.setUp();
		Downloads.noMediaScan();
		// Reports left over from earlier tests would make the list comparison fail.
		CatalogServer.clearDownloadReports();
	}

	@Test
	public void startingADownloadReportsTheAlbumWithTheAccount() {
		// As AlbumDetailsActivity opens the track list of an album not downloaded yet.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterListActivity.class)
				.putExtra("selectedBook", "Dawn Symphony - Demo")
				.putExtra("downloadUrl", "http://www.audio-host.example/googleplaydata/albums/sample/Dawn Symphony")
				.putExtra("callingActivity", "AlbumDetailsActivity");
		ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();

		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals(DownloadManagerActivity.class.getName(),
				shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
		// The report is sent in the background, so the test waits up to 20000 ms for it.
		assertTrue(TestDevice.waitFor(() -> !CatalogServer.downloadReports().isEmpty(), 20000));
		// The report names the album without the " - Demo" suffix the screen was opened with,
		// along with the device account's email.
		assertEquals(List.of(Map.of("tag", "album downloaded", "userEmail", TestDevice.ACCOUNT_EMAIL, "albumName",
				"Dawn Symphony")), CatalogServer.downloadReports());
	}
}
