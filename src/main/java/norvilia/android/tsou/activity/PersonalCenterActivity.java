/*
 * Shows and edits the signed-in user's profile. On creation a background task fetches the avatar
 * as Base64 text and the profile JSON for AdvDataShare.userId, and mHandler fills the form on the
 * main thread. The edit button switches the fields between locked and editable through
 * setViewVisibility; the second press submits UpdataUserTask, which sends the form as query
 * parameters, posts any new avatar and triggers a reload on success. Tapping the avatar while the
 * form is editable goes through camera or gallery, then the crop activity, whose bitmap becomes
 * the Base64 avatar upload. The tasks and the handler share userInfoBean, loadImg, returnCode and
 * bmpImg as plain fields.
 */
package norvilia.android.tsou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.UserInfoBean;
import norvilia.android.tsou.mainTabManage.TabManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

/**
 * The activity is itself the click listener for both buttons and the avatar, and the focus
 * listener for every text field, so onClick and onFocusChange dispatch on the view id.
 */
@SuppressLint("HandlerLeak")
public class PersonalCenterActivity extends Activity implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * 返回信息
	 * */
	public static final int DATA_END = 1001;
	/**
	 * Sent by UpdataUserTask once both the update request and the avatar post have returned or
	 * failed with a caught exception, whether or not they succeeded.
	 */
	public static final int UPDATE_USER_END = 1002;
	/** 裁剪的requestCode */
	private static final int MEDIA_CROP_REQUEST_CODE = 203947;
	/** 相册的requestCode */
	private static final int MEDIA_IMAGE_REQUEST_CODE = 203948;
	/** 相机的requestCode */
	private static final int MEDIA_CAMERA_REQUEST_CODE = 203949;
	Context context;// 上下文引用
	// 用户头像
	private ImageView image_head;
	// 单选框
	private RadioButton reg_man;
	private RadioButton reg_woman;
	private EditText userName_e;
	private EditText userUnit_e;
	private EditText phone_e;
	private EditText email_e;
	private EditText address_e;
	private EditText zipCode_e;
	private EditText qq_e;
	private EditText microblog_e;
	private EditText explain_e;
	// 注册
	private Button login_zc;
	private Button logout;
	// 对话框
	ProgressDialog delLoadingDialog = null;
	// 圖片Base64
	private String bmpImg = null;
	// 圖片loadImg
	private String loadImg = null;
	// 临时Uri
	private Uri imageFilePath;
	/**
	 * Parsed profile list, filled by UserDetailsTask and read at index 0 by setUserData, so it
	 * must hold at least one entry when DATA_END arrives.
	 */
	List<UserInfoBean> userInfoBean;
	/**
	 * Raw response of the update request; the handler treats only the exact text "1" as success,
	 * so a null left by a failed request counts as failure.
	 */
	String returnCode;
	// 判定视图是否可编辑
	boolean isEdit = false;
	// 判定头像是否可更新
	boolean isUpdateHead = false;
	/**
	 * Runs on the main thread because the handler is created while the activity is constructed, so
	 * the tasks hand their results back here before any view is touched.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 用户数据加载完成
			case DATA_END:
				setUserData();
				break;
			case UPDATE_USER_END:
				// On success the form is locked again and the profile is reloaded so the fields
				// show what the server stored; on failure isEdit stays false, the fields remain
				// editable and the user can press save again.
				if ("1".equals(returnCode)) {
					setViewVisibility();
					TaskManager.getInstance().submit(
							new UserDetailsTask(
									Task.TASK_PRIORITY_HEIGHT,
									"User_Json?id=" + AdvDataShare.userId));
				} else {
					Toast.makeText(PersonalCenterActivity.this,
							R.string.update_error, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	/* 自定义类 */

	/**
	 * 获取用户信息
	 * */
	class UserDetailsTask extends Task {

		String url;

		public UserDetailsTask(int priority, String url) {
			super(priority);
			this.url = url;
		}

		@Override
		protected void doTask() {
			// The response of this request is kept as Base64 text in loadImg and decoded later by
			// setUserData.
			String url_head = "http://appserver.example/MobiSoft/User_Logo?id=";

			try {
				// The avatar is fetched before the profile so loadImg is already set when DATA_END
				// makes setUserData draw it; a failure here leaves the previous loadImg value in
				// place.
				loadImg = Protocol.getHttpGep(url_head + AdvDataShare.userId);

			} catch (IOException e2) {

				e2.printStackTrace();
			}

			String userData;
			try {
				userData = Protocol.getJsonData(url);

				// The response is treated as one JSON object, and wrapping it in brackets lets
				// Gson parse it as a one-element list, e.g. {"realname":"A"} becomes
				// [{"realname":"A"}]. Empty text or an empty array skips parsing, so no DATA_END
				// is sent and the form stays blank.
				if (!userData.isEmpty() && !userData.equals("[]")) {
					userData = "[" + userData + "]";
					Type listType = new TypeToken<ArrayList<UserInfoBean>>() {
					}.getType();
					Gson gson = new Gson();
					userInfoBean = gson.fromJson(userData, listType);

					if (userInfoBean != null) {
						// Posting to mHandler moves the view updates onto the main thread.
						mHandler.sendEmptyMessage(DATA_END);
					}
				}

			} catch (HttpHostConnectException ex2) {

				ex2.printStackTrace();
			} catch (ConnectTimeoutException ex2) {

				ex2.printStackTrace();
			} 
		}
	};

	/**
	 * 更新用户信息
	 * */
	class UpdataUserTask extends Task {

		public UpdataUserTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				// The user id followed by the encoded form fields from getParams_2 makes up the
				// query string of the update request.
				returnCode = Protocol.getJsonData("User_Update?info.uid="
						+ AdvDataShare.userId + getParams_2());
			} catch (HttpHostConnectException e) {

				e.printStackTrace();
			} catch (ConnectTimeoutException e) {

				e.printStackTrace();
			} 
			try {
				// Posted on every save, after the profile request; bmpImg holds the last cropped
				// avatar, or null if none was chosen.
				Protocol.postUpLogo(bmpImg);
			} catch (IOException e) {

				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(UPDATE_USER_END);
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_xml);
		context = this;
		init();
		// Without a connection only a toast is shown and no task starts, so the form stays empty.
		if (Utils.isConnect(context)) {
			TaskManager.getInstance().submit(
					new UserDetailsTask(
							Task.TASK_PRIORITY_HEIGHT,
							"User_Json?id=" + AdvDataShare.userId));
		} else
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT)
					.show();

	}

	private void init() {
		reg_man = (RadioButton) findViewById(R.id.reg_man);
		reg_woman = (RadioButton) findViewById(R.id.reg_woman);
		userName_e = (EditText) findViewById(R.id.userName_e);
		userName_e.setOnFocusChangeListener(this);
		userUnit_e = (EditText) findViewById(R.id.userUnit_e);
		userUnit_e.setOnFocusChangeListener(this);
		phone_e = (EditText) findViewById(R.id.phone_e);
		phone_e.setOnFocusChangeListener(this);
		email_e = (EditText) findViewById(R.id.email_e);
		email_e.setOnFocusChangeListener(this);
		address_e = (EditText) findViewById(R.id.address_e);
		address_e.setOnFocusChangeListener(this);
		zipCode_e = (EditText) findViewById(R.id.zipCode_e);
		zipCode_e.setOnFocusChangeListener(this);
		qq_e = (EditText) findViewById(R.id.qq_e);
		qq_e.setOnFocusChangeListener(this);
		microblog_e = (EditText) findViewById(R.id.microblog_e);
		microblog_e.setOnFocusChangeListener(this);
		explain_e = (EditText) findViewById(R.id.explain_e);
		explain_e.setOnFocusChangeListener(this);

		login_zc = (Button) findViewById(R.id.login_zc);
		login_zc.setText(R.string.user_compile);
		login_zc.setOnClickListener(this);
		logout = (Button) findViewById(R.id.logout);
		logout.setText(R.string.user_logout);
		logout.setOnClickListener(this);
		image_head = (ImageView) findViewById(R.id.image_head);
		image_head.setOnClickListener(this);
		// First call: isEdit is false, so the fields start locked and the flag flips to true,
		// meaning the next press of the edit button unlocks them.
		setViewVisibility();
	}

	@Override
	public void onClick(View v) {
		// login_zc serves as both edit and save: with isEdit true a press unlocks the fields, with
		// isEdit false it submits the update.
		switch (v.getId()) {
		// 修改用户信息
		case R.id.login_zc:
			// 判定是否进入编辑状态
			if (isEdit) {
				setViewVisibility();
				login_zc.setText(R.string.user_save);
			} else {
				// Saving only starts UpdataUserTask; the fields stay editable until
				// UPDATE_USER_END reports success.
				if (Utils.isConnect(context))
					TaskManager.getInstance().submit(
							new UpdataUserTask(
									Task.TASK_PRIORITY_HEIGHT));
				else
					Toast.makeText(context, R.string.waiting_no_net,
							Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.image_head:
			// Picking an avatar is offered only while the form is editable; setViewVisibility sets
			// isUpdateHead together with the unlock.
			if (isUpdateHead) {
				getSDcardImage();
			}
			break;
		case R.id.logout:
			// Logging out clears the shared user id, sets AdvDataShare.TAG to this activity's
			// name, replaces tab 0 with the LoadOrRegister screen and switches to that tab.
			AdvDataShare.userId = "";
			TabManager tm = TabManager.instance();
			AdvDataShare.TAG = "PersonalCenterActivity";
			tm.setTabSpac(0,
					tm.new TabSpac("item1", new Intent(this, LoadOrRegister.class)));
			setCurView(0);
			break;

		}
	}

	/**
	 * 用來改變四個button的背景圖片 和加載相應的tab的activity
	 * 
	 * @param position
	 */
	public void setCurView(int position) {
		setBarStatus(position);
		TabManager tab = TabManager.instance();
		tab.startTabActivity(position);
	}

	private void setBarStatus(int position) {
		// Resets every button in MainTabhostActivity.mBtnList to the background at the same index
		// of menu_toolbar_image_array, so the array needs at least as many entries as there are
		// buttons.
		int j = 0;
		for (Button b : MainTabhostActivity.mBtnList) {
			b.setBackgroundResource(MainTabhostActivity.menu_toolbar_image_array[j]);
			j++;
		}
	}

	private void setUserData() {
		// Every field comes from the first list entry; the sex radio is chosen by comparing with
		// the localized man string, so any other value checks reg_woman.
		userName_e.setText(userInfoBean.get(0).getRealname());
		zipCode_e.setText(userInfoBean.get(0).getPostcode());
		if (userInfoBean.get(0).getSex().equals(getString(R.string.man)))
			reg_man.setChecked(true);
		else
			reg_woman.setChecked(true);
		userUnit_e.setText(userInfoBean.get(0).getCompany());
		phone_e.setText(userInfoBean.get(0).getPhone());
		email_e.setText(userInfoBean.get(0).getEmail());
		address_e.setText(userInfoBean.get(0).getAddress());
		qq_e.setText(userInfoBean.get(0).getQq());
		microblog_e.setText(userInfoBean.get(0).getWeb());
		explain_e.setText(userInfoBean.get(0).getDes());
		if (loadImg != null) {
			try {
				// A malformed Base64 string throws, and the catch ignores it, keeping the current
				// avatar image.
				byte[] input = Base64.decode(loadImg, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0,
						input.length);
				image_head.setImageBitmap(bitmap);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * 设置编辑框的可编辑性
	 * */
	private void setViewVisibility() {
		// isEdit true here means the form is currently locked: this branch unlocks the fields,
		// allows avatar changes and labels the button save, and the else branch does the reverse.
		if (isEdit) {
			isUpdateHead = true;
			userName_e.setEnabled(true);
			userUnit_e.setEnabled(true);
			phone_e.setEnabled(true);
			email_e.setEnabled(true);
			address_e.setEnabled(true);
			zipCode_e.setEnabled(true);
			qq_e.setEnabled(true);
			microblog_e.setEnabled(true);
			explain_e.setEnabled(true);
			userName_e.setFocusable(true);
			userUnit_e.setFocusable(true);
			phone_e.setFocusable(true);
			email_e.setFocusable(true);
			address_e.setFocusable(true);
			zipCode_e.setFocusable(true);
			qq_e.setFocusable(true);
			microblog_e.setFocusable(true);
			explain_e.setFocusable(true);
			login_zc.setText(R.string.user_save);
			userName_e.setBackgroundResource(R.drawable.bg_bbs_head);
			userUnit_e.setBackgroundResource(R.drawable.bg_bbs_head);
			phone_e.setBackgroundResource(R.drawable.bg_bbs_head);
			email_e.setBackgroundResource(R.drawable.bg_bbs_head);
			address_e.setBackgroundResource(R.drawable.bg_bbs_head);
			zipCode_e.setBackgroundResource(R.drawable.bg_bbs_head);
			qq_e.setBackgroundResource(R.drawable.bg_bbs_head);
			microblog_e.setBackgroundResource(R.drawable.bg_bbs_head);
			explain_e.setBackgroundResource(R.drawable.bg_bbs_head);
		} else {
			isUpdateHead = false;
			login_zc.setText(R.string.user_compile);
			userName_e.setEnabled(false);
			userName_e.setBackgroundDrawable(null);
			userUnit_e.setEnabled(false);
			userUnit_e.setBackgroundDrawable(null);
			phone_e.setEnabled(false);
			phone_e.setBackgroundDrawable(null);
			email_e.setEnabled(false);
			email_e.setBackgroundDrawable(null);
			address_e.setEnabled(false);
			address_e.setBackgroundDrawable(null);
			zipCode_e.setEnabled(false);
			zipCode_e.setBackgroundDrawable(null);
			qq_e.setEnabled(false);
			qq_e.setBackgroundDrawable(null);
			microblog_e.setEnabled(false);
			microblog_e.setBackgroundDrawable(null);
			explain_e.setEnabled(false);
			explain_e.setBackgroundDrawable(null);
		}
		// Flipping at the end keeps the flag one step ahead of the view. Trace: init (false,
		// locks, becomes true), edit press (true, unlocks, becomes false), successful save (false,
		// locks, becomes true).
		isEdit = !isEdit;
	}

	/**
	 * 修改用户信息的参数
	 * */
	private StringBuffer getParams_2() {
		// Builds the tail of the update query; each text field is URI-encoded, e.g. a name "A B"
		// becomes "&info.realname=A%20B".
		StringBuffer params = new StringBuffer();
		params.append("&info.realname=");
		// 用户名
		params.append(Uri.encode(userName_e.getText().toString()));
		params.append("&info.postcode=");
		// 邮政编码
		params.append(Uri.encode(zipCode_e.getText().toString()));
		// 性别
		params.append("&info.sex=");
		if (reg_man.isChecked())
			params.append(getString(R.string.man));
		else
			params.append(getString(R.string.woman));

		params.append("&info.company=");
		// 工作单位
		params.append(Uri.encode(userUnit_e.getText().toString()));
		// 手机号
		params.append("&info.phone=");
		params.append(Uri.encode(phone_e.getText().toString()));
		// 邮箱
		params.append("&info.email=");
		params.append(Uri.encode(email_e.getText().toString()));
		// 地址
		params.append("&info.address=");
		params.append(Uri.encode(address_e.getText().toString()));
		// QQ
		params.append("&info.qq=");
		params.append(Uri.encode(qq_e.getText().toString()));
		// 微博
		params.append("&info.web=");
		params.append(Uri.encode(microblog_e.getText().toString()));
		// 说明
		params.append("&info.des=");
		params.append(Uri.encode(explain_e.getText().toString()));
		return params;
	}

	@SuppressWarnings("deprecation")
	protected ProgressDialog onCreateDialogByResId(int messageId) {
		// Indeterminate, cancelable spinner with the message from the given string resource; the
		// caller must show it.
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getText(messageId));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		return pd;
	}

	private void getSDcardImage() {

		CharSequence[] items = { getString(R.string.camera),
				getString(R.string.gallery) };
		new AlertDialog.Builder(this).setTitle(R.string.uppic)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera and item 1 the gallery, matching the order of
						// items.
						if (which == 0) {
							// 方式一
							// 加载相机的Intent
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// 设置拍摄的照片保存在SD卡路径下
							// 拍出来照片保存后更新到相册中
							// content://media/external/images/media/
							// 作为临时存储的照片
							// 首先要插入系统相册数据库后返回一个新的地址的URI
							ContentValues values = new ContentValues(3);
							values.put(MediaStore.Images.Media.DISPLAY_NAME,
									"testing");
							values.put(MediaStore.Images.Media.DESCRIPTION,
									"this is description");
							values.put(MediaStore.MediaColumns.MIME_TYPE,
									"image/jpeg");
							// A MediaStore row is inserted first so the camera has a content URI
							// to write into; imageFilePath keeps that URI for the crop step, or
							// for deleting the row if capture is cancelled.
							imageFilePath = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageFilePath);

							startActivityForResult(intent,
									MEDIA_CAMERA_REQUEST_CODE);
						} else if (which == 1) {
							Intent getImageFromGalleryIntent = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(getImageFromGalleryIntent,
									MEDIA_IMAGE_REQUEST_CODE);
						}
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Chains the results: camera or gallery results start the crop activity, and only the crop
		// result updates the avatar and bmpImg.
		if (requestCode == MEDIA_CROP_REQUEST_CODE) {

			if (data != null) {
				// 放弃裁剪时data为空，必须做非空判断
				Bitmap bmp = data.getParcelableExtra("data");
				image_head.setImageBitmap(bmp);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality of 100 has no effect; the bytes are
				// Base64-encoded into bmpImg for the next save.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				// Base64编码图片
				bmpImg = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);

			}
		} else if (requestCode == MEDIA_IMAGE_REQUEST_CODE) {
			// Only a result that carries data leads to cropping of the picked image URI.
			if (data != null) {
				Uri imageUri = data.getData();
				Intent mainIntent = getCropImageIntent(imageUri);
				startActivityForResult(mainIntent, MEDIA_CROP_REQUEST_CODE);
			}
		} else if (requestCode == MEDIA_CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
			// Camera results use the stored imageFilePath because the photo was written to that
			// URI rather than returned in data.
			Intent mainIntent = getCropImageIntent(imageFilePath);
			startActivityForResult(mainIntent, MEDIA_CROP_REQUEST_CODE);
		} else if (requestCode == MEDIA_CAMERA_REQUEST_CODE && imageFilePath != null) {
			// 取消拍照: 删除为照片插入的空条目
			getContentResolver().delete(imageFilePath, null, null);
		}

	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// Requests a square 1:1 crop scaled to 300x300, with the bitmap returned inline in the
		// "data" extra that onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setData(photoUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed by returning true and is replaced by a confirmation dialog; only the
		// positive button finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.quit))
					.setMessage(getString(R.string.isQuit))
					.setPositiveButton(getString(R.string.yes), new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// 点击确定按钮后，关闭本界面
							finish();
						}
					}).setNeutralButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each text field hides its hint while focused and restores its hint resource when focus
		// leaves.
		switch (v.getId()) {
		case R.id.userName_e:
			if (hasFocus) {
				userName_e.setHint("");
			} else {
				userName_e.setHint(R.string.hint_userName_e);
			}
			break;
		case R.id.userUnit_e:
			if (hasFocus) {
				userUnit_e.setHint("");
			} else {
				userUnit_e.setHint(R.string.hint_userUnit_e);
			}
			break;
		case R.id.phone_e:
			if (hasFocus) {
				phone_e.setHint("");
			} else {
				phone_e.setHint(R.string.hint_phone_e);
			}
			break;
		case R.id.email_e:
			if (hasFocus) {
				email_e.setHint("");
			} else {
				email_e.setHint(R.string.hint_email_e);
			}
			break;
		case R.id.address_e:
			if (hasFocus) {
				address_e.setHint("");
			} else {
				address_e.setHint(R.string.hint_address_e);
			}
			break;
		case R.id.zipCode_e:
			if (hasFocus) {
				zipCode_e.setHint("");
			} else {
				zipCode_e.setHint(R.string.hint_zipCode_e);
			}
			break;
		case R.id.qq_e:
			if (hasFocus) {
				qq_e.setHint("");
			} else {
				qq_e.setHint(R.string.hint_qq_e);
			}
			break;
		case R.id.microblog_e:
			if (hasFocus) {
				microblog_e.setHint("");
			} else {
				microblog_e.setHint(R.string.hint_microblog_e);
			}
			break;
		case R.id.explain_e:
			if (hasFocus) {
				explain_e.setHint("");
			} else {
				explain_e.setHint(R.string.hint_explain_e);
			}
			break;
		default:
			break;
		}

	}

}
