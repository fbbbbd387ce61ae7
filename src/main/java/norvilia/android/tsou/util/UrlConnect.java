/*
 * Central constants for server paths, cache directories and file names; most relative pieces are
 * meant to be concatenated onto urlStr or one of its derived bases.
 */
package norvilia.android.tsou.util;

public class UrlConnect {
	
	 public static Boolean bl = true;
	 public static final String urlStr = "http://api.example/MobiSoft/apk/";// url地址
	 public static final String urlImgStr = "http://api.example/g2manage/upload/";//图片url地址 
	 public static final String urlRegisterStr = "reg";
	public static final String urlUpdateStr = "norvilia1.0.apk";
	/**
	 * Each derived base is urlStr with one extra path segment, for example urlStr followed by ch/
	 * for column lists.
	 */
	public static final String urlColumnStr = urlStr + "ch/";
	public static final String urlMoreColumnStr = urlStr + "more/";
	public static final String urlMessage = urlStr + "list/";
	public static final String urlWeather = "http://api.example/Weather/?str=";
	public static final String url_update = "http://192.168.18.47:8080/bbus/";//更新测试路径
	/**
	 * Absolute paths inside one package's private data directory, used as on-device cache roots
	 * for JSON and images.
	 */
	public static final String FILE_JOSN_PATH = "/data/data/com.g2/cache/josn";//json缓存路径
	
	public static final String FILE_IMAGE_PATH = "/data/data/com.g2/cache/img";//图片缓存路径
	
	public static final String chineseColumn="chiness";//中文版版本服务器的栏目存放文件名
	
	public static final String englishColumn="english";//英文版本服务器的栏目存放文件名
	
	public static final String ADV = "adv";
	public static final String ADV_JOSN = "adv.txt";
	public static final String ADV_IMG = "advImg/";
	public static final String COLUMN_IMG = "columnImg/";
	public static final String COLUMN_JOSN = "columen.txt";
	
	public static final String disview ="disview/";
	public static final String disadd ="disadd/";
	public static final String usernum = "usernum/";
	public static final String msg = "msg/";
	public static final String shit ="/";
	public static final String num ="num/";
	public static final String dis ="dis/";
	public static final String addmsg ="addmsg/";
	public static final String disE ="dis_";//被动话题评论
	public static final String LOGIN ="login/";
	/**
	 * ABS_VIEW ends in id= so the caller appends an id; PAGE is a query string asking for ten
	 * items.
	 */
	public static final String ABS_VIEW ="abs_view?id=";	public static final String PAGE ="?size=10"; 
	public static final String USER_NAME_PRE ="UserInfo";
	public static final String VIEW = "view/";

	
}
