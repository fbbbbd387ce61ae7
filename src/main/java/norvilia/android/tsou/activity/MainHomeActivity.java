/*
 * Builds a home screen with a weather widget, an auto-advancing advertisement banner with
 * indicator dots, a paged grid of channels and a search box. When the device is online, onCreate
 * starts a weather load, a version check and three TaskManager jobs: an IMEI report, the ad list
 * and the channel list. Their JSON is parsed with Gson into static lists, cached, and signalled to
 * mHandler; when offline, the cached JSON comes from DataCacheManager instead. On the UI thread,
 * mHandler binds the banner and its dots (ADVERTISING_END) or embeds one ChannelActivity per page
 * in the ViewPager (CHANNEL_END). The banner is moved first by a java.util.Timer task that posts
 * positions to autoGalleryHandler, then by the self-reposting Handler loop of startTimer, which
 * cancels that timer.
 */
package norvilia.android.tsou.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.g2.thread.MyThread;
import com.g2.weather.WeatherUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.BananerItemAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.AdvertisingBean;
import norvilia.android.tsou.bean.ChannelBean;
import norvilia.android.tsou.bean.Ver_AndroidBean;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.datacache.StringCacheListener;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Constants;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;
import welrono.widget.BannerGallery;

public class MainHomeActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener,BannerGallery.MoveListener{
	private ViewPager pager;
	private TextView advertiTitle;
	private ArrayList<View> pageViews;
	private LinearLayout layout2;
	private ArrayList<ImageView> imageViews;
	private EditText search_EditText;
	private ImageView ivWeather;
	private TextView tvWeather;
	private Drawable imgWeatherDrawable;
	private String strWeather;
	/**
	 * Replaced by each parse in advertisingDatahandle and read by every banner handler, which
	 * divide by its size, so they must not run before it holds at least one ad.
	 */
	public static List<AdvertisingBean> advertisingBean;
	public static List<ChannelBean> channelBean;
	/**
	 * Serves both as the Timer period and as the delay between steps of the startTimer loop.
	 */
	public static long timeSpan = 4000;

	/** 无限轮播列表*/
	public static List<Bitmap> bitmapLest = Collections.synchronizedList(new ArrayList<Bitmap>());
    private BananerItemAdapter adapter;
    BannerGallery bannerGallery;
    LinearLayout pointLinear;
    ArrayList<HashMap<String, Object>> meumList;
    private int currPicIndex = 0;
	private Button search_button;
	String Advertising = "";
	String Channel = "";
	private MyThread myT;
	public static final int ADVERTISING_END = 1000;
	public static final int CHANNEL_END = 1001;
	/**
	 * Lets the anonymous Runnable in loadWeatherInfo pass the activity, since `this` there refers
	 * to the Runnable.
	 */
	private final MainHomeActivity instance = this;
	/**
	 * onResume sets this to false; the watcher thread then wakes the timer task and sets it back
	 * to true.
	 */
	public boolean timeFlag = true;
	LocationManager lm;
	/**
	 * Volatile because it is written on the UI thread in onDestroy and read by the watcher
	 * thread's loop.
	 */
	private volatile boolean isExit=false;
	public  ImageTimerTask timeTaks = null;
	private Timer autoGallery;
    private Thread timeThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home);
		context=this;
		// Must run before initGllery, whose offline branch calls DataCacheManager.getInstance().
		DataCacheManager.init(context);
		init();
		// Assigned before initGllery because loadWeatherInfo reads myT.weatherBean.
		myT = MyThread.getMyThread();
		initGllery();
	    autoGallery = new Timer();
	    timeTaks = new ImageTimerTask();
	    // First tick after 5000 ms, then every timeSpan (4000) ms. Each tick posts the next
	    // position from the timer thread to autoGalleryHandler, until startTimer's loop takes over.
	    autoGallery.scheduleAtFixedRate(timeTaks, 5000, timeSpan);
	    // The watcher thread polls every 2 seconds, so it stops at most about 2 seconds after
	    // isExit is set.
	    timeThread = new Thread(){
	        public void run(){
	        	while(!isExit){
	         	      try {
	                       Thread.sleep(2000);
	               } catch (InterruptedException e) {
	                       e.printStackTrace();
	               }
   	        	  // notifyAll requires the monitor of timeTaks, and this is the same lock that
   	        	  // ImageTimerTask.run waits on.
   	        	  synchronized(timeTaks){
		         	if(!timeFlag)
		         	{
		         		// 唤醒等待中的轮播任务
		         		timeTaks.timeCondition = true;
		         		timeTaks.notifyAll();
	   	        	}  
		        }
			// Reset after every check, so only a later onResume triggers another wake-up.
			timeFlag = true;
	        	}
	        }
	    };
	    timeThread.start();
	}

	/**
	 * Does nothing if weatherBean is null. If the stored temperature is empty, it refetches by the
	 * city in a string resource. Any parse failure is swallowed, and the UI is updated only
	 * through myMessageHandler what=1.
	 */
	private void loadWeatherInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (myT.weatherBean != null) {
					if (!myT.weatherBean.getTemp1().equals("")) {
						imgWeatherDrawable = WeatherUtil
								.getWeatherImgId(myT.weatherBean.getWeather(),
										instance);
						strWeather = myT.weatherBean.getTemp1();
						myMessageHandler.sendEmptyMessage(1);
					}else{
						myT.weatherBean =WeatherUtil.getWeatherJosn(getString(R.string.norvilia_tianqi));
						try {
							if (myT.weatherBean.getTemp1()!=null && !myT.weatherBean.getTemp1().equals("")) {
								imgWeatherDrawable = WeatherUtil
										.getWeatherImgId(myT.weatherBean.getWeather(),
												instance);
								strWeather = myT.weatherBean.getTemp1();
								myMessageHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread so the weather views can be touched; it handles only what=1, with
	 * the drawable and text prepared by the loader thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler myMessageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ivWeather.setBackgroundDrawable(imgWeatherDrawable);
				tvWeather.setText(strWeather+"\n"+myT.weatherBean.getCityName());
				break;
			}
			super.handleMessage(msg);
		};
	};
	private void init() {
		advertiTitle = (TextView) findViewById(R.id.advertiTitle);
		search_EditText = (EditText) findViewById(R.id.search_EditText);
		pager = (ViewPager) findViewById(R.id.vp_contains);
		layout2 = (LinearLayout) findViewById(R.id.iv_image);
		ivWeather = (ImageView) findViewById(R.id.main_weather_img);
		tvWeather = (TextView) findViewById(R.id.main_weather_text);
		search_button = (Button) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);

		// 画廊
		bannerGallery = (BannerGallery) findViewById(R.id.image_wall_gallery);
		// 设置画廊样式
		bannerGallery.setSpacing(0);
		// Called before any adapter is set; the real selection is driven later by the banner
		// handlers.
		bannerGallery.setSelection(1);
		bannerGallery.setOnItemClickListener(this);
		bannerGallery.setMoveListener(this);

	}

	/**
	 * Requires channelBean to be set. Pages are a ceiling division: with a page size of 8, 10
	 * channels give 2 pages, the last holding 10 % 8 = 2; 16 channels give 2 full pages of 8; 0
	 * channels give no pages.
	 */
	void Init() {
		int TotalPage = 0;
		int count = channelBean.size();
		int pagecount = Constants.PAGECOUNT;
		if (count % pagecount == 0) {
			TotalPage = count / pagecount;
		} else {
			TotalPage = count / pagecount + 1;
		}

		// 将要分页显示的View装入数组中
		pageViews = new ArrayList<View>();
		for (int i = 0; i < TotalPage; i++) {
			Intent intent = new Intent(this, ChannelActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("TotalPage", TotalPage);
			bundle.putInt("page", i);
			if (i == TotalPage - 1) {
				bundle.putInt("pagecount", count % pagecount == 0 ? pagecount
						: count % pagecount);
			} else {
				bundle.putInt("pagecount", pagecount);
			}
			intent.putExtras(bundle);
			// Each page is a ChannelActivity started in this ActivityGroup under id "activity"+i,
			// and its decor view becomes the pager page.
			View view01 = getLocalActivityManager()
					.startActivity("activity" + i, intent).getDecorView();
			pageViews.add(view01);
		}

	}

	// 下面的横向圆点
	void Init_Point() {

		// Adds one dot per channel page to layout2, with the first one highlighted to match page
		// 0.
		imageViews = new ArrayList<ImageView>();

		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(4, 4));
			imageView.setBackgroundResource(R.drawable.bt_roll);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;

			layout2.addView(imageView, layoutParams);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.bt_roll2);
			}
			imageViews.add(imageView);
		}

	}

	private Context context;

	/**
	 * Highlights the dot at index and resets all others; it is called from onPageSelected.
	 */
	public void draw_Point(int index) {
		for (int i = 0; i < imageViews.size(); i++) {
			if (index == i) {
				imageViews.get(i).setBackgroundResource(R.drawable.bt_roll2);
			} else {
				imageViews.get(i).setBackgroundResource(R.drawable.bt_roll);
			}
		}

	}

	/**
	 * Pages are the prebuilt views in pageViews. instantiateItem returns the view itself as the
	 * key, so isViewFromObject is an identity check.
	 */
	class myPagerView extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:			
			// The search text and the source tag are handed over through static AdvDataShare
			// fields, not intent extras.
			AdvDataShare.contentSign = "MainSearchActivity";
			AdvDataShare.grabbleStr = search_EditText.getText().toString();
			Intent intentnews = new Intent(MainHomeActivity.this, NotMenuNewsListActivity.class);//新闻搜索
			startActivity(intentnews);
			break;
		}

	}

	private void initGllery() {
		// The channel task is submitted with a higher priority than the IMEI and ad tasks.
		if (Utils.isConnect(context)) {
			loadWeatherInfo(); // 加载天气信息控件
			UpdateSoftware softv=new UpdateSoftware();
			softv.execute();	
			ImeITask imeiTask = new ImeITask(Task.TASK_PRIORITY_NORMAL);
			TaskManager.getInstance().submit(imeiTask);
			AdvertisingTask AdvertisingTask = new AdvertisingTask(
					Task.TASK_PRIORITY_NORMAL);
			TaskManager.getInstance().submit(AdvertisingTask);

			ChannelTask channelTask = new ChannelTask(Task.TASK_PRIORITY_HEIGHT);
			TaskManager.getInstance().submit(channelTask);
		} else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
			// The cached strings are kept in Advertising and Channel, which the network tasks
			// later compare against their responses.
			DataCacheManager.getInstance().getCacheString(
					DataCacheManager.ADVERTISING_DATA,
					new StringCacheListener() {

						@Override
						public void onFinish(String string) {
							Advertising = string;
							advertisingDatahandle(string,false);
						}
					});
			DataCacheManager.getInstance().getCacheString(
					DataCacheManager.CHANNEL_DATA, new StringCacheListener() {

						@Override
						public void onFinish(String string) {
							Channel = string;
							channelDatahandle(string,false);
						}
					});
		}
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the ad at currPicIndex by moving its dot, the gallery selection and the title
			// together.
			case 0:
				changePointView(currPicIndex);
				bannerGallery.setSelection(currPicIndex);
				advertiTitle.setText(advertisingBean.get(currPicIndex).getTitle());
				break;
			// It adds one indicator dot per ad, with the id equal to the ad index, so
			// changePointView can find a dot with getChildAt(index).
			case ADVERTISING_END:
				setBannersData();

				pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
				// 根据广告的数量来加载指示图标
				pointLinear.setBackgroundColor(Color.argb(200, 135, 135, 152));
				pointLinear.getBackground().setAlpha(100);
				for (int i = 0; i < advertisingBean.size(); i++) {
					ImageView pointView = new ImageView(MainHomeActivity.this);
					pointView.setId(i);
					if (i == 0)
						pointView.setBackgroundResource(R.drawable.bt_roll2);
					else
						pointView.setBackgroundResource(R.drawable.bt_roll);
					pointLinear.addView(pointView);
				}
				bannerGallery
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(
									AdapterView<?> arg0, 	View arg1, int arg2,
									long arg3) {
								// 点击无限轮播的图片后的行为
								try{
									if (Utils.isConnect(context)) {	
										 AdvDataShare.contentSign = "advertisement";
										 // Reduces the gallery position to an ad index: for
										 // example, position 7 with 3 ads opens ad 1.
										 int count = arg2% advertisingBean.size();
										 Intent intentnews = new Intent(context, WeiBoActivity.class);
										 intentnews.putExtra("position",count);
										 context.startActivity(intentnews);
									} else {
									Toast
											.makeText(
													context,
													R.string.waiting_no_net,
													Toast.LENGTH_SHORT)
											.show();
									}
								}catch (Exception e) {
								}
							}
						});

				break;
			// Builds the channel pages, then the dots, then the adapter, in that order, because
			// Init_Point and myPagerView both read pageViews.
			case CHANNEL_END:
				Init();
				Init_Point();
				pager.setAdapter(new myPagerView());
				pager.setCurrentItem(0);
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						draw_Point(arg0);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
				break;
			}
		}
	};

	/**
	 * Reports the device IMEI and app name to the server. A host-connect failure or timeout is
	 * printed and the task ends.
	 */
	class ImeITask extends Task {

		public ImeITask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				Protocol.getJsonData("http://appserver.example/IMEI/saveImei?imei="+Utils.getIMEI(MainHomeActivity.this)+"&soft="+Utils.getAPPname(MainHomeActivity.this)+"&id=3");
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				return;
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	class AdvertisingTask extends Task {

		public AdvertisingTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String imageJson = "";
				String api = "Adv_List?cid=3";
				imageJson = Protocol.getJsonData(api);

				// The body is reached only for a non-null response. advertisingDatahandle then
				// parses it, saves it to the cache and posts ADVERTISING_END.
				if (imageJson != null && Advertising != imageJson
						&& !imageJson.equals(null)) {
					advertisingDatahandle(imageJson,true);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				return;
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				return;
			}

		}
	}

	class ChannelTask extends Task {
		public ChannelTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {

			String channelJson = "";

			try {

				String api = "Channel_List?cid=3";

				channelJson = Protocol.getJsonData(api);

				// The same flow as the ad task: a non-null response goes to channelDatahandle,
				// which caches it and posts CHANNEL_END.
				if (channelJson != null && Channel != channelJson
						&& !channelJson.equals(null)) {
					channelDatahandle(channelJson,true);	
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				return;
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				return;
			}

		}
	}

	/** 改变柱状</br> */
	public void changePointView(int cur) {

		// 柱状图
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		// 取出之前tag值的view
		View view = pointLinear.getChildAt(positon);
		// 取出当然index的view
		View curView = pointLinear.getChildAt(cur);

		// Dots are found by child index. positon moves only when both dots exist: for example,
		// positon 2 and cur 0 reset dot 2, highlight dot 0 and store 0.
		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;

			pointView.setBackgroundResource(R.drawable.bt_roll);
			curPointView.setBackgroundResource(R.drawable.bt_roll2);
			positon = cur;
		}

	}

	@Override
	protected void onResume() {
		// Lets the watcher thread, within about 2 seconds, set timeCondition and notify a timer
		// task that may be waiting.
		timeFlag = false;
		super.onResume();
	}

	/** 改变轮询的位置*/
	private int positon = 0;
	
	/**
	 * Ignores empty strings and "[]". It is called from task threads or the cache callback, so the
	 * UI work is deferred to mHandler.
	 */
	private void advertisingDatahandle(String string,boolean isSave) {
		if (!string.isEmpty() && !string.equals("[]")) {
			Type listType = new TypeToken<ArrayList<AdvertisingBean>>() {
			}.getType();
			Gson gson = new Gson();
			
			if (advertisingBean != null) {
				// Clearing empties the previous list for any code still holding that reference,
				// before Gson returns a new list.
				advertisingBean.clear();
			}
			advertisingBean = gson.fromJson(string, listType);
	
			if(isSave)
				DataCacheManager.getInstance().saveCacheStr(
						DataCacheManager.ADVERTISING_DATA,string);

			mHandler.sendEmptyMessage(ADVERTISING_END);
		}
	}
	
	/**
	 * Mirrors advertisingDatahandle for channels: it parses, optionally caches, and then posts
	 * CHANNEL_END.
	 */
	private void channelDatahandle(String string,boolean isSave) {
		if (!string.isEmpty() && !string.equals("[]")) {
			
		Type listType = new TypeToken<ArrayList<ChannelBean>>() {
		}.getType();
		Gson gson = new Gson();
		channelBean = gson.fromJson(string, listType);
	
		if(isSave)
			DataCacheManager.getInstance().saveCacheStr(
					DataCacheManager.CHANNEL_DATA, string);
		
		mHandler.sendEmptyMessage(CHANNEL_END);
		}
	}

	/**
	 * With no ads it returns before the adapter or the loop is set up; otherwise it binds the
	 * adapter and starts the Handler loop.
	 */
	private void setBannersData() {
        if (advertisingBean == null || advertisingBean.size() <= 0) {
            return;
        }
        adapter = new BananerItemAdapter(context, advertisingBean);
        bannerGallery.setAdapter(adapter);
        startTimer();
    }

	/**
	 * Left empty; ADVERTISING_END installs the gallery's working click listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onStartMove(BannerGallery gallery) {
		 // Forwarded only once ads exist, because bannerHandler divides by advertisingBean.size().
		 if (advertisingBean != null) {
	            bannerHandler.sendEmptyMessage(START_MOVE);
	     }
	}

	@Override
	public void onStopMove(BannerGallery gallery) {
		if (advertisingBean != null) {
            bannerHandler.sendEmptyMessage(STOP_MOVE);
        }
	}

	public static final int START_MOVE = 0x02;
    public static final int STOP_MOVE = 0x03;
	
	/**
	 * STOP_MOVE advances one ad and stops the loop, e.g. index 2 of 3 goes to 0; START_MOVE
	 * restarts the loop.
	 */
	private Handler bannerHandler = new Handler() {

	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case START_MOVE:
	                startTimer();
	                break;
	            case STOP_MOVE:
	                currPicIndex = (currPicIndex + 1) % advertisingBean.size();
	                bannerGallery.setSelection(currPicIndex);
	                bannerGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	                mHandler.sendEmptyMessage(0);
	                stopTimer();
	                break;
	            case ADVERTISING_END:
	                setBannersData();
	                break;
	            }
	        };
	};
	
	 private Handler handler = null;

	    /**
	     * Calling stopTimer first leaves handler null, so every call builds a new loop handler and
	     * sends its first tick at once.
	     */
	    private void startTimer() {
	        stopTimer();
	        // This loop alone moves the banner: the timer, which moved it a second time, ends.
	        autoGallery.cancel();
	        if (handler == null) {
	            handler = new Handler() {

	                public void handleMessage(Message msg) {
	                    // Each tick advances modulo the ad count, e.g. with 3 ads 0→1→2→0, then
	                    // re-posts itself after timeSpan.
	                    currPicIndex = (currPicIndex + 1) % advertisingBean.size();
	                    bannerGallery.setSelection(currPicIndex);
	                    bannerGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	                    mHandler.sendEmptyMessage(0);
	                    // 循环
	                    sendEmptyMessageDelayed(0, timeSpan);
	                }
	            };
	            handler.sendEmptyMessage(0);
	        }
	    }

	    /**
	     * Removing pending what=0 messages ends the loop; nulling the field makes the next
	     * startTimer create a new handler.
	     */
	    private void stopTimer() {
	        if (handler != null) {
	            handler.removeMessages(0);
	        }
	        handler = null;
	    }

	@Override
	protected void onDestroy() {
		// The banner's timer, watcher thread and handler loop end with the screen.
		autoGallery.cancel();
		// Stops the watcher thread's while loop.
		isExit = true;
		stopTimer();
		super.onDestroy();
	}
	
	/**
	 * Runs on the Timer thread. It blocks while timeCondition is false, until the watcher thread
	 * sets it and calls notifyAll, then posts the next banner position.
	 */
	public class ImageTimerTask extends TimerTask{
		public volatile boolean timeCondition = true;//slid线程信号标志
		int gallerypisition=0;
		@Override
        public void run()
  	    {	
    		synchronized(this)
    		{
    			while (!timeCondition)
    			{ 
    				try
    				{
    					Thread.sleep(100);
    					// An interrupt is caught and the while loop re-checks timeCondition, so
    					// the task never proceeds while the flag is false.
    					this.wait();
    				}catch (InterruptedException e) 
    				{
    					Thread.interrupted();
    				}
    			}
    		}
    		try{
    		// Sends the selected position plus one; autoGalleryHandler wraps it into range.
    		gallerypisition = bannerGallery.getSelectedItemPosition()+1;
    		Message msg = new Message();
            Bundle date = new Bundle(); 
            date.putInt("pos", gallerypisition); 
            msg.setData(date);
            msg.what=1;
            autoGalleryHandler.sendMessage(msg) ;  //发送一个消息到消息队列
    	} catch (Exception e){
    		e.printStackTrace();
    	}
  	 }
    
	}
	/** 动态数据处理*/
		final Handler autoGalleryHandler= new Handler() {
			public 	void handleMessage(Message message) {
				super.handleMessage(message);
				 switch (message.what) {    
		                 case 1 :   
		                   if(advertisingBean!=null){
		                   int tag = message.getData().getInt("pos");	
		                   // For example, pos 5 with 3 ads shows ad 2.
		                   tag = tag%advertisingBean.size();
			               changePointView(tag);
						   bannerGallery.setSelection(tag);
							advertiTitle.setText(advertisingBean.get(tag).getTitle());
		                   }
		                 	break;
		                 default:
		                	 
	                         break;  
				 }
			}
			};
	
	//关于版本更新
	List<Ver_AndroidBean> verLise;
	/**
	 * Fetches the newest version record in the background, then compares it on the UI thread with
	 * the installed versionCode.
	 */
	public  class UpdateSoftware extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String Ver = Protocol.getJsonData("Ver_Android?cid=3");
				if(Ver !=null && !Ver.equals(null)&& !Ver.isEmpty() && !Ver.equals("")){
					Type listType = new TypeToken<ArrayList<Ver_AndroidBean>>() {}.getType();
					Gson gson = new Gson();
					if(verLise != null){
						verLise.clear();
					}
					 // The response is a single object, so it is wrapped in brackets for Gson to
					 // read it as a one-element list.
					 verLise = gson.fromJson("["+Ver+"]", listType);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(verLise != null){
			   int versionLactionCode = Utils.getAppVersionCode(context);
	           int versionNewCode = Integer.valueOf(verLise.get(0).getVerCode());
	           // A local code of 0 skips the prompt; otherwise, for example, local 5 against
	           // server "7" opens UpdateNorviliaApk.
	           if(versionLactionCode != 0){
				   if(versionLactionCode < versionNewCode){
				        new UpdateNorviliaApk(context);
				   }
	          }
			}
		}
	}
}
