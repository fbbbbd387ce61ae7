package norvilia.android.tsou.bean;

/**
 * 关于与帮助，Help_List 的一项。字段名即服务器 JSON 的键名。
 */
public class MainSetBean {

	private String id;// 编号
	private String title;// 标题

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
