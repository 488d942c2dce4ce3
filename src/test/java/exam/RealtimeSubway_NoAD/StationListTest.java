/*
 * Exercises the second tab's station list. It covers copying the bundled raw data into the files
 * directory, replacing that data when the notice's DB version is newer, filtering by text or by
 * Hangul initials, and the long-press menu that adds a favourite or shows address and phone. Most
 * tests set DB_version to 2 first, so that the bundled files stay in place. Against those files
 * the list holds 20 stations, and 21 after the update. matchString is also tested directly, and
 * the map screen is built by hand from the intent the activity records.
 */
package exam.RealtimeSubway_NoAD;

import static exam.RealtimeSubway_NoAD.Tab2.SoundSearcher.matchString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StationListTest extends AppTestSupport {
	@Test
	public void firstRunCopiesTheBundledDataAndListsEveryStationInItsLineColour() throws Exception {
		pref.edit().putInt("DB_version", 2).commit(); // the notice server's version is not newer
		ListView list = openTab(start(), R.id.tab2_button, R.id.LV);

		// On first run none of the three files exists yet, so each must equal its raw resource
		// exactly.
		assertEquals(raw(R.raw.subway_db), file("subway_database.txt"));
		assertEquals(raw(R.raw.subway_db_naver), file("subway_naver.txt"));
		assertEquals(raw(R.raw.subway_link), file("subway_link_info.txt"));
		assertEquals(20, count(list.getAdapter()));
		assertEquals("서울", rowText(list, 0, R.id.toptext));
		TextView line = (TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.bottomtext);
		assertEquals("2호선    ", line.getText().toString());
		assertEquals(Color.parseColor("#33A23D"), line.getCurrentTextColor());
	}

	/** The notice's version file has comments and a blank line, skipped, and a closing "EOF", malformed. */
	@Test
	public void newerNoticeVersionReplacesTheThreeDataFiles() throws Exception {
		writeFile("subway_database.txt", raw(R.raw.subway_db));
		writeFile("subway_naver.txt", raw(R.raw.subway_db_naver));
		writeFile("subway_link_info.txt", raw(R.raw.subway_link));
		// Version 1 is older than the notice's, so opening the tab fetches all three files and
		// stores the newer version.
		pref.edit().putInt("DB_version", 1).commit();
		ListView list = openTab(start(), R.id.tab2_button, R.id.LV);

		assertEquals(2, pref.getInt("DB_version", 0));
		assertTrue(file("subway_database.txt").contains("신당\t1002000206\t2호선\t1002\t206\n"));
		assertTrue(file("subway_naver.txt").contains("신당\t1002000206"));
		assertTrue(file("subway_link_info.txt").contains("1002000205=동대문역사문화공원=2호선=1002\t1002000206=신당"));
		// One station more than the bundled 20: the 신당 row the update adds.
		assertEquals(21, count(list.getAdapter()));
	}

	@Test
	public void searchFiltersByTextOrInitialsAndEmptyTextShowsAll() throws Exception {
		pref.edit().putInt("DB_version", 2).commit();
		RealtimeSubway main = start();
		ListView list = openTab(main, R.id.tab2_button, R.id.LV);
		EditText search = main.findViewById(R.id.search_Station);

		search.setText("동대문");
		assertEquals(4, count(list.getAdapter()));
		search.setText("ㅅㅊ");
		// Initials alone match two stations here.
		assertEquals(2, count(list.getAdapter()));
		assertEquals("시청", rowText(list, 1, R.id.toptext));
		search.setText("");
		assertEquals(20, count(list.getAdapter()));
	}

	@Test
	public void initialsMatchOnlyHangulSyllablesAndOtherCharactersMatchThemselves() {
		assertTrue(matchString("동대문역사문화공원", "ㅇㅅㅁ"));
		assertTrue(matchString("을지로3가", "로3ㄱ"));
		// The query matches consecutive characters anywhere in the name. ㄹ fits 로, but the
		// character after 로 is 3, not a syllable starting with ㅅ.
		assertFalse(matchString("을지로3가", "ㄹㅅ"));
		// A tense initial ㄲ does not stand for ㄱ.
		assertFalse(matchString("종각", "ㄲ"));
		// A query longer than the name never matches.
		assertFalse(matchString("시청", "시청역"));
	}

	@Test
	public void longPressAddsTheSearchedStationToFavourites() throws Exception {
		pref.edit().putInt("DB_version", 2).commit();
		RealtimeSubway main = start();
		ListView list = openTab(main, R.id.tab2_button, R.id.LV);
		((EditText) main.findViewById(R.id.search_Station)).setText("ㄱㄷ");
		// Position 1 of the list filtered by ㄱㄷ is 길동.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("길동역 (5호선)", shadowOf(menu).getTitle().toString());
		shadowOf(menu).clickOnItem(0);

		assertEquals("길동\t1005000548\t5호선\t1005\t504\n", file("favorite.txt"));
		assertEquals("즐겨찾기 등록 완료", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressAndPhoneShowInADialog() throws Exception {
		ListView list = openTab(start(), R.id.tab2_button, R.id.LV);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(1);
		// The info dialog is shown after a worker finishes, so the test waits for a dialog other
		// than the menu.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);

		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\n시청역 (1호선)\n\n==============\n\n서울특별시 중구 세종대로 지하 101\n\n☎ 02-6110-1321\n",
				shadowOf(info).getMessage().toString());
		// The loading runnable's thread must end once the dialog is up; running looks for the
		// runnable's class in the stack of every live thread.
		waitFor(() -> !running("exam.RealtimeSubway_NoAD.Tab2$Load_Station_Info$1"));
		assertFalse(running("exam.RealtimeSubway_NoAD.Tab2$Load_Station_Info$1")); // no thread is left behind
	}

	static boolean running(String runnable) {
		// True when any frame of any live thread belongs to the named class, matched by its full
		// binary name.
		return Thread.getAllStackTraces().values().stream()
				.anyMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(runnable)));
	}

	@Test
	public void blankLinesOfTheStationFileAreSkippedAndAMissingTimetableIsZero() throws Exception {
		pref.edit().putInt("DB_version", 2).commit();
		// The first row lacks the fifth field, and a blank line follows it.
		writeFile("subway_database.txt", "종각\t1001000131\t1호선\t1001\n\n서울\t1001000133\t1호선\t1001\t101\n");
		ListView list = openTab(start(), R.id.tab2_button, R.id.LV);

		assertEquals(2, count(list.getAdapter()));
		// A row without a timetable field gets "0" as its timetable id.
		assertEquals("0", ((Tab2.List_Title_Contents) list.getAdapter().getItem(0)).getTimeTable());
		assertEquals("서울", rowText(list, 1, R.id.toptext));
	}

	@Test
	public void mapButtonShowsTheRouteMap() {
		RealtimeSubway main = start();
		main.findViewById(R.id.tab2_button).performClick();
		// Under Robolectric the click only records the intent, so startScreen builds the map
		// screen from it.
		main.findViewById(R.id.map_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Subway_MAP map = startScreen(Subway_MAP.class, intent);

		// The map screen's content holds the route map image as its first child.
		ImageView image = (ImageView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.subway_map, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
