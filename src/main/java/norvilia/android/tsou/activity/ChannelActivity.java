/*
 * Shows one page of a channel grid: up to six image tiles whose logos come from the shared
 * MainHomeActivity.channelBean list, starting at index page*Constants.PAGECOUNT. onCreate reads
 * page, TotalPage and pagecount from the intent, init sizes and wires the tiles, and
 * networkLoadData submits one ImageTask per tile. Each task fetches its bitmap through
 * DataCacheManager, stores it in the shared MainHomeActivity.bitmapLest at the tile's global
 * index, and posts a message that mHandler turns into setImageBitmap on the main thread. A tap
 * goes through isType, which picks the next activity from the item's type and passes the position
 * both as extras and in AdvDataShare statics.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.HomeBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Constants;
import norvilia.android.tsou.tuils.DensityUtil;

public class ChannelActivity extends Activity implements View.OnClickListener{

	/**
	 * The six tiles in slot order; slot i shows the item at page*Constants.PAGECOUNT+i.
	 */
	ArrayList<ImageView> imageLest;
	/**
	 * Zero-based page from the intent; multiplied by Constants.PAGECOUNT it gives the first
	 * channelBean index shown here.
	 */
	int page;
	Intent imageListActivity;
	int TotalPage;
	/**
	 * Only slots below this count get a download and keep their click listener.
	 */
	int pagecount;  //每页个数
	/**
	 * 横竖屏长度高度
	 */
	float width;
	float height;
	LinearLayout Information_null;
	LinearLayout Information_one;
	LinearLayout Information_two;
	
	private DensityUtil densityUtil;
	
	private ImageView image_one;
	private ImageView image_two;
	private ImageView image_three;
	private ImageView image_four;
	private ImageView image_five;
	private ImageView image_six;
	List <HomeBean> list;
	
	public static final int IMAGE_ONE_END=257;
	public static final int IMAGE_TWO_END=258;
	public static final int IMAGE_THREE_END=259;
	public static final int IMAGE_FOUR_END=260;
	public static final int IMAGE_FIVE_END=261;
	public static final int IMAGE_SIX_END=262;

	/**
	 * Created during activity construction with the no-argument constructor, so it handles
	 * messages on the main thread, and it is the only place tile bitmaps are set. Case k reads
	 * bitmapLest at page*Constants.PAGECOUNT+k, the index the task filled just before sending that
	 * code.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IMAGE_ONE_END:
				image_one.setImageBitmap(MainHomeActivity.bitmapLest.get(page*Constants.PAGECOUNT));
				break;
			case IMAGE_TWO_END:
				image_two.setImageBitmap(MainHomeActivity.bitmapLest.get(page*Constants.PAGECOUNT+1));
				break;
			case IMAGE_THREE_END:
				image_three.setImageBitmap(MainHomeActivity.bitmapLest.get(page*Constants.PAGECOUNT+2));
				break;	
			case IMAGE_FOUR_END:
				image_four.setImageBitmap(MainHomeActivity.bitmapLest.get(page*Constants.PAGECOUNT+3));
				break;							
			case IMAGE_FIVE_END:
				image_five.setImageBitmap(MainHomeActivity.bitmapLest.get(page*Constants.PAGECOUNT+4));
				break;	
			case IMAGE_SIX_END:
				image_six.setImageBitmap(MainHomeActivity.bitmapLest.get(page*Constants.PAGECOUNT+5));
				break;		
			default:
				break;
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);
		DensityUtil.initInstance(this);
		densityUtil= DensityUtil.getInstance();
		// The pixel size is read before init, which divides it into tile sizes.
		Display display = getWindowManager().getDefaultDisplay();
		width=display.getWidth();// 获取屏幕分辨率宽度
		height=display.getHeight();// 获取屏幕分辨率高度	
		
		
		Intent intent =getIntent();
		// getExtras() must not be null, and a missing int key reads as 0; with a pagecount of 0 no
		// tile is loaded and every slot loses its listener.
		TotalPage=intent.getExtras().getInt("TotalPage");
		page=intent.getExtras().getInt("page");
		pagecount=intent.getExtras().getInt("pagecount");

		// init must come first: it uses width and height, and it looks up the tile views that the
		// tasks' messages later update.
		init();
		networkLoadData();
	}
	
	
	private void init() {
		Information_one = (LinearLayout) findViewById(R.id.Information_one);
		Information_null = (LinearLayout) findViewById(R.id.Information_null);
		Information_two = (LinearLayout) findViewById(R.id.Information_two);
		
		image_one = (ImageView) findViewById(R.id.image_one);
		image_one.setOnClickListener(this);
		image_two = (ImageView) findViewById(R.id.image_two);
		image_two.setOnClickListener(this);
		image_three = (ImageView) findViewById(R.id.image_three);
		image_three.setOnClickListener(this);
		image_four = (ImageView) findViewById(R.id.image_four);
		image_four.setOnClickListener(this);
		image_five = (ImageView) findViewById(R.id.image_five);
		image_five.setOnClickListener(this);
		image_six = (ImageView) findViewById(R.id.image_six);
		image_six.setOnClickListener(this);
		// Screen width less 120 is split over three columns, and height less 560 over two rows.
		// For example, 720x1280 gives tiles of 200 by 360 pixels.
		float densityWidth=(width-120)/3;
		float densityheight=(height-560)/2;

		// Every slot gets the same size, including slots that stay empty.
		image_one.setLayoutParams(new LinearLayout.LayoutParams((int)densityWidth,(int)densityheight));   
		image_two.setLayoutParams(new LinearLayout.LayoutParams((int)densityWidth,(int)densityheight));   
		image_three.setLayoutParams(new LinearLayout.LayoutParams((int)densityWidth,(int)densityheight));   
		image_four.setLayoutParams(new LinearLayout.LayoutParams((int)densityWidth,(int)densityheight));   
		image_five.setLayoutParams(new LinearLayout.LayoutParams((int)densityWidth,(int)densityheight));   
		image_six.setLayoutParams(new LinearLayout.LayoutParams((int)densityWidth,(int)densityheight));   
		
		imageLest=new ArrayList<ImageView>();
		imageLest.add(image_one);
		imageLest.add(image_two);
		imageLest.add(image_three);
		imageLest.add(image_four);
		imageLest.add(image_five);
		imageLest.add(image_six);
		// Slots past this page's tiles stay empty: a tap on one opens nothing.
		for (int i = pagecount; i < imageLest.size(); i++) {
			imageLest.get(i).setOnClickListener(null);
		}
	}
	
	/**
	 * 网络加载所有图片
	 */
	private void networkLoadData(){
		int number;
		// Example: pagecount 4 on page 1 submits tasks for slots 0 to 3, reading logos at
		// channelBean indices PAGECOUNT to PAGECOUNT+3; each task gets the slot index i, not
		// number.
		for(int i=0;i<pagecount;i++){
			number=page*Constants.PAGECOUNT+i;
			TaskManager.getInstance().submit(
					new ImageTask(Task.TASK_PRIORITY_HEIGHT, i,
							MainHomeActivity.channelBean
							.get(number).getLogo()));

		}
	}	
	/**
	 * Background job for one tile, submitted with high priority through TaskManager, which calls
	 * doTask.
	 */
	class ImageTask extends Task{
		/**
		 * Holds the slot index until doTask replaces it with the global index; the listener reads
		 * the global value, so the conversion must happen exactly once.
		 */
		int num;
		String image_url;
		public ImageTask(int priority,int count,String url) {
			super(priority);
			this.num=count;
			this.image_url=url;
		}
		@Override
		protected void doTask() {
				num=page*Constants.PAGECOUNT+num;
				DataCacheManager.getInstance().getBitmap(image_url,
						new BitmapCacheListener() {
							public void onFinish(String imageUrl,
									Bitmap bitmap) {
								// Set at its own index, the list grown with empty entries up to
								// it: downloads may finish out of order, and a page opened again
								// replaces its earlier bitmaps.
								synchronized (MainHomeActivity.bitmapLest) {
									while (MainHomeActivity.bitmapLest.size() <= num)
										MainHomeActivity.bitmapLest.add(null);
									MainHomeActivity.bitmapLest.set(num,bitmap);
								}
								// The slot comes back as the remainder: with a page size of 6,
								// page 2 and slot 3, num is 15 and 15%6 is 3, so IMAGE_FOUR_END is
								// sent. Remainders above 5 send nothing.
								if(num%Constants.PAGECOUNT==0){
									mHandler.sendEmptyMessage(IMAGE_ONE_END);
								}else if(num%Constants.PAGECOUNT==1){
									mHandler.sendEmptyMessage(IMAGE_TWO_END);
								}else if(num%Constants.PAGECOUNT==2){
									mHandler.sendEmptyMessage(IMAGE_THREE_END);
								}else if(num%Constants.PAGECOUNT==3){
									mHandler.sendEmptyMessage(IMAGE_FOUR_END);
								}else if(num%Constants.PAGECOUNT==4){
									mHandler.sendEmptyMessage(IMAGE_FIVE_END);
								}else if(num%Constants.PAGECOUNT==5){
									mHandler.sendEmptyMessage(IMAGE_SIX_END);
								}
							}
						});		
		}
	}

	@Override
	public void onClick(View v) {
		// View ids map to slots 0 to 5; slots from pagecount up never get here because their
		// listeners were removed.
		switch (v.getId()) {
		case R.id.image_one:
			isType(0);
			break;
		case R.id.image_two:
			isType(1);
			break;
		case R.id.image_three:
			isType(2);
			break;	
		case R.id.image_four:
			isType(3);
			break;
		case R.id.image_five:
			isType(4);
			break;	
		case R.id.image_six:
			isType(5);
			break;				
		default:
			break;
		}	
	}
	
	/**
	 * Stores the global index in AdvDataShare.typeid and branches on the item's type string, which
	 * must not be null; a type matching no branch starts nothing. Every branch passes page and num
	 * so the target can find the item again, and all but menu also pass the global index as count.
	 */
	private void isType(int currentNum){
				AdvDataShare.typeid=page*Constants.PAGECOUNT+currentNum;
				String type = MainHomeActivity.channelBean.get(
						AdvDataShare.typeid).getType();
				if (type.equals("menu")) {
						Intent intent = new Intent(this, MenuActivity.class);
						intent.putExtra("page",page);
						intent.putExtra("num",currentNum);
						startActivity(intent);
				} else if (type.equals("image")) {						
						imageListActivity = new Intent(this,
								NotMenuImageListActivity.class);
						imageListActivity.putExtra("page",page);
						imageListActivity.putExtra("num",currentNum);
						imageListActivity.putExtra("count", AdvDataShare.typeid);
						startActivity(imageListActivity);
					
				} else if (type.equals("company")) {
					
					AdvDataShare.infoTyoe="company";
					Intent intentnews = new Intent(this,
							NotMenuCompanyListActivity.class);
					intentnews.putExtra("page",page);
					intentnews.putExtra("num",currentNum);
					intentnews.putExtra("count", AdvDataShare.typeid);
					
					startActivity(intentnews);
				} else if (type.equals("news")) {
					// A news item whose typeid is "1" opens EmploymentActivity, and contentSign is
					// set to match because EmploymentActivity fetches pages only under that sign.
					if (MainHomeActivity.channelBean.get(AdvDataShare.typeid).getTypeid().equals("1")) {
						AdvDataShare.contentSign = "EmploymentActivity";
						Intent intentnews = new Intent(
								this,
								EmploymentActivity.class);
						intentnews.putExtra("page",page);
						intentnews.putExtra("num",currentNum);
						intentnews.putExtra("count", AdvDataShare.typeid);
						startActivity(intentnews);
					} else {
						AdvDataShare.contentSign = "ChannelActivity";
						Intent intentnews = new Intent(
								this,
								NotMenuNewsListActivity.class);
						intentnews.putExtra("page",page);
						intentnews.putExtra("num",currentNum);
						intentnews.putExtra("count", AdvDataShare.typeid);
						startActivity(intentnews);
					}
				} else if (type.equals("blog")) {
					AdvDataShare.contentSign = "BlogListActivity";
					Intent intentnews = new Intent(this,
							BlogListActivity.class);
					intentnews.putExtra("page",page);
					intentnews.putExtra("num",currentNum);
					intentnews.putExtra("count", AdvDataShare.typeid);
					startActivity(intentnews);
				} else if (type.equals("txt")) {
					AdvDataShare.contentSign="txt";
					Intent intentnews = new Intent(this,
							WeiBoActivity.class);
					intentnews.putExtra("page",page);
					intentnews.putExtra("num",currentNum);
					intentnews.putExtra("count", AdvDataShare.typeid);
					
					startActivity(intentnews);
				} 
	}
}
