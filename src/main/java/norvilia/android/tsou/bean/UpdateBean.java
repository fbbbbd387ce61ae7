/*
 * Plain holder for one app update description: install package name, app name, version name and
 * code, and update notes in Chinese and English. The fields are public and also reachable through
 * the setters and getters, so either route changes the same value. toString joins all six values
 * for debug logging.
 */
package norvilia.android.tsou.bean;

public class UpdateBean {
	
	

	
	public String apkName; // 安装包名
	public String appName;// 应用名称
	public String VerName; // 版本名
	/**
	 * The version code is kept as a String, so comparing versions needs parsing first; by string
	 * order "10" sorts before "9".
	 */
	public String VerCode;// 版本号
	public String content_ch;// 版本更新说明中文
	public String content_en;// 版本更新说明英文

	/**方法：设置更新应用安装包名称
	* */
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	
	/**方法：安装包名
	* */
	public String getApkName() {
		return apkName;
	}
	
	/**方法：获取应用名称
	* */
	public String getAppName() {
		return appName;
	}
	
	/**方法：设置应用名称
	* */
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	/**方法：获取版本名
	* */
	public String getVerName() {
		return VerName;
	}
	
	/**方法：设置版本名
	* */
	public void setVerName(String verName) {
		VerName = verName;
	}
	
	/**方法：获取版本号
	* */
	public String getVerCode() {
		return VerCode;
	}
	
	/**方法：设置版本号
	* */
	public void setVerCode(String verCode) {
		VerCode = verCode;
	}
	
	/**方法：获取中文说明
	* */
	public String getContent_ch() {
		return content_ch;
	}
	
	/**方法：设置中文说明
	* */
	public void setContent_ch(String content_ch) {
		this.content_ch = content_ch;
	}
	
	/**方法：获取英文说明
	* */
	public String getContent_en() {
		return content_en;
	}
	
	/**方法：设置英文说明
	* */
	public void setContent_en(String content_en) {
		this.content_en = content_en;
	}

	/**Object 通用方法，用于调试信息
	* */
	@Override
	public String toString() {
		return "UpdateBean [appName=" + appName + ", apkName=" + apkName
				+ ", VerName=" + VerName + ", VerCode=" + VerCode
				+ ", content_ch=" + content_ch + ", content_en=" + content_en
				+ "]";
	}

}
