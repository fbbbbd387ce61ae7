package norvilia.android.tsou.bean;

/**
 * 热门搜索词，SchKey_Cid 的一项。字段名即服务器 JSON 的键名。
 */
public class GrabbleHoodBean {

	private String str;// 搜索词
	private String click;// 搜索次数

	public String getStr() {
		return str;
	}

	public String getClick() {
		return click;
	}
}
