/*
 * Tests the station screen Subway_Info. It covers live arrivals, the message for a station the
 * server does not serve, and the next departures from the timetable file around now and past
 * midnight. It also covers neighbour stations from the link file, the timetable id lookup,
 * holidays and the one o'clock turn of the day, the timetable web page, ads gated by show_ad, and
 * the toast shown when no network is up. Times are set through SystemClock, which the instrumented
 * app reads. arrivals waits until the list has an adapter, since the rows are filled while workers
 * run.
 */
package exam.RealtimeSubway_NoAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The app's classes are instrumented here, so that the clock they read is the host's. */
@Config(instrumentedPackages = "exam.RealtimeSubway_NoAD")
public class SubwayInfoTest extends AppTestSupport {
	/** The host's clock, which the app reads, set to a local time on a day that the real clock gives. */
	static void setClock(Calendar day, int hour, int minute) {
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		day.set(Calendar.SECOND, 0);
		// Seconds are zeroed so the clock sits exactly on the given minute, which the 08:02 bound
		// below relies on.
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
	}

	static Calendar date(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		// Calendar months count from 0, so January becomes 0. The time of day stays the real one
		// until setClock sets it.
		date.set(year, month - 1, day);
		return date;
	}

	ListView arrivals(Intent station) throws Exception {
		Subway_Info info = startScreen(Subway_Info.class, station);
		// LV_Contents has no adapter until the first pass of results is bound.
		waitFor(() -> info.LV_Contents.getAdapter() != null);
		return info.LV_Contents;
	}

	@Test
	public void arrivalsOfAStationShowEachTrainsDestinationAndMessage() throws Exception {
		ListView rows = arrivals(station("천호", "1005000546", "5호선", "1005", "502"));

		assertEquals(4, count(rows.getAdapter()));
		assertEquals("→ 강동방면: 굽은다리행", rowText(rows, 0, R.id.toptext2));
		assertEquals("→ 광나루방면: 광나루행", rowText(rows, 1, R.id.toptext2));
		// Arrival times are live, so only their form is checked: 곧 도착 or a number of minutes.
		assertTrue(rowText(rows, 0, R.id.bottomtext).matches("곧 도착|\\d+분 후"));
	}

	@Test
	public void aPollingPassLeavesTheRowsOnScreenAloneUntilTheyAreBoundAgain() throws Exception {
		ListView rows = arrivals(station("천호", "1005000546", "5호선", "1005", "502"));
		Object shown = rows.getAdapter().getItem(0);
		// Runs one more polling pass off the main thread. The first row must still be the same
		// object afterwards, because the pass's results are not bound while the main looper stays
		// idle.
		Thread pass = new Thread(((Subway_Info) rows.getContext())::SHOW_SUBWAY_ARRIVE);
		pass.start();
		pass.join();

		assertSame(shown, rows.getAdapter().getItem(0));
	}

	@Test
	public void stationThatTheServerDoesNotServeSaysSo() throws Exception {
		ListView rows = arrivals(station("동대문", "1004000421", "4호선", "1004", "0"));

		// A station the server does not serve gets a single row with a fixed message.
		assertEquals(1, count(rows.getAdapter()));
		assertEquals("도착 정보가 제공되지 않습니다.", rowText(rows, 0, R.id.toptext));
		assertEquals("차후 업데이트 예정", rowText(rows, 0, R.id.bottomtext));
	}

	@Test
	public void departuresOfATimetableStationAreTheNextFourAfterNow() throws Exception {
		writeFile("subway_naver.txt", raw(R.raw.subway_db_naver));
		// Departures are counted from 08:02 today.
		setClock(Calendar.getInstance(), 8, 2);
		ListView rows = arrivals(station("서울", "1001000133", "1호선", "1001", "101"));

		assertEquals(4, count(rows.getAdapter()));
		String previous = "08:02 출발";
		for (int i = 0; i < 4; i++) {
			assertEquals("→ 시청방면:동대문행", rowText(rows, i, R.id.toptext2));
			String when = rowText(rows, i, R.id.bottomtext);
			// Each row must be later than the one before it and earlier than 08:40. Comparing
			// strings works because the times are zero-padded HH:MM.
			assertTrue(when.compareTo(previous) > 0 && when.compareTo("08:40 출발") < 0);
			previous = when;
		}
	}

	@Test
	public void departuresAfterMidnightCountAsTheSameNight() throws Exception {
		writeFile("subway_naver.txt", raw(R.raw.subway_db_naver));
		// At 23:58 the next departures fall after midnight.
		setClock(Calendar.getInstance(), 23, 58);
		ListView rows = arrivals(station("서울", "1001000133", "1호선", "1001", "101"));

		int last = count(rows.getAdapter()) - 1;
		// The last row says that no more trains follow.
		assertEquals("더 이상 열차가 없습니다.", rowText(rows, last, R.id.bottomtext));
		for (int i = 0; i < last; i++) {
			assertEquals("00:00 출발", rowText(rows, i, R.id.bottomtext)); // only the weekday tab has it
		}
	}

	@Test
	public void neighbourChoicesOpenTheirStationsOnEveryLine() throws Exception {
		writeFile("subway_database.txt", raw(R.raw.subway_db));
		writeFile("subway_link_info.txt", raw(R.raw.subway_link));
		Subway_Info info = startScreen(Subway_Info.class, station("강동", "1005000547", "5호선", "1005", "503"));
		info.findViewById(R.id.next_button).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());

		// 강동 gets two pairs of an up (△) and a down (▼) neighbour, with 천호 as the up neighbour in
		// both.
		assertEquals("[△천호역, ▼길동역, △천호역, ▼둔촌동역]", Arrays.toString(menu.getItems()));
		// Item 3 is 둔촌동. Its extras, including timetable id 506, are filled from its row in
		// subway_database.txt.
		menu.clickOnItem(3);
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(Subway_Info.class.getName(), intent.getComponent().getClassName());
		assertEquals("둔촌동 1005080549 5호선 1005 506", extras(intent));
	}

	@Test
	public void neighboursStopAtTheEndsOfALine() throws Exception {
		writeFile("subway_link_info.txt", raw(R.raw.subway_link));
		Subway_Info info = startScreen(Subway_Info.class, station("광나루", "1005000545", "5호선", "1005", "501"));

		// With 2 the method returns menu labels, and with 1 the link records. At 광나루 only the down
		// neighbour 천호 appears, once per pair.
		assertEquals("[▼천호역, ▼천호역]", info.Link_Station_Extract(2).toString());
		assertEquals("[1005000546=천호=5호선=1005, 1005000546=천호=5호선=1005]", info.Link_Station_Extract(1).toString());
		// Setting StationNo directly lets the same screen look up another station's links without
		// restarting.
		info.StationNo = "1001000128";
		assertEquals("[△종로5가역]", info.Link_Station_Extract(2).toString());
		assertEquals("[]", info.Link_Station_Extract(3).toString());
	}

	@Test
	public void timetableIdComesFromTheStationsRowOrIsZero() throws Exception {
		writeFile("subway_database.txt", "종각\t1001000131\t1호선\t1001\n서울\t1001000133\t1호선\t1001\t101\n");
		Subway_Info info = startScreen(Subway_Info.class, station("서울", "1001000133", "1호선", "1001", "101"));

		// A row with a fifth field returns it. A row missing that field, or a station absent from
		// the file, returns "0".
		assertEquals("101", info.Extract_TimeTable("1001000133"));
		assertEquals("0", info.Extract_TimeTable("1001000131"));
		assertEquals("0", info.Extract_TimeTable("1002000201"));
	}

	@Test
	public void holidaysCountAsSundayAndTheDayTurnsAtOneOClock() {
		Subway_Info info = new Subway_Info();
		int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // the app reads the real weekday
		// The weekday before the real one, with Sunday wrapping back to Saturday.
		int dayBefore = weekday == Calendar.SUNDAY ? Calendar.SATURDAY : weekday - 1;

		setClock(date(2020, 1, 24), 12, 0); // 설날
		// Today, the 24th, counts as a holiday; the day before it does not.
		assertTrue(info.is_Holiday(Subway_Info.Today));
		assertTrue(!info.is_Holiday(Subway_Info.Yesterday));
		setClock(date(2020, 1, 25), 0, 30);
		// At 00:30 on the 25th the service day is still the 24th, a holiday, so the result is
		// Sunday.
		assertEquals(Calendar.SUNDAY, info.get_day_of_week());
		setClock(date(2020, 2, 5), 0, 59);
		// At 00:59 the day has not turned yet, so the result is the weekday before the real one.
		assertEquals(dayBefore, info.get_day_of_week());
		setClock(date(2020, 3, 1), 1, 0); // 삼일절
		// From 01:00 the service day is the date itself, and March 1 is a holiday, so the result
		// is Sunday.
		assertEquals(Calendar.SUNDAY, info.get_day_of_week());
		setClock(date(2020, 3, 2), 1, 0);
		// March 2 at 01:00 is an ordinary day, so the real weekday comes back.
		assertEquals(weekday, info.get_day_of_week());
	}

	@Test
	public void timetableButtonShowsTheStationsTimetablePage() {
		Subway_Info info = startScreen(Subway_Info.class, station("시청", "1001000132", "1호선", "1001", "102"));
		info.findViewById(R.id.timetable_button).performClick();
		TimeTable_Web web = startScreen(TimeTable_Web.class, shadowOf(info).getNextStartedActivity());

		WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// The page URL ends with the timetable id 102 taken from the screen's extras.
		assertEquals("http://localhost:8099/subway/subwayStation.nhn?stationId=102", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void adLoadsOnlyWhenShowAdIsOne() {
		AdView shown = (AdView) startScreen(Subway_Info.class, station("시청", "1001000132", "1호선", "1001", "102"))
				.findViewById(R.id.admobView);
		// show_ad is set to 0 only after the first screen is built, so that screen loaded its ad
		// with the preference unset.
		pref.edit().putInt("show_ad", 0).commit();
		AdView hidden = (AdView) startScreen(Subway_Info.class, station("시청", "1001000132", "1호선", "1001", "102"))
				.findViewById(R.id.admobView);

		assertNotNull(shown.loadedRequest);
		assertNull(hidden.loadedRequest);
	}

	@Test
	public void noMobileAndNoWifiGivesANetworkToast() throws Exception {
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Both mobile and Wi-Fi are marked disconnected, so the app finds no network at all.
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		arrivals(station("천호", "1005000546", "5호선", "1005", "502"));

		assertEquals("네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", ShadowToast.getTextOfLatestToast());
	}
}
