// Stand-in for the sign-in and sharing service's QQ Zone platform (cn.sharesdk.tencent.qzone.QZone):
// only its name, which ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qzone;

/**
 * Unlike the real class, not a Platform subclass.
 */
public class QZone {

	public static final String NAME = "QZone";
}
