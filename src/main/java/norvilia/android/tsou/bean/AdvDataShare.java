/*
 * Holds process-wide static values shared between screens, such as user name, password, ids,
 * titles and share text; they last only as long as the process, and any class can overwrite them.
 */
package norvilia.android.tsou.bean;

public class AdvDataShare {
	public static String infoTyoe = "";
	public static String userName;
	public static String passWord;
	public static String userId = "";
	public static String TAG;
	public static String TAG1;

	public static int typeid;
	public static int id;
	public static String title;
	public static String logo;
	public static String mesageId;
	
	public static String shareString = "";
	
	public static String isDis;
	public static String BBSId;
	public static String TAGBBS;
	
	public static String contentSign = "";
	
	public static String grabbleStr = "";

}
