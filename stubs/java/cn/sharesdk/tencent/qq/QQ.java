// Stand-in for the sign-in and sharing service's QQ platform (cn.sharesdk.tencent.qq.QQ):
// only its name, which ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qq;

/**
 * Unlike the real class, not a Platform subclass.
 */
public class QQ {

	public static final String NAME = "QQ";
}
