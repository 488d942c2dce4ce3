/*
 * Shows the bundled subway_map drawable as the whole screen, using an ImageView built in code with
 * no layout file.
 */
package exam.RealtimeSubway_NoAD;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class Subway_MAP extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView map = new ImageView(this);
		map.setImageResource(R.drawable.subway_map);
		setContentView(map);
	}
}
