package norvilia.android.tsou.bean;

/**
 * 首页栏目，Channel_List?cid 的一项。字段名即服务器 JSON 的键名。
 */
public class ChannelBean {

	private String chid;// 栏目编号
	private String title;// 栏目名
	private String logo;// 图标
	private String type;// 类型：menu、image、company、news、blog、txt
	private String typeid;// news 栏目的子类型，"1" 为招聘

	public String getChid() {
		return chid;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public String getType() {
		return type;
	}

	public String getTypeid() {
		return typeid;
	}
}
