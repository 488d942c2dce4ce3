/*
 * Tests of the settings tab, opened with tab3_button, whose list LV_setting holds a statistics
 * header and rows followed by menu items. choose clicks a row by position and returns the next
 * started intent, or null. main and menu must be set before calling it.
 */
package exam.RealtimeSubway_NoAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestSupport {
	RealtimeSubway main;
	ListView menu;

	Intent choose(int position) {
		// performItemClick with a null view still runs the list's item click listener for that
		// position.
		menu.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void statisticsShowTheMembersAndTodaysVisitors() throws Exception {
		menu = openTab(start(), R.id.tab3_button, R.id.LV_setting);

		assertEquals(" 통계 정보", rowText(menu, 0, R.id.top));
		assertEquals("총 회원 수", rowText(menu, 1, R.id.toptext));
		// The counts come from the server, so only their form is checked: a nonzero number,
		// possibly with commas, followed by 명.
		assertTrue(rowText(menu, 1, R.id.bottomtext).matches("[1-9][0-9,]* 명"));
		assertEquals("오늘 방문자 수", rowText(menu, 2, R.id.toptext));
		assertTrue(rowText(menu, 2, R.id.bottomtext).matches("[1-9][0-9,]* 명"));
	}

	@Test
	public void menuRecommendsRatesMailsAndSetsTheBackground() throws Exception {
		main = start();
		menu = openTab(main, R.id.tab3_button, R.id.LV_setting);

		// Row 4 starts a chooser, and the share intent travels inside it as EXTRA_INTENT.
		Intent share = choose(4).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.google.com/store/apps/details?id=exam.RealtimeSubway_NoAD", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("market://details?id=exam.RealtimeSubway_NoAD", choose(5).getDataString());
		assertEquals("mailto:support@mail.example", choose(6).getDataString());
		choose(8);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The default of 1 makes this check fail if item 0 wrote nothing.
		assertEquals(0, pref.getInt("background_color", 1));
		assertEquals("\n\nAPP 재시작 후 적용됩니다.\n\n", ShadowToast.getTextOfLatestToast());

		// The colour takes effect only on a fresh start, so a second activity is started. With
		// background 0, its empty-favourites text is white.
		ViewGroup noFavourite = (ViewGroup) ((ViewGroup) start().findViewById(R.id.container)).getChildAt(0);
		assertEquals(Color.WHITE, ((TextView) noFavourite.getChildAt(0)).getCurrentTextColor());
	}
}
