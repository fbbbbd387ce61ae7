/*
 * Checks the personal tab for a signed-in user. setUp starts the app with userId "1", opens tab 0
 * and waits until the server's profile has filled the name field. The tests then drive editing,
 * the avatar camera and gallery paths, saving, and logout. chooseAvatar taps the avatar and picks
 * an item in the upload dialog. The pick, camera and crop replies are fed back with receiveResult
 * in the order the activity starts them.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import welrono.protocol.Protocol;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

	private MainTabhostActivity host;
	private PersonalCenterActivity pc;

	@Before
	public void setUp() {
		Phone.setUp(true);
		// A non-empty userId makes the personal tab show the profile rather than the login form.
		// It is set after Phone.setUp, which clears it.
		AdvDataShare.userId = "1";
		host = Phone.start();
		MainTabhostActivity.mBtnList.get(0).performClick();
		pc = Phone.shown(host);
		Phone.waitUntil("the profile", () -> text(R.id.userName_e).equals("张三"));
	}

	@Test
	public void editFieldsAndAvatarThenSaveShowsTheServersNewValues() throws Exception {
		assertEquals("10001", text(R.id.qq_e));
		assertTrue(((RadioButton) pc.findViewById(R.id.reg_man)).isChecked());
		// Fields stay disabled until the edit button is pressed, and that press switches the
		// button's text to user_save.
		assertFalse(pc.findViewById(R.id.userName_e).isEnabled());
		Button edit = (Button) pc.findViewById(R.id.login_zc);
		edit.performClick();
		assertEquals(pc.getString(R.string.user_save), edit.getText().toString());
		((EditText) pc.findViewById(R.id.userName_e)).setText("张三丰");
		((EditText) pc.findViewById(R.id.qq_e)).setText("20002");
		((EditText) pc.findViewById(R.id.address_e)).setText("睢阳区 神火大道88号");
		((RadioButton) pc.findViewById(R.id.reg_woman)).setChecked(true);

		Intent pick = chooseAvatar(1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		// Inserting a row under the pick intent's URI gives a real content URI to return as the
		// gallery choice.
		Uri picked = pc.getContentResolver().insert(pick.getData(), photo);
		shadowOf(pc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The gallery result must lead straight to a crop request for that same URI.
		Intent crop = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		// The crop reply carries the bitmap in the "data" extra. The activity shows it at once,
		// before anything is saved.
		shadowOf(pc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView head = (ImageView) pc.findViewById(R.id.image_head);
		assertEquals(cropped, ((BitmapDrawable) head.getDrawable()).getBitmap());

		edit.performClick();
		// Save reloads the profile from the server. The test knows the reload is done when the
		// avatar bitmap is no longer the cropped instance.
		Phone.waitUntil("the reload", () -> ((BitmapDrawable) head.getDrawable()).getBitmap() != cropped);
		assertEquals(pc.getString(R.string.user_compile), edit.getText().toString());
		assertFalse(pc.findViewById(R.id.userName_e).isEnabled());
		assertEquals("张三丰", text(R.id.userName_e));
		assertEquals("20002", text(R.id.qq_e));
		assertEquals("睢阳区 神火大道88号", text(R.id.address_e));
		assertTrue(((RadioButton) pc.findViewById(R.id.reg_woman)).isChecked());
		// A width of 300 shows that the reloaded avatar is the cropped image after its round trip
		// through the server.
		assertEquals(300, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		String user = Protocol.getJsonData("User_Json?id=1");
		// The JSON is passed as the failure message, so a mismatch prints what the server actually
		// stored.
		assertTrue(user, user.contains("\"realname\":\"张三丰\"") && user.contains("\"qq\":\"20002\"")
				&& user.contains("\"sex\":\"女\""));
		assertFalse(Protocol.getHttpGep("http://api.example/MobiSoft/User_Logo?id=1").isEmpty());
	}

	@Test
	public void theCameraPhotoIsCropped() {
		pc.findViewById(R.id.login_zc).performClick();
		Intent camera = chooseAvatar(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the EXTRA_OUTPUT URI, so its reply has no data. The crop must then
		// be requested on that URI.
		shadowOf(pc).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
	}

	@Test
	public void logoutShowsTheLoginFormInThePersonalTab() {
		// Logging out replaces the profile in the tab with LoadOrRegister and empties the shared
		// userId.
		pc.findViewById(R.id.logout).performClick();
		assertTrue(Phone.shown(host) instanceof LoadOrRegister);
		assertEquals("", AdvDataShare.userId);
	}

	/** Taps the avatar and picks the dialog's item (0 camera, 1 gallery); returns the intent it starts. */
	private Intent chooseAvatar(int item) {
		pc.findViewById(R.id.image_head).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(pc.getString(R.string.uppic), dialog.getTitle().toString());
		dialog.clickOnItem(item);
		// The dialog item starts its activity for a result, and that recorded intent is what the
		// tests feed replies back to.
		return shadowOf(pc).getNextStartedActivityForResult().intent;
	}

	private String text(int id) {
		return ((EditText) pc.findViewById(id)).getText().toString();
	}
}
