/*
 * The README's example: starts the app's launcher, RealtimeSubway, under Robolectric (the host
 * here) and prints the texts that its screen shows. It does the host's part only: create the
 * activity, let its looper run, read the screen.
 */
package exam.RealtimeSubway_NoAD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowStart {
	@Test
	public void show() {
		Activity activity = Robolectric.buildActivity(RealtimeSubway.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
