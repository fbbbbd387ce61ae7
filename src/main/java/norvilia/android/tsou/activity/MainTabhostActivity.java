/*
 * Hosts five tab screens in one FrameLayout under a row of radio buttons, with the TabManager
 * singleton holding one Intent spec per slot. init registers this host, the content frame and
 * specs 0 to 4, then starts slot 2; after that each checked button picks its slot through
 * setCurView. The personal and collection slots are re-pointed on every selection: to their own
 * screens when AdvDataShare.userId is non-empty, and to LoadOrRegister otherwise.
 */
package norvilia.android.tsou.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.mainTabManage.TabManager;

/**
 * 商丘首页tab 个人中心，我的订阅，首页，帖子搜索，设置
 */
public class MainTabhostActivity extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {
	private RadioButton tabhostPersonal, tabhostCollection, tabhostSearch,
			tabhostSetting, tabhostHome;// 个人中心，我的订阅，首页，帖子搜索，设置按钮
	private FrameLayout mContent;// tab布局，点击不同界面会出现不同效果
	Context context;
	/**
	 * Backgrounds by slot; the order must match the order of mBtnList, from personal to setting.
	 */
	public static int[] menu_toolbar_image_array = {
			R.drawable.bottom_personalcenter, R.drawable.bottom_collection,
			R.drawable.bottom_home, R.drawable.bottom_search,
			R.drawable.bottom_setting };

	/**
	 * Static list that init appends to; onDestroy clears it so that a later onCreate again holds
	 * five buttons, within the five-element image array.
	 */
	public static ArrayList<RadioButton> mBtnList = new ArrayList<RadioButton>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉顶部标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Comes after requestWindowFeature, which Android only accepts before the content view is
		// set.
		setContentView(R.layout.main_tabhost);
		context = this;
		init();
	}

	private void init() {
		mContent = (FrameLayout) findViewById(R.id.layout_content);
		tabhostPersonal = (RadioButton) findViewById(R.id.tabhost_personal);
		tabhostPersonal.setOnCheckedChangeListener(this);
		tabhostCollection = (RadioButton) findViewById(R.id.tabhost_collection);
		tabhostCollection.setOnCheckedChangeListener(this);
		tabhostHome = (RadioButton) findViewById(R.id.tabhost_home);
		// Checked before its listener is attached, so no callback fires here; setCurView(2) at the
		// end of init starts the home slot explicitly.
		tabhostHome.setChecked(true);
		tabhostHome.setOnCheckedChangeListener(this);
		tabhostSearch = (RadioButton) findViewById(R.id.tabhost_search);
		tabhostSearch.setOnCheckedChangeListener(this);
		tabhostSetting = (RadioButton) findViewById(R.id.tabhost_setting);
		tabhostSetting.setOnCheckedChangeListener(this);
		// 存入arrylist，让按钮出现即时效果
		mBtnList.add(tabhostPersonal);
		mBtnList.add(tabhostCollection);
		mBtnList.add(tabhostHome);
		mBtnList.add(tabhostSearch);
		mBtnList.add(tabhostSetting);
		// 将tabManger构建相应环境
		TabManager tm = TabManager.instance();
		tm.setTabHost(this);
		tm.setContent(mContent);
		// Called with 5 before specs are set at indexes 0 to 4.
		tm.initTabSpac(5);
		tm.setTabSpac(0,
				tm.new TabSpac("item1", new Intent(this,
						PersonalCenterActivity.class)));
		tm.setTabSpac(1,
				tm.new TabSpac("item1", new Intent(this,
						MainCollectionActivity.class)));
		tm.setTabSpac(2, tm.new TabSpac("item1", new Intent(this,
				MainHomeActivity.class)));
		tm.setTabSpac(3,
				tm.new TabSpac("item1", new Intent(this,
						MainSearchActivity.class)));
		tm.setTabSpac(4,
				tm.new TabSpac("item1", new Intent(this,
						MainSettingActivity.class)));
		setCurView(2);

	}

	// 点击不同按钮改变背景及不同界面
	public void setCurView(int position) {
		setBarStatus(position);
		TabManager tm = TabManager.instance();
		tm.startTabActivity(position);
	}

	// 设置底部按钮背景
	private void setBarStatus(int position) {
		// position is not used: each button gets the image at its own list index, e.g. the third
		// button gets bottom_home.
		int i = 0;
		for (RadioButton b : mBtnList) {
			b.setBackgroundResource(menu_toolbar_image_array[i]);
			i++;
		}
	}

	// 判断是否登陆
	public boolean isLogin() {
		// Any userId other than the empty string counts as logged in.
		return !AdvDataShare.userId.equals("");
	}

	// 切换tab
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TabManager tm = TabManager.instance();
		// Unchecking a button also calls this listener with false; that call is ignored, so each
		// switch starts one tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			// 个人中心
			case R.id.tabhost_personal:
				// The spec is rebuilt on each selection, so a login or logout since the last visit
				// takes effect.
				if (isLogin()) {
					AdvDataShare.TAG = "PersonalCenterActivity";
					tm.setTabSpac(
							0,
							tm.new TabSpac("item1", new Intent(this,
									PersonalCenterActivity.class)));
				} else {
					AdvDataShare.TAG = "PersonalCenterActivity";
					tm.setTabSpac(
							0,
							tm.new TabSpac("item1", new Intent(this,
									LoadOrRegister.class)));
				}
				setCurView(0);
				break;
			// 我的订阅
			case R.id.tabhost_collection:

				if (isLogin()) {
					AdvDataShare.TAG = "MainCollectionActivity";
					tm.setTabSpac(
							1,
							tm.new TabSpac("item1", new Intent(this,
									MainCollectionActivity.class)));
				} else {
					AdvDataShare.TAG = "MainCollectionActivity";
					tm.setTabSpac(
							1,
							tm.new TabSpac("item1", new Intent(this,
									LoadOrRegister.class)));
				}
				setCurView(1);
				break;
			// 首页
			case R.id.tabhost_home:
				// Home, search and setting keep the specs set in init.
				setCurView(2);
				break;
			// 搜索
			case R.id.tabhost_search:
				setCurView(3);
				break;
			// 设置
			case R.id.tabhost_setting:
				setCurView(4);
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// 清空arraylist
		mBtnList.clear();
		super.onDestroy();
	}

}
