/*
 * Checks that starting the launcher builds five tab buttons with index 2 selected. The home
 * activity must be embedded as the only child of the host's content frame, and that child must be
 * its window's decor view.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabhostActivityTest {

	@Test
	public void startShowsFiveTabsWithHomeInTheContentFrame() {
		Phone.setUp(true);
		MainTabhostActivity host = Phone.start();
		assertEquals(5, MainTabhostActivity.mBtnList.size());
		assertTrue(MainTabhostActivity.mBtnList.get(2).isChecked());
		MainHomeActivity home = Phone.shown(host);
		FrameLayout content = (FrameLayout) host.findViewById(R.id.layout_content);
		assertEquals(1, content.getChildCount());
		assertEquals(home.getWindow().getDecorView(), content.getChildAt(0));
	}
}
