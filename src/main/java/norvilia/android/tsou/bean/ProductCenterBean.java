/*
 * Product entry filled through setters. id can be set but has no getter, while title and
 * description can be read back.
 */
package norvilia.android.tsou.bean;

/**
 * 产品中心的一项，GetJosnUtil.getColumnTo 逐项填入。
 */
public class ProductCenterBean {

	private String id;// 编号
	private String title;// 标题
	private String des;// 简介

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
