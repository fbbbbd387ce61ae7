package norvilia.android.tsou.bean;

/**
 * 论坛帖子，Blog_List 的一项或 Blog_Json。字段名即服务器 JSON 的键名。
 */
public class BlogBean {

	private String bid;// 帖子编号
	private String chid;// 所属栏目
	private String title;// 标题
	private String content;// 内容
	private String regtime;// 发帖时间

	public String getBid() {
		return bid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getRegtime() {
		return regtime;
	}
}
