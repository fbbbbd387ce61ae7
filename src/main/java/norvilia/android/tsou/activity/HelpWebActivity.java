/*
 * Shows a help page in a WebView under the title held in AdvDataShare.title. When the device is
 * online, NetUse loads the page for AdvDataShare.id; offline, only a toast appears. The return
 * button swaps the current tab back to MainSettingActivity through TabManager instead of
 * finishing.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.mainTabManage.TabManager;
import norvilia.android.tsou.tuils.Utils;

public class HelpWebActivity extends Activity implements View.OnClickListener{

	private TextView title;
	private Button btnReback;
	
	private WebView webView;
	
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_web);
		
		context=this;
		
		initView();
		
		if (Utils.isConnect(context)) {
			new NetUse().execute();
		} else {
			Toast.makeText(context, R.string.waiting_no_net,
					Toast.LENGTH_SHORT).show();
		}
	}
	private void initView() {
		title=(TextView)findViewById(R.id.help_web_title);
		title.setText(AdvDataShare.title);
		btnReback=(Button)findViewById(R.id.btn_return);
		btnReback.setOnClickListener(this);
		webView=(WebView)findViewById(R.id.help_web);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			// Replaces the spec of the current tab with one for MainSettingActivity and starts it
			// at the same position.
			TabManager tm = TabManager.instance();
			tm.setTabSpac(tm.getCurPosition(),
					tm.getTabSpac("activity", MainSettingActivity.class));
			tm.startTabActivity(tm.getCurPosition());
			break;
		default:
			break;
		}
	}
	public class NetUse extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// No background work is done; the task only defers loading to onPostExecute.
			return null;
		}

		// WebView methods are called on the main thread only.
		@Override
		protected void onPostExecute(Void result) {
			webView.loadUrl("http://appserver.example/app/Help_Page?id="+AdvDataShare.id);
			webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
				}

			});
		}
	}

	
}
