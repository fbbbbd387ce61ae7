package norvilia.android.tsou.bean;

/**
 * 首页轮播广告，Adv_List 的一项。字段名即服务器 JSON 的键名。
 */
public class AdvertisingBean {

	private String id;// 广告编号
	private String title;// 标题
	private String logo;// 图片

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}
}
