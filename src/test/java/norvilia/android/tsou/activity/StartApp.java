package norvilia.android.tsou.activity;

import android.widget.RadioButton;
import android.widget.TextView;

import norvilia.android.tsou.bean.ChannelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the launcher activity on a Robolectric device with the server stand-in and
 * prints what the home screen shows. Not named *Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Phone.setUp(true);
		MainTabhostActivity host = Phone.start();
		final MainHomeActivity home = Phone.shown(host);
		final TextView weather = (TextView) home.findViewById(R.id.main_weather_text);
		final TextView advert = (TextView) home.findViewById(R.id.advertiTitle);
		Phone.waitUntil("the home screen", () -> MainHomeActivity.channelBean != null
				&& advert.getText().length() > 0 && weather.getText().length() > 0);
		StringBuilder out = new StringBuilder("\n== " + host.getString(R.string.app_name) + " ==\ntabs:");
		for (RadioButton tab : MainTabhostActivity.mBtnList) {
			out.append(' ').append(tab.getText()).append(tab.isChecked() ? "(*)" : "");
		}
		out.append("\nshown: ").append(home.getClass().getSimpleName());
		out.append("\nad: ").append(advert.getText());
		out.append("\nweather: ").append(weather.getText().toString().replace('\n', ' '));
		out.append("\nchannels:");
		for (ChannelBean channel : MainHomeActivity.channelBean) {
			out.append(' ').append(channel.getTitle());
		}
		System.out.println(out.append('\n'));
	}
}
