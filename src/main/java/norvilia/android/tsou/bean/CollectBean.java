/*
 * Read-only holder for one favourite. With no setters, its fields keep whatever the JSON parser
 * wrote.
 */
package norvilia.android.tsou.bean;

/**
 * 收藏，Fav_List 的一项。字段名即服务器 JSON 的键名。
 */
public class CollectBean {

	private String id;// 收藏编号
	/**
	 * Identifies the favourited item, not the favourite itself, whose own key is id.
	 */
	private String infoid;// 被收藏信息的编号
	private String infotype;// 信息类型：news、image、company
	private String infotitle;// 信息标题
	private String regtime;// 收藏时间

	public String getId() {
		return id;
	}

	public String getInfoid() {
		return infoid;
	}

	public String getInfotype() {
		return infotype;
	}

	public String getInfotitle() {
		return infotitle;
	}

	public String getRegtime() {
		return regtime;
	}
}
