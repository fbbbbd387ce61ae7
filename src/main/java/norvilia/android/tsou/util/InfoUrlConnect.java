/*
 * Endpoint paths meant to follow URL; COM_VIEW and TO_COM end in id= so callers append the id.
 */
package norvilia.android.tsou.util;

public class InfoUrlConnect {
	
	public static final String URL = "http://192.168.18.222:100/company/";

	public static final String HOME_URL = "Port_Channel_List?uid=8";// 首页连接
	
	public static final String COM_VIEW = "Port_Info_View?id=";// id查询数据库
	
	public static final String TO_COM= "Port_Channel_Switch?id=";
	
}
