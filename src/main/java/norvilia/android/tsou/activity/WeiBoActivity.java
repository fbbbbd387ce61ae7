/*
 * Shows a web page in a WebView whose source depends on AdvDataShare.contentSign. In "txt" mode
 * the intent's page and num pick the article title and Protocol.weibo is loaded; in
 * "advertisement" mode the intent's position picks an ad whose id builds the page URL. onCreate
 * reads the extras, init sets the title and the WebView settings, and onLoadData starts NetUsedit,
 * whose onPostExecute loads the URL and closes the loading dialog.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.tuils.Constants;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

public class WeiBoActivity extends Activity {
	/** TextView 对象,顶部的textView */
	private TextView txtTextView;
	private ImageView titBackImg;
	WebView weibo_wv;
	Context context;
	// 当前页和当前位置和当前个数
	int page, num, count;
	// 广告页面位置
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weibo_xml);
		context = this;
		Intent intent = this.getIntent();
		// 判断是否是普通文章还是广告
		if (AdvDataShare.contentSign.equals("txt")) {
			// Extras are read only for the matching mode; any other contentSign leaves page, num,
			// count and position at 0, leaves the title unchanged and loads no page.
			page = intent.getExtras().getInt("page");
			num = intent.getExtras().getInt("num");
			count = intent.getExtras().getInt("count");
		} else if (AdvDataShare.contentSign.equals("advertisement")) {
			position = intent.getExtras().getInt("position");
		}
		init();
	}

	private void init() {
		// The loading dialog opened here is closed either in onLoadData when offline or in
		// onPostExecute after loading starts.
		Utils.onCreateDialog(this);
		if (AdvDataShare.contentSign.equals("txt")) {
			// The index into the shared channel list is page * PAGECOUNT + num; with a page size
			// of 10, page 2 and num 3 give entry 23.
			AdvDataShare.title = MainHomeActivity.channelBean.get(page * Constants.PAGECOUNT
					+ num).getTitle();
		} else if (AdvDataShare.contentSign.equals("advertisement"))
			AdvDataShare.title = "广告";
		txtTextView = (TextView) this.findViewById(R.id.top_title_tv);
		txtTextView.setText(AdvDataShare.title);
		// 返回到主界面
		titBackImg = (ImageView) findViewById(R.id.title_back_img);
		titBackImg.setVisibility(View.VISIBLE);
		titBackImg.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) { 
				finish();

			}
		});
		weibo_wv = (WebView) findViewById(R.id.weibo_wv);
		weibo_wv.setBackgroundColor(Color.TRANSPARENT); // 背景透明
		WebSettings webSettings = weibo_wv.getSettings();
		// 支持javaScript
		webSettings.setJavaScriptEnabled(true);
		// 不保存密码
		webSettings.setSavePassword(false);
		// 本地文件可访问
		webSettings.setAllowFileAccess(true);
		// webView内的缩放工具
		webSettings.setBuiltInZoomControls(false);
		onLoadData();
	}

	private void onLoadData() {
		if (Utils.isConnect(context)) {
			weibo_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			weibo_wv.getSettings().setJavaScriptEnabled(true);
			new NetUsedit().execute();
		} else {
			Utils.onfinishDialog();
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public class NetUsedit extends AsyncTask<Void, Void, Void> {
 
		@Override
		protected Void doInBackground(Void... params) {
			// No background work is done; the task only defers loading to onPostExecute, which
			// runs on the main thread as WebView requires.
			return null;
		}

		// WebView methods are called on the main thread only.
		@Override
		protected void onPostExecute(Void result) { 
			if (AdvDataShare.contentSign.equals("txt"))
				weibo_wv.loadUrl(Protocol.weibo);
			else if (AdvDataShare.contentSign.equals("advertisement")) {
				weibo_wv.loadUrl("http://appserver.example/MobiSoft/Adv_Page?id="
						+ MainHomeActivity.advertisingBean.get(position).getId());
			}
			// Loading the URL in the same view and returning true keeps followed links and
			// redirects inside this WebView instead of handing them to another app.
			weibo_wv.setWebViewClient(new WebViewClient() {
				// 对网络转向的控制
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			Utils.onfinishDialog();
		}
	}

}
