/*
 * Lists the news of one sub-channel inside MenuActivity's pager, with a loading dialog and paging
 * by load more. The intent's count indexes MenuActivity.radioButtonBean to build a News_List url
 * of 12 items per page; NewListTask appends dataPage, parses the reply and posts a result code to
 * mHandler, which gives the page to the adapter, marks the end of data or takes the page counter
 * back. MenuActivity reloads a running instance for another tab through the static context by
 * resetting dataPage and ifFinish and calling setListData(count, true). Clicking an item stores
 * its id in AdvDataShare and opens MainMessage.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.mainTabManage.MainListViewAdapter;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

/**
 * 该类是底部新闻列表页面
 */
public class NewsListActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    XListView listView;
    public static MainListViewAdapter adapter;
    List<NewsListBean> newsListBean;

    public static final int NEWSLISTBEAN_DATA_END = 1001;
    public static final int DATA_END = 1002;
    public static final int DATA_FAIL = 1003;
    /**
     * Set once the server returns no more items; it stops onLoadMore until MenuActivity resets it.
     */
    public boolean ifFinish = false;
    /**
     * Page number appended to url by NewListTask; onCreate and MenuActivity set it back to 1.
     */
    public int dataPage = 1;
    String url;
    /**
     * Latest created instance; MenuActivity uses it to reload the list when a tab is reselected.
     */
    static NewsListActivity context;
    int count;
    /**
     * True between onStart and onStop.
     */
    static boolean newsListActivity = false;

    @Override
    protected void onStart() {
        newsListActivity = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        newsListActivity = false;
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list_xml);
        context = this;
        Intent intent = getIntent();
        this.count = intent.getExtras().getInt("count");
        init();
        dataPage = 1;
        // false: this is the first load, so there are no earlier items to clear.
        setListData(this.count, false);
    }

    public void setListData(int count, boolean whether) {
        if (Utils.isConnect(context)) {
            Utils.onCreateDialog(this);
            // true when the instance is reused for another tab: the old items are cleared and the
            // adapter refreshed before the new request.
            if (whether) {
                if (newsListBean != null) {
                    newsListBean.clear();
                    adapter.refresh(newsListBean);

                }
            }
            // The url ends in "page=" so the task can append dataPage, e.g. dataPage 3 gives
            // "...&size=12&page=3"; the field is kept for onLoadMore.
            url = "News_List?id=" + MenuActivity.radioButtonBean.get(count).getChid() + "&size=12&page=";
            TaskManager.getInstance().submit(new NewListTask(Task.TASK_PRIORITY_HEIGHT, url));
        } else {
            Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    // 当前页面销毁时，清空数据
    @Override
    protected void onDestroy() {
        // The adapter's list is static, so it is emptied here and not left for the next instance.
        if (MainListViewAdapter.datalist != null) {
            MainListViewAdapter.datalist.clear();
        }
        super.onDestroy();
    }

    private void init() {
        listView = (XListView) findViewById(R.id.xListView);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        adapter = new MainListViewAdapter(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (Utils.isConnect(context)) {
            if (!ifFinish) {
                Utils.onCreateDialog(this);
                // Raised before the task is queued; the task reads dataPage when it runs, and
                // DATA_FAIL lowers it again.
                dataPage++;
                TaskManager.getInstance().submit(new NewListTask(Task.TASK_PRIORITY_HEIGHT, url));
            }
        } else {
            Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The loading dialog opened by setListData or onLoadMore is closed on every result
                // path.
                case NEWSLISTBEAN_DATA_END:
                    // The same adapter is set on the list again for each page received.
                    adapter.notifyDataSetChanged();
                    adapter.setList(newsListBean);
                    listView.setAdapter(adapter);
                    Utils.onfinishDialog();
                    break;
                case DATA_END:
                    // Marks the end of data so onLoadMore stops requesting pages.
                    ifFinish = true;
                    Toast.makeText(NewsListActivity.this, R.string.not_data, Toast.LENGTH_SHORT)
                            .show();
                    Utils.onfinishDialog();
                    break;
                case DATA_FAIL:
                    // the page was not loaded: the next load more asks for it again
                    dataPage--;
                    Toast.makeText(NewsListActivity.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
                    Utils.onfinishDialog();
                    break;

                default:
                    break;
            }
        }
    };

    class NewListTask extends Task {
        String url;

        public NewListTask(int priority, String url) {
            super(priority);
            this.url = url;
        }

        @Override
        protected void doTask() {
            try {
                // dataPage is read when the task runs, not when it was submitted.
                String newsListString = Protocol.getJsonData(url + dataPage);
                // null when the server could not be reached or did not answer
                if (newsListString == null) {
                    mHandler.sendEmptyMessage(DATA_FAIL);
                    return;
                }
                // An empty reply or "[]" means the channel has no more items.
                if (!newsListString.isEmpty() && !newsListString.equals("[]")) {
                    Type listType = new TypeToken<ArrayList<NewsListBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    if (newsListBean != null) {
                        // The previous page's list is emptied before the field is pointed at the
                        // new one.
                        newsListBean.clear();
                    }
                    newsListBean = gson.fromJson(newsListString, listType);
                    mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
                } else {
                    mHandler.sendEmptyMessage(DATA_END);
                }
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's id is stored in shared state for MainMessage, with contentSign naming the
        // adapter it came from and the row position passed as "count".
        AdvDataShare.mesageId = adapter.getList().get(position).getChid();
        System.out.println(" messageId  " + AdvDataShare.mesageId);
        AdvDataShare.contentSign = "MainListViewAdapter";
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("mainlistName", adapter.getList().get(position).getTitle());
        bundle.putInt("count", position);
        intent.putExtras(bundle);
        intent.setClass(this, MainMessage.class);
        startActivity(intent);
    }
}
