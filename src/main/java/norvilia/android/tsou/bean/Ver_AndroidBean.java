package norvilia.android.tsou.bean;

/**
 * 服务器上的当前版本，Ver_Android。字段名即服务器 JSON 的键名。
 */
public class Ver_AndroidBean {

	private String appName;// 应用名称
	private String apkName;// 安装包名
	private String verName;// 版本名
	private String verCode;// 版本号
	private String content_ch;// 中文更新说明
	private String content_en;// 英文更新说明

	public String getVerCode() {
		return verCode;
	}
}
