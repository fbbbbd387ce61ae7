package norvilia.android.tsou.bean;

/**
 * 帖子回复，BlogRe_List 的一项。字段名即服务器 JSON 的键名。
 */
public class BBSMessageListBean {

	private String bid;// 帖子编号
	private String btitle;// 帖子标题
	private String content;// 回复内容
	private String regtime;// 回复时间

	public String getBtitle() {
		return btitle;
	}

	public String getContent() {
		return content;
	}

	public String getRegtime() {
		return regtime;
	}
}
