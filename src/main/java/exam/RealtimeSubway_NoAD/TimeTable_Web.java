/*
 * Opens a WebView on one station's timetable page: the timetable_site string, a fixed path, and
 * the TimeTable extra as stationId.
 */
package exam.RealtimeSubway_NoAD;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class TimeTable_Web extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webview = new WebView(this);
		setContentView(webview);
		webview.loadUrl(getString(R.string.timetable_site) + "/subway/subwayStation.nhn?stationId="
				+ getIntent().getStringExtra("TimeTable"));
	}
}
