package cn.net.torsalix.android.weibocommon;

/**
 * 微博授权配置
 */
public class ConfigUtil {

	/**
	 * 授权回调地址的开头。新浪的回调 leziyouandroidsdk://ConfirmSinaWeiboActivity 也以它开头，
	 * WeiboBrowse见到含它的地址即转到对应的确认界面。
	 */
	public static final String callBackUrl = "leziyouandroidsdk://";
}
