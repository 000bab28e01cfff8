package app.filedialog;

/**
 * 一个 FTP 站点的登录信息：主机、用户名与密码。用户名为 null 时按匿名登录。
 */
public class FtpLogin {

	/** FTP 主机名 */
	private final String host;

	/** 用户名；null 表示匿名 */
	private final String userName;

	/** 密码 */
	private final String password;

	public FtpLogin(String host, String userName, String password) {
		this.host = host;
		this.userName = userName;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
