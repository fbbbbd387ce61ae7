package norvilia.android.tsou.bean;

/**
 * 信息评论，NewsDis_List 的一项。字段名即服务器 JSON 的键名。
 */
public class MainMessageListBean {

	private String iid;// 信息编号
	private String uid;// 评论人
	private String content;// 评论内容
	private String regtime;// 评论时间

	public String getUid() {
		return uid;
	}

	public String getContent() {
		return content;
	}

	public String getRegtime() {
		return regtime;
	}
}
