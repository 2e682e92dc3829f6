// Stand-in for the sign-in and sharing service's stored account (cn.sharesdk.framework.PlatformDb):
// one fixed member per platform, named after the platform (QQ signs in as "qq-user-1", and so on).
package cn.sharesdk.framework;

import java.util.Locale;

public class PlatformDb {

	private final String platform;
	/**
	 * Kept in memory only, while the real service stores the account across launches.
	 */
	private String userId, userName, token, userIcon;

	PlatformDb(String platform) {
		this.platform = platform;
	}

	/** Signs in as this platform's member: the same id, name, token and icon every time. */
	void signIn() {
		userId = platform.toLowerCase(Locale.US) + "-user-1";
		userName = platform + "用户1";
		token = "token-" + userId;
		userIcon = "http://localhost:18080/avatar/" + userId + ".png";
	}

	boolean isSignedIn() {
		return token != null;
	}

	public void removeAccount() {
		userId = null;
		userName = null;
		token = null;
		userIcon = null;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
