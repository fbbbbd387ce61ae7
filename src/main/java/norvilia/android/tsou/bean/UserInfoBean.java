/*
 * Read-only user profile parsed from JSON. Every field is a String, including sex and postcode,
 * and any key missing from the JSON leaves its field null, so callers must allow for null.
 */
package norvilia.android.tsou.bean;

/**
 * 用户资料，User_Json。字段名即服务器 JSON 的键名。
 */
public class UserInfoBean {

	private String realname;// 姓名
	private String postcode;// 邮编
	/**
	 * Kept as the raw text the server sends; no fixed set of values is checked here.
	 */
	private String sex;// 性别
	private String company;// 单位
	private String phone;// 电话
	private String email;// 邮箱
	private String address;// 地址
	private String qq;// QQ
	private String web;// 微博
	private String des;// 说明

	public String getRealname() {
		return realname;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getSex() {
		return sex;
	}

	public String getCompany() {
		return company;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getQq() {
		return qq;
	}

	public String getWeb() {
		return web;
	}

	public String getDes() {
		return des;
	}
}
