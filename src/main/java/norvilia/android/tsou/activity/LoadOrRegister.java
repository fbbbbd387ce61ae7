/*
 * Runs a screen holding a login panel and a registration panel in one layout and swaps between
 * them by toggling their visibility. Each form's button validates its fields, builds a URL-encoded
 * query string into a field, then starts an AsyncTask whose doInBackground writes a result code
 * into a field that onPostExecute reads on the UI thread. A positive login code is taken as the
 * user id: it is stored in MyPreference and AdvDataShare, and AdvDataShare.TAG then decides which
 * tab to open or whether to close the screen. A successful registration switches back to the login
 * panel with the new name filled in.
 */
package norvilia.android.tsou.activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.UserInfor;
import norvilia.android.tsou.mainTabManage.TabManager;
import norvilia.android.tsou.tuils.Utils;
import norvilia.android.tsou.util.MyPreference;
import norvilia.android.tsou.util.UtlJson;

import welrono.protocol.Protocol;

/**
 * Also serves as the focus listener for all seven edit fields, so their hints disappear while each
 * field is being typed into.
 */
public class LoadOrRegister extends Activity implements View.OnFocusChangeListener {

	private LinearLayout userLoadxml, registerxml;
	private TextView userLoadTitle, userNameView, passWordView, tilte,
			userName1, userEmail1, passWord1, passWordAgain1, phoneNum1;
	private EditText userNameEdit, passWordEdit, userNameReg, userEmail,
			passWordReg, passWordAgain, phoneNum;
	private Button btnRegister, btnRegisterReg, btnLogin, btnLoginReg;
	private CheckBox savePassWord;
	private Context context;
	/**
	 * Written by the tasks' doInBackground on a worker thread and read afterwards in their
	 * onPostExecute.
	 */
	private int errCode, loginCode;
	/**
	 * Built by the click handlers before the matching task is started; the tasks only read them.
	 */
	private StringBuilder sBuilderRegister, sBuilder;
	private UserInfor uInfor;
	/**
	 * Captured on each login click and read again after login succeeds, to be saved.
	 */
	private String userName = "";
	private String passWord = "";
	private Boolean isCheck = false;
	private MyPreference mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadorregister);
		context = this;
		mPreference = new MyPreference(this);
		// Each init call must run before its SetOnClick call, because the listeners are attached
		// to views those init methods look up; loadInit also needs mPreference for the cached
		// values.
		loadInit();
		loadSetOnClick();
		registerInit();
		registerSetOnClick();
	}

	private void loadInit() {
		userLoadxml = (LinearLayout) findViewById(R.id.userLoadxml);
		registerxml = (LinearLayout) findViewById(R.id.registerxml);
		// 登录界面内容
		userLoadTitle = (TextView) findViewById(R.id.userload_title);
		userLoadTitle.setText(R.string.login);

		btnRegister = (Button) findViewById(R.id.userload_register);
		btnRegister.setText(R.string.register);

		userNameView = (TextView) findViewById(R.id.load_userName);
		userNameView.setText(R.string.userName);

		passWordView = (TextView) findViewById(R.id.load_userPw);
		passWordView.setText(R.string.passWord);

		userNameEdit = (EditText) findViewById(R.id.load_userName_edit);
		userNameEdit.setHint(R.string.hintUserName);
		userNameEdit.setOnFocusChangeListener(this);

		passWordEdit = (EditText) findViewById(R.id.load_userPw_edit);
		passWordEdit.setHint(R.string.hintPassword);
		passWordEdit.setOnFocusChangeListener(this);

		btnLogin = (Button) findViewById(R.id.userload_login);
		btnLogin.setText(R.string.login);
		// 取出缓存内容
		if (mPreference.userName != null) {
			userNameEdit.setText(mPreference.userName);
		}
		if (mPreference.passWord != null) {
			passWordEdit.setText(mPreference.passWord);
		}
		savePassWord = (CheckBox) findViewById(R.id.auto_save_password);
		savePassWord.setText(R.string.rememberPassword);
		// Starts checked on every creation, so a successful login saves the password unless the
		// user unticks it.
		savePassWord.setChecked(true);
	}

	private void registerInit() {
		// 注册界面内容
		btnLoginReg = (Button) findViewById(R.id.register_userLoad);
		btnLoginReg.setText(R.string.login);

		btnRegisterReg = (Button) findViewById(R.id.register_btn);
		btnRegisterReg.setText(R.string.register);

		tilte = (TextView) findViewById(R.id.register_title);
		tilte.setText(R.string.register);

		userName1 = (TextView) findViewById(R.id.register_userName);
		userName1.setText(R.string.userName);

		userEmail1 = (TextView) findViewById(R.id.register_email);
		userEmail1.setText(R.string.email);

		passWord1 = (TextView) findViewById(R.id.register_pw);
		passWord1.setText(R.string.passWord);

		passWordAgain1 = (TextView) findViewById(R.id.register_pwAgain);
		passWordAgain1.setText(R.string.AgainPw);

		phoneNum1 = (TextView) findViewById(R.id.register_phoneNum);
		phoneNum1.setText(R.string.PhoneNum);

		userNameReg = (EditText) findViewById(R.id.register_userName_edit);
		userNameReg.setOnFocusChangeListener(this);
		userNameReg.setHint(R.string.hintUserName);

		userEmail = (EditText) findViewById(R.id.register_userEmail_edit);
		userEmail.setOnFocusChangeListener(this);
		userEmail.setHint(R.string.hintemail);

		passWordReg = (EditText) findViewById(R.id.register_pw_edit);
		passWordReg.setOnFocusChangeListener(this);
		passWordReg.setHint(R.string.hintPassword);

		passWordAgain = (EditText) findViewById(R.id.register_pwAgain_edit);
		passWordAgain.setOnFocusChangeListener(this);
		passWordAgain.setHint(R.string.hintpwagain);

		phoneNum = (EditText) findViewById(R.id.register_phoneNum_edit);
		phoneNum.setOnFocusChangeListener(this);
		phoneNum.setHint(R.string.hintPhoneNum);

	}

	private void loadSetOnClick() {
		savePassWord
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// buttonView.isChecked() holds the same value as the isChecked argument
						// here.
						if (buttonView.isChecked()) {
							isCheck = true;
							System.out.println("IsCheck  "
									+ String.valueOf(isCheck));
						} else {
							isCheck = false;
							System.out.println("IsCheck  "
									+ String.valueOf(isCheck));
						}

					}
				});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				userName = userNameEdit.getText().toString();
				passWord = passWordEdit.getText().toString();
				// The query is built before validation; URLEncoder turns a space into '+', so user
				// "a b" with password "x&y" gives "?username=a+b&password=x%26y".
				sBuilder = new StringBuilder();
				sBuilder.append("?username=");
				sBuilder.append(encodeParam(userName));
				sBuilder.append("&password=");
				sBuilder.append(encodeParam(passWord));

				// Only the first empty field gets an error, and the task starts only when both
				// fields are non-empty.
				if (userName.equals("")) {
					userNameEdit.setError(context
							.getString(R.string.promptUsername));
				} else if (passWord.equals("")) {
					passWordEdit.setError(context
							.getString(R.string.promptPassword));
				} else {
					new NetUseLoad().execute();
				}

			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userLoadxml.setVisibility(View.GONE);
				registerxml.setVisibility(View.VISIBLE);
			}
		});

	}

	private void registerSetOnClick() {
		btnRegisterReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs first; if the fields pass but there is no network, only a toast
				// is shown and no task starts.
				if (checkInformation()) {
					
					if(Utils.isConnect(context))
					{
						// The field names use the "obj." prefix; NetUse appends one more fixed
						// parameter after these four.
						sBuilderRegister = new StringBuilder();
						sBuilderRegister.append("?obj.username=");
						sBuilderRegister.append(encodeParam(uInfor.getName()));
						sBuilderRegister.append("&obj.password=");
						sBuilderRegister.append(encodeParam(uInfor.getPw()));
						sBuilderRegister.append("&obj.tel=");
						sBuilderRegister.append(encodeParam(uInfor.getPhone()));
						sBuilderRegister.append("&obj.email=");
						sBuilderRegister.append(encodeParam(uInfor.getEmail()));
						new NetUse().execute();
						
					}else
					{
						Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		btnLoginReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userLoadxml.setVisibility(View.VISIBLE);
				registerxml.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Null becomes an empty string. UTF-8 is a charset every Java platform must support, so the
	 * checked exception is only rethrown as an unchecked one.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Replaces uInfor with a fresh object on every call, even when validation fails, so NetUse
	 * always reads the values from the last check. Checks stop at the first failure; the phone
	 * number is never checked and may be empty. Passwords "abc" and "abd" fail the last check.
	 */
	private boolean checkInformation() {
		boolean t = true;
		uInfor = new UserInfor();
		uInfor.setName(userNameReg.getText().toString());
		uInfor.setEmail(userEmail.getText().toString());
		uInfor.setPw(passWordReg.getText().toString());
		uInfor.setPwAgain(passWordAgain.getText().toString());
		uInfor.setPhone(phoneNum.getText().toString());
		if (uInfor.getName().equals("")) {
			userNameReg.setError(getString(R.string.promptUsername));
			t = false;
		} else if (uInfor.getEmail().equals("")) {
			userEmail.setError(getString(R.string.promptemail));
			t = false;
		} else if (uInfor.getPw().equals("")) {
			passWordReg.setError(getString(R.string.promptPassword));
			t = false;
		} else if (uInfor.getPwAgain().equals("")) {
			passWordAgain.setError(getString(R.string.promptAgainPw));
			t = false;
		} else if (!uInfor.getPwAgain().equals(uInfor.getPw())) {
			passWordAgain.setError(getString(R.string.promptPwDiffer));
			t = false;
		}
		return t;

	}

	/**
	 * Sends the registration query and reports the outcome using the integer code returned by
	 * UtlJson.getRegister.
	 */
	public class NetUse extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			// 向服务器提交注册数据
			errCode = UtlJson
					.getRegister("http://appserver.example/service/User_Reg"
							+ String.valueOf(sBuilderRegister) + "&obj.cid=3");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A code of -1 is reported as an existing user and any other value of zero or below as
			// a failed registration; only positive codes count as success.
			if (errCode <= 0) {
				if (errCode == -1) {
					Toast.makeText(LoadOrRegister.this, "该用户已存在！！", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(LoadOrRegister.this, "注册失败！", Toast.LENGTH_SHORT)
							.show();
				}

			} else if (errCode > 0) {

				Toast.makeText(LoadOrRegister.this, "注册成功！", Toast.LENGTH_SHORT)
						.show();
				// After success the login panel is shown with the registered name, and the
				// password is copied over only while "remember password" is checked.
				userLoadxml.setVisibility(View.VISIBLE);
				registerxml.setVisibility(View.GONE);
				userNameEdit.setText(uInfor.getName());
				if (savePassWord.isChecked()) {
					passWordEdit.setText(uInfor.getPw());
				}

			} else {
				if (errCode == -1) {

					Toast.makeText(LoadOrRegister.this, "帐号已存在或资料不完整！",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Sends the login query through Protocol and turns the reply into loginCode, with -2 for a
	 * null reply.
	 */
	public class NetUseLoad extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The endpoint name is joined directly to the query, e.g.
				// "User_Log?username=a&password=b".
				String returns = Protocol.getJsonData("User_Log"
						+ String.valueOf(sBuilder));

				// 连不上服务器时没有返回，不沿用上次的结果
				loginCode = returns == null ? -2 : Integer.parseInt(returns);
			} catch (HttpHostConnectException e) {
				// When either connection exception is caught, loginCode is not assigned in this
				// run.
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 处理登录结果，按需记住密码
			if (loginCode == -2) {
				Toast.makeText(LoadOrRegister.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
			} else if (loginCode == 0) {
				Toast.makeText(LoadOrRegister.this, R.string.promptLoginState, Toast.LENGTH_SHORT).show();
			} else if (loginCode == -1) {
				passWordEdit.setError(getString(R.string.promptPwState));
			} else {

				System.out.println("username " + userName
						+ "userId  " + String.valueOf(loginCode));
				mPreference.editor.putString("userName", userName);
				if (savePassWord.isChecked()) {
					mPreference.editor.putString("passWord", passWord);
				} else {
					// With the box unticked a null password is written, so the login form is not
					// prefilled with it next time.
					mPreference.editor.putString("passWord", null);
				}
				mPreference.editor.putString("userId", String.valueOf(loginCode));

				// Set before saving, so the id is available in memory whether or not the save
				// succeeds.
				AdvDataShare.userId = String.valueOf(loginCode);
				// Navigation happens only when saveToPref reports success; otherwise the name,
				// password and id are kept in AdvDataShare's static fields and the screen stays
				// open.
				boolean isSuccess = mPreference.saveToPref();
				if (isSuccess) {
					// Hides the keyboard before another screen replaces this one.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passWordEdit.getWindowToken(),
							0);
					// TAG names the screen to go to after login: the current tab is pointed at
					// that activity and restarted, "finish" closes this screen, and any other
					// value leaves it open.
					if (AdvDataShare.TAG.equals("MainCollectionActivity")) {
						AdvDataShare.userId = String.valueOf(loginCode);
						TabManager tm = TabManager.instance();
						tm.setTabSpac(tm.getCurPosition(), tm.getTabSpac(
								"activity", MainCollectionActivity.class));
						tm.startTabActivity(tm.getCurPosition());
					} else if (AdvDataShare.TAG
							.equals("PersonalCenterActivity")) {
						AdvDataShare.userId = String.valueOf(loginCode);
						TabManager tm = TabManager.instance();
						tm.setTabSpac(tm.getCurPosition(), tm.getTabSpac(
								"activity", PersonalCenterActivity.class));
						tm.startTabActivity(tm.getCurPosition());
					} else if (AdvDataShare.TAG.equals("finish")) {
						LoadOrRegister.this.finish();
					}
				} else {
					AdvDataShare.userId = String.valueOf(loginCode);
					AdvDataShare.userName = userName;
					AdvDataShare.passWord = passWord;
				}

			}

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each case clears the hint while its field has focus and sets a hint resource again when
		// focus leaves; the login password field restores hint_load_userPw.
		switch (v.getId()) {
		case R.id.register_userName_edit:
			if (hasFocus) {
				userNameReg.setHint("");
			} else {
				userNameReg.setHint(R.string.hintUserName);
			}

			break;
		case R.id.register_phoneNum_edit:
			if (hasFocus) {
				phoneNum.setHint("");
			} else {
				phoneNum.setHint(R.string.hintPhoneNum);
			}

			break;
		case R.id.register_userEmail_edit:
			if (hasFocus) {
				userEmail.setHint("");
			} else {
				userEmail.setHint(R.string.hintemail);
			}

			break;
		case R.id.register_pw_edit:
			if (hasFocus) {
				passWordReg.setHint("");
			} else {
				passWordReg.setHint(R.string.hintPassword);
			}

			break;
		case R.id.register_pwAgain_edit:
			if (hasFocus) {
				passWordAgain.setHint("");
			} else {
				passWordAgain.setHint(R.string.hintpwagain);
			}

			break;
		case R.id.load_userName_edit:
			if (hasFocus) {
				userNameEdit.setHint("");
			} else {
				userNameEdit.setHint(R.string.hintUserName);
			}

			break;
		case R.id.load_userPw_edit:
			if (hasFocus) {
				passWordEdit.setHint("");
			} else {
				passWordEdit.setHint(R.string.hint_load_userPw);
			}
			break;

		// Any view not matched above keeps its hint unchanged.
		default:
			break;
		}

	}
}
