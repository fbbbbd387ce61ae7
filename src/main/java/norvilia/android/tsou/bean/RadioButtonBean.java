package norvilia.android.tsou.bean;

/**
 * 菜单栏目的子栏目，Channel_List?id 的一项。字段名即服务器 JSON 的键名。
 */
public class RadioButtonBean {

	private String chid;// 子栏目编号
	private String title;// 子栏目名
	private String type;// 类型：image 或 news

	public String getChid() {
		return chid;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}
}
