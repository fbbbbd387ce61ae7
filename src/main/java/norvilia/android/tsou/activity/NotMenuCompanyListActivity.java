/*
 * Shows the company list of a home channel that has no bottom menu, 36 items per page with load
 * more. The entry page * Constants.PAGECOUNT + num of MainHomeActivity.channelBean gives the
 * title, while the entry count gives the channel id for the Company_List url. ImageListTask
 * appends dataPage, parses the reply into CompanyImageBean items and posts a result code to
 * mHandler, which fills the adapter, marks the end of data or takes the page counter back. The
 * loading dialog is opened in onCreate and onLoadMore and closed by each handled result.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.ImageCompanyAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.CompanyImageBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Constants;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

/**
 * 该类是无底部菜单栏对应页面显示列表
 */

public class NotMenuCompanyListActivity extends Activity implements XListView.IXListViewListener {
    Context context;
    XListView listView;
    List<CompanyImageBean> companyImageBeanList;
    public ImageCompanyAdapter adapter;
    public static final int IMAGE_DATA_END = 1001;
    public static final int DATA_END = 1002;
    public static final int DATA_FAIL = 1003;
    public boolean ifFinish = false;
    public int dataPage = 1;
    String url;
    int page, num;
    private TextView txtTextView;
    private ImageView titBackImg;
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_menu_image_list);
        context = this;
        // Opened before the first load; mHandler closes it when a result or failure arrives.
        Utils.onCreateDialog(this);
        Intent intent = getIntent();
        page = intent.getExtras().getInt("page");
        num = intent.getExtras().getInt("num");
        count = intent.getExtras().getInt("count");
        init();
        setListData(count);
    }

    public void setListData(int count) {
        // The url is built before the connection check, so onLoadMore has it even when the first
        // load fails.
        url = "Company_List?id=" + MainHomeActivity.channelBean.get(count).getChid() + "&size=36&page=";
        if (Utils.isConnect(context)) {
            // The adapter's list is static, so rows from an earlier list are cleared before
            // loading.
            if (ImageCompanyAdapter.datalist != null) {
                ImageCompanyAdapter.datalist.clear();
            }
            TaskManager.getInstance().submit(new ImageListTask(Task.TASK_PRIORITY_HEIGHT, url));
        } else {
            // Offline case traced: DATA_FAIL lowers dataPage from 1 to 0 and closes the dialog,
            // and the next onLoadMore raises it back to 1, so the first page is asked for again.
            mHandler.sendEmptyMessage(DATA_FAIL);
        }
    }

    private void init() {
        // The title uses a different index from the data, which comes from count in setListData.
        AdvDataShare.title = MainHomeActivity.channelBean.get(page * Constants.PAGECOUNT + num).getTitle();
        txtTextView = (TextView) findViewById(R.id.top_title_tv);
        txtTextView.setText(AdvDataShare.title);
        titBackImg = (ImageView) findViewById(R.id.title_back_img);
        titBackImg.setVisibility(View.VISIBLE);
        titBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (XListView) findViewById(R.id.xListView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setDividerHeight(0);
        // The adapter gets the window manager along with the activity.
        adapter = new ImageCompanyAdapter(this, getWindowManager());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (Utils.isConnect(context)) {
            if (!ifFinish) {
                Utils.onCreateDialog(this);
                // Raised before the task is queued; DATA_FAIL lowers it again when the page could
                // not be loaded.
                dataPage++;
                TaskManager.getInstance().submit(new ImageListTask(Task.TASK_PRIORITY_HEIGHT, url));
            }
        } else {
            Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    class ImageListTask extends Task {
        String url;

        public ImageListTask(int priority, String url) {
            super(priority);
            this.url = url;
        }

        @Override
        protected void doTask() {
            try {
                // dataPage is read when the task runs, giving e.g. "...&size=36&page=2" on the
                // second page.
                String newsListString = Protocol.getJsonData(url + dataPage);
                // null when the server could not be reached or did not answer
                if (newsListString == null) {
                    mHandler.sendEmptyMessage(DATA_FAIL);
                    return;
                }
                // An empty reply or "[]" means there are no more companies, so DATA_END is sent.
                if (!newsListString.isEmpty() && !newsListString.equals("[]")) {
                    Type listType = new TypeToken<ArrayList<CompanyImageBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    if (companyImageBeanList != null) {
                        companyImageBeanList.clear();
                    }
                    // Gson needs the TypeToken to keep the element type of the generic list.
                    companyImageBeanList = gson.fromJson(newsListString, listType);
                    mHandler.sendEmptyMessage(IMAGE_DATA_END);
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

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IMAGE_DATA_END:
                    // The same adapter is set on the list again for each page received.
                    adapter.notifyDataSetChanged();
                    adapter.setList(companyImageBeanList);
                    listView.setAdapter(adapter);
                    Utils.onfinishDialog();
                    break;
                case DATA_END:
                    // Marks the end of data so onLoadMore stops requesting pages.
                    ifFinish = true;
                    Toast.makeText(NotMenuCompanyListActivity.this, R.string.not_data,
                            Toast.LENGTH_SHORT).show();
                    Utils.onfinishDialog();
                    break;
                case DATA_FAIL:
                    // the page was not loaded: the next load more asks for it again
                    dataPage--;
                    Toast.makeText(NotMenuCompanyListActivity.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
                    Utils.onfinishDialog();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Empties the adapter's static list so it does not carry over to the next instance.
        ImageCompanyAdapter.datalist.clear();
        super.onDestroy();
    }
}
