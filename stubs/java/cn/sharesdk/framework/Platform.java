// Stand-in for the sign-in and sharing service's platform (cn.sharesdk.framework.Platform): showUser signs
// in as the platform's fixed member, share succeeds; both report onComplete on a new thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 1;

	private static final int ACTION_USER_INFO = 1;
	private static final int ACTION_SHARE = 2;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** True once signed in, until the account is removed. */
	public boolean isValid() {
		return db.isSignedIn();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in (see PlatformDb) and reports the member's profile. */
	public void showUser(String account) {
		// Signs in at once as the fixed member and reports its profile, where the real service
		// authorizes the account and fetches the profile over the network; onError and onCancel
		// are never called here.
		db.signIn();
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", db.getUserName());
		res.put("icon", db.getUserIcon());
		complete(ACTION_USER_INFO, res);
	}

	/** Reports the share as done, with what was shared. */
	public void share(ShareParams sp) {
		// Only echoes the share params back as the result; the real service sends them to the
		// platform.
		complete(ACTION_SHARE, new HashMap<String, Object>(sp.params));
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		}).start();
	}

	public static class ShareParams {

		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}
	}
}
