package exam.RealtimeSubway_NoAD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app as the host starts it; tests that reach the stand-in server need it running (README). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	final Context context = RuntimeEnvironment.getApplication();
	final SharedPreferences pref = context.getSharedPreferences("Preferece", 0);

	final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void unpaid() {
		IInAppBillingService.Stub.purchases.clear();
	}

	/** Destroying a station screen ends its polling thread. */
	@After
	public void close() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	/**
	 * Lets the main looper run, up to 15 s, until the condition holds while the app's workers run;
	 * the host's clock moves with it, so that the workers' delayed posts come due.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RealtimeSubway start() {
		RealtimeSubway main = Robolectric.buildActivity(RealtimeSubway.class).setup().get();
		idle();
		return main;
	}

	/** Presses a tab button and waits until the tab's list has its adapter. */
	static ListView openTab(RealtimeSubway main, int button, int list) throws InterruptedException {
		main.findViewById(button).performClick();
		ListView listview = main.findViewById(list);
		waitFor(() -> listview.getAdapter() != null);
		return listview;
	}

	<T extends Activity> T startScreen(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	static Intent station(String name, String no, String lineName, String lineNo, String timeTable) {
		return new Intent().putExtra("StationName", name).putExtra("StationNo", no).putExtra("LineName", lineName)
				.putExtra("LineNo", lineNo).putExtra("TimeTable", timeTable);
	}

	/** A station screen's extras, as station(...) takes them. */
	static String extras(Intent intent) {
		return intent.getStringExtra("StationName") + " " + intent.getStringExtra("StationNo") + " "
				+ intent.getStringExtra("LineName") + " " + intent.getStringExtra("LineNo") + " "
				+ intent.getStringExtra("TimeTable");
	}

	/** The text of a row's view, as the list's adapter makes it. */
	static String rowText(ListView listview, int position, int text) {
		View row = listview.getAdapter().getView(position, null, listview);
		return ((TextView) row.findViewById(text)).getText().toString();
	}

	static int count(Adapter adapter) {
		return adapter == null ? 0 : adapter.getCount();
	}

	String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
	}

	String raw(int id) throws Exception {
		return new String(context.getResources().openRawResource(id).readAllBytes(), StandardCharsets.UTF_8);
	}

	void writeFile(String name, String text) throws Exception {
		Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}
}
