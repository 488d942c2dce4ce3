/*
 * Checks the favourites list of the first tab. It covers rows read from favorite.txt in the files
 * directory, deleting rows through the long-press menu until the file is gone, and opening a
 * favourite's coordinates on a map. Each test writes the file before start(), because the list is
 * filled when the main activity starts.
 */
package exam.RealtimeSubway_NoAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AppTestSupport {
	/**
	 * Two rows of tab-separated fields: name, station number, line name, line number and timetable
	 * id.
	 */
	static final String FAVOURITES = "시청\t1001000132\t1호선\t1001\t102\n천호\t1005000546\t5호선\t1005\t502\n";

	/**
	 * Long-presses row `position`, then clicks entry `item` of the dialog that opens. Entry 0
	 * deletes the row and entry 2 opens the map, as the tests below use them.
	 */
	void chooseFromMenu(ListView list, int position, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void favouritesAreListed() throws Exception {
		writeFile("favorite.txt", FAVOURITES);
		ListView list = (ListView) start().findViewById(R.id.LV);

		assertEquals(2, count(list.getAdapter()));
		assertEquals("천호", rowText(list, 1, R.id.toptext));
		// The line name comes back padded with four spaces.
		assertEquals("5호선    ", rowText(list, 1, R.id.bottomtext));
	}

	@Test
	public void deletingTheLastFavouriteRemovesTheFile() throws Exception {
		writeFile("favorite.txt", FAVOURITES);
		ListView list = (ListView) start().findViewById(R.id.LV);

		chooseFromMenu(list, 0, 0);
		// After row 0 is deleted, the file is rewritten with only four fields per row, so the
		// remaining row loses its timetable id.
		assertEquals("천호\t1005000546\t5호선\t1005\n", file("favorite.txt"));
		assertEquals("즐겨찾기 삭제 완료", ShadowToast.getTextOfLatestToast());
		chooseFromMenu(list, 0, 0);
		assertFalse(new File(context.getFilesDir(), "favorite.txt").exists());
		assertEquals(0, count(list.getAdapter()));
	}

	@Test
	public void mapOpensTheStationsCoordinates() throws Exception {
		writeFile("favorite.txt", FAVOURITES);
		RealtimeSubway main = start();
		// The map intent does not appear at once, so the test lets the looper and the workers run
		// until one is started.
		chooseFromMenu(main.findViewById(R.id.LV), 1, 2);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:37.5386,127.1237", map.getDataString());
	}
}
