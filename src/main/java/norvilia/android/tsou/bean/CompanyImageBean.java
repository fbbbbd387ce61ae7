/*
 * Read-only holder for one company entry, with fields named after the JSON keys so a parser fills
 * them directly.
 */
package norvilia.android.tsou.bean;

/**
 * 企业列表的一项，Company_List。字段名即服务器 JSON 的键名。
 */
public class CompanyImageBean {

	private String id;// 企业编号
	private String chid;// 所属栏目
	private String title;// 企业名
	private String logo;// 标志图片

	public String getId() {
		return id;
	}

	public String getChid() {
		return chid;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}
}
