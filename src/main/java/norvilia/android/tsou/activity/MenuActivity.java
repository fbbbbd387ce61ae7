/*
 * Shows the second-level page for a home channel: page and num from the intent pick the entry page
 * * Constants.PAGECOUNT + num of MainHomeActivity.channelBean, which gives the title and the id
 * for a Channel_List request run by RadioButtonTask on the TaskManager. The task parses the reply
 * into the static radioButtonBean and posts RADIOBUTTON_DATA_END to mHandler, which builds one
 * equal-width radio button per entry and calls setModule(0). setModule embeds the window of an
 * ImageListActivity or NewsListActivity, chosen by the entry's type, as the only page of the
 * ViewPager, and later tab clicks reuse the running child through its static context.
 * NewsListActivity reads radioButtonBean by tab index, so the list must be loaded before a child
 * starts.
 */
package norvilia.android.tsou.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.RadioButtonBean;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Constants;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

/**
 * 该类是底部菜单二级页面显示activity
 */

public class MenuActivity extends TabActivity implements View.OnClickListener {
    Context context;
    /**
     * Static so the child activities can look up their sub-channel by tab index; it is replaced as
     * a whole by RadioButtonTask.
     */
    static List<RadioButtonBean> radioButtonBean;
    private ViewPager pager;
    private RadioGroup radioGroup;
    /**
     * Each radio button gets the id baseNumber + i, so onClick can turn a clicked id back into the
     * tab index i.
     */
    public static int baseNumber = 73728;
    private TextView txtTextView;
    private ImageView titBackImg;
    Intent imageListActivity, newsListActivity;
    int page, num;
    private ArrayList<View> arrayListViews;
    public static final int RADIOBUTTON_DATA_END = 1000;
    /**
     * Id of the tab now shown. It starts at baseNumber because setModule(0) already shows the
     * first tab, so clicking that tab first does not reload it.
     */
    int againNumber = baseNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this
        // precedes super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.home_information_tabhost);
        arrayListViews = new ArrayList<View>();
        Intent intent = getIntent();
        page = intent.getExtras().getInt("page");
        num = intent.getExtras().getInt("num");
        init();
        // Worked example: if Constants.PAGECOUNT were 8, page 1 and num 2 would select channelBean
        // entry 10; init uses the same index for the title.
        String url = "Channel_List?id=" + MainHomeActivity.channelBean.get(page * Constants.PAGECOUNT + num).getChid();
        // Without a connection only a toast appears; no task is submitted, so the radio group
        // stays empty.
        if (Utils.isConnect(context)) {
            TaskManager.getInstance().submit(
                    new RadioButtonTask(Task.TASK_PRIORITY_HEIGHT, url));
        } else {
            Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        pager = (ViewPager) findViewById(R.id.viewPager1);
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
        radioGroup = (RadioGroup) findViewById(R.id.buttom_radioGroup);
    }

    /**
     * Created on the main thread, so the buttons are built on that thread when the task posts its
     * result.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WindowManager manage = getWindowManager();
            Display display = manage.getDefaultDisplay();
            int screenWidth = display.getWidth();

            switch (msg.what) {
                case RADIOBUTTON_DATA_END:
                    // Integer division splits the screen evenly and drops the remainder, e.g. 720
                    // px over 4 entries gives 180 px per button.
                    int width = screenWidth / radioButtonBean.size();
                    for (int i = 0; i < radioButtonBean.size(); i++) {
                        RadioButton radioButton = (RadioButton) LayoutInflater.from(
                                MenuActivity.this).inflate(R.layout.radiobutton_adapter, null);
                        radioButton.setText(radioButtonBean.get(i).getTitle());
                        radioButton.setWidth(width);
                        radioButton.setId(baseNumber + i);
                        radioButton.setOnClickListener(MenuActivity.this);
                        // The first button is checked to match the setModule(0) call after the
                        // loop.
                        if (i == 0) {
                            radioButton.setFocusable(true);
                            radioButton.setChecked(true);
                        }
                        radioGroup.addView(radioButton);
                    }
                    setModule(0);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Picks the child activity by the entry's type and records that type in AdvDataShare.infoTyoe;
     * a type other than "image" or "news" leaves the pager as it was.
     */
    private void setModule(int count) {
        if (radioButtonBean.size() >= count) {
            String type = radioButtonBean.get(count).getType();
            AdvDataShare.infoTyoe = type;
            if (type.equals("image")) {
                if (arrayListViews != null) {
                    // The pager holds one view at a time, so the previous child's view is dropped
                    // before the new one is added.
                    arrayListViews.clear();
                }
                // The child activity is already running, so it is reused through its static
                // context and its view goes back into the pager. Paging resets to page 1 and the
                // list reloads for the new tab.
                if (imageListActivity != null) {
                    ImageListActivity.context.dataPage = 1;
                    ImageListActivity.context.ifFinish = false;
                    ImageListActivity.context.setListData(count, true);
                    arrayListViews.add(ImageListActivity.context.getWindow().getDecorView());
                    pager.setAdapter(new myPagerView());
                } else {
                    // First use: the child is started under the local activity manager with the
                    // tab index as "count", and its decor view becomes the pager's only page.
                    imageListActivity = new Intent(this, ImageListActivity.class); 
                    Bundle bundle = new Bundle();
                    bundle.putInt("count", count);
                    bundle.putString("activityName", "MenuActivity");
                    imageListActivity.putExtras(bundle);
                    View view01 = getLocalActivityManager()
                            .startActivity("imageListActivity", imageListActivity).getDecorView();
                    arrayListViews.add(view01);
                    pager.setAdapter(new myPagerView());
                    pager.setCurrentItem(0);
                }
            } else if (type.equals("news")) {
                if (arrayListViews != null) {
                    arrayListViews.clear();
                }
                // Same reuse path as for images, but through NewsListActivity's static context.
                if (newsListActivity != null) {
                    NewsListActivity.context.dataPage = 1;
                    NewsListActivity.context.ifFinish = false;
                    NewsListActivity.context.setListData(count, true);
                    arrayListViews.add(NewsListActivity.context.getWindow().getDecorView());
                    pager.setAdapter(new myPagerView());
                } else {
                    // Unlike the image branch, no "activityName" extra is passed here.
                    newsListActivity = new Intent(this, NewsListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("count", count);
                    newsListActivity.putExtras(bundle);
                    View view01 = getLocalActivityManager()
                            .startActivity("activity", newsListActivity).getDecorView();
                    arrayListViews.add(view01);
                    pager.setAdapter(new myPagerView());
                    pager.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * Serves the views in arrayListViews directly, so each view is also its own key object and
     * isViewFromObject compares identity.
     */
    class myPagerView extends PagerAdapter {
        @Override
        public int getCount() {
            return arrayListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The superclass returns POSITION_UNCHANGED; page changes are handled by setting a
            // fresh adapter rather than by notifying this one.
            return super.getItemPosition(object);
        }

        /**
         * Removes the view at position from the pager; arrayListViews itself is changed only by
         * setModule.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(arrayListViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(arrayListViews.get(position));
            return arrayListViews.get(position);
        }
    }

    @Override
    public void onClick(View view) {
        // Finds the tab whose id matches the clicked view and stops at the first match.
        for (int i = 0; i < radioButtonBean.size(); i++) {
            if (baseNumber + i == view.getId()) {
                // A click on the tab already shown is ignored, so the list is not reloaded.
                if (againNumber != baseNumber + i) {
                    againNumber = baseNumber + i;
                    setModule(i);
                }
                break;
            }
        }
    }

    /**
     * Downloads the sub-channel list for the channel in url and hands it to mHandler.
     */
    class RadioButtonTask extends Task {
        String url;

        public RadioButtonTask(int priority, String urll) {
            super(priority);
            this.url = urll;
        }

        @Override
        protected void doTask() {
            try {
                String ChannelString = Protocol.getJsonData(url);
                // An empty reply or an empty JSON array sends no message, so no buttons are built.
                if (!ChannelString.isEmpty() && !ChannelString.equals("[]")) {
                    Type listType = new TypeToken<ArrayList<RadioButtonBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Gson needs the TypeToken to keep the element type of the generic list.
                    radioButtonBean = gson.fromJson(ChannelString, listType);
                    mHandler.sendEmptyMessage(RADIOBUTTON_DATA_END);
                }
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
        }
    }
}
