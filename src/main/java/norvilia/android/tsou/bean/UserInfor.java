/*
 * Mutable holder for registration input, with a getter and a setter per field. It checks nothing,
 * so any validation of its values is left to the code that fills it.
 */
package norvilia.android.tsou.bean;

/**
 * 注册表单里填写的用户信息。
 */
public class UserInfor {

	private String name;// 用户名
	private String pw;// 密码
	/**
	 * Stored apart from pw so a caller can compare the two before sending.
	 */
	private String pwAgain;// 重复密码
	private String email;// 邮箱
	private String phone;// 手机号

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPw() {
		return pw;
	}

	public void setPw(String pw) {
		this.pw = pw;
	}

	public String getPwAgain() {
		return pwAgain;
	}

	public void setPwAgain(String pwAgain) {
		this.pwAgain = pwAgain;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
