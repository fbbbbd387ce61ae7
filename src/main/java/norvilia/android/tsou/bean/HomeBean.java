/*
 * Holder for one city column with setters only, filled one field at a time.
 */
package norvilia.android.tsou.bean;

/**
 * 城市栏目，GetJosnUtil.getCityColumn 逐项填入。
 */
public class HomeBean {

	private String chid;// 栏目编号
	private String chname;// 栏目名
	private String chtype;// 栏目类型
	/**
	 * Ties the column to a city, while chid identifies the column itself.
	 */
	private String cid;// 城市编号
	private String logo;// 图标

	public void setChid(String chid) {
		this.chid = chid;
	}

	public void setChname(String chname) {
		this.chname = chname;
	}

	public void setChtype(String chtype) {
		this.chtype = chtype;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
