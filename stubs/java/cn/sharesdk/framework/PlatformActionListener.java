// Stand-in for the sign-in and sharing service's callback (cn.sharesdk.framework.PlatformActionListener):
// told, on a thread of the service's own, how a sign-in or share ended.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
