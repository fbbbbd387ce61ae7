/*
 * Read-only holder for one news or image row. ImageListBean extends it, so a field added here
 * appears in both.
 */
package norvilia.android.tsou.bean;

/**
 * 新闻、图片列表的一项，News_List、News_SchAll。字段名即服务器 JSON 的键名。
 */
public class NewsListBean {

	private String iid;// 信息编号
	private String chid;// 所属栏目
	private String title;// 标题
	private String regtime;// 发布时间
	private String logo;// 图片

	public String getIid() {
		return iid;
	}

	public String getChid() {
		return chid;
	}

	public String getTitle() {
		return title;
	}

	public String getRegtime() {
		return regtime;
	}

	public String getLogo() {
		return logo;
	}
}
