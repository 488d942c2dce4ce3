/*
 * For the Robolectric host only, not the app: Robolectric's ShadowToast builds no view, while a
 * device (targetSdkVersion 29 or lower) gives the platform's transient_notification layout, a
 * LinearLayout whose first child is the message TextView. This shadow gives that view, so the
 * app's toast styling runs as on a device. robolectric.properties registers it.
 */
package host;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowToastWithView extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		View view = LayoutInflater.from(context).inflate(com.android.internal.R.layout.transient_notification, null);
		((TextView) view.findViewById(com.android.internal.R.id.message)).setText(text);
		toast.setView(view);
		return toast;
	}
}
