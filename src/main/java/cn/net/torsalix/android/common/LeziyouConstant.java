/*
 * Shared constants: the table list checked at startup, pack and run-mode codes, default city
 * search tags, and a lookup from note type names to bundled icon files.
 */
package cn.net.torsalix.android.common;

/**
 * 乐自游全局常量
 */
public class LeziyouConstant {

	/** 没有SD卡时使用的程序自身数据目录 */
	public static final String OWN_DATAPATH = "/data/data/cn.net.torsalix.android";

	/** 数据库中应有的全部表（与各DAO的createTable对应），启动时据此校验表结构是否完整 */
	public static final String[] dbTables = { "SM_T_NOTE", "SM_T_NOTE_TYPE",
			"SM_T_NOTE_HISTROY", "SM_T_APP_STORE", "SM_T_CITY",
			"MB_T_PERSONAL_NOTE", "SM_T_IMG", "SM_T_UPDATECONNECT",
			"SM_T_HOTSPOT", "COL_T_CONTENTCOUNT", "SM_T_HOTSPOTTYPE",
			"SM_T_MSG", "MB_T_CONSULTING", "SM_T_CHANNEL", "SM_T_CITYPACKAGE",
			"SM_T_FAV_CHANNEL", "SM_R_TRAVELSPOT_HOTSPOT", "SM_R_TRAVELSPOT",
			"SM_T_TRAVEL_LINE", "SM_R_TRAVELLINE_HOTSPOT", "SM_T_HISTORY_CITY" };

	/** 一周的天数，发布不满一周的国家、省份标记为新 */
	public static final int DAY_A_WEEK = 7;

	/** 消息推送通知的ID */
	public static final int MESSAGE_NOTICE = 1;

	/** 城市离线包类型 */
	public static final int PACK_TYPE_3 = 3;

	/** 运行模式：攻略、导航 */
	public static final int RUN_MODEL_NOTE = 1;
	public static final int RUN_MODEL_NAVICAT = 2;

	/** 由热点生成的栏目类型 */
	public static final int CHANNEL_TYPE_HOTSPOT = 2;

	/** 服务器没有返回城市标签时使用的默认搜索标签 */
	public static final String[] defaultCityTags = { "景点", "美食", "住宿",
			"购物", "交通", "娱乐", "特产", "周边", "贴士" };

	/** 攻略类型名称与本地图标的对应 */
	private static final String[][] NOTE_TYPE_IMAGES = {
			{ "住宿", "notetype_accommodation" }, { "娱乐", "notetype_amusement" },
			{ "周边", "notetype_circum" }, { "美食", "notetype_food" },
			{ "游玩", "notetype_play" }, { "购物", "notetype_shop" },
			{ "特产", "notetype_specialty" }, { "贴士", "notetype_tips" },
			{ "交通", "notetype_traffic" } };

	/**
	 * 取攻略类型的本地图标路径（供离线页面的WebView使用），名称中含有已知类型词时返回对应图标，否则返回null
	 */
	public static String getLocalNoteTypeImagePath(String name) {
		if (name != null) {
			for (String[] item : NOTE_TYPE_IMAGES) {
				// Matching is by substring in array order, so 特色美食 maps to notetype_food, and a
				// name holding both 住宿 and 美食 gets notetype_accommodation because that entry is
				// listed first.
				if (name.contains(item[0])) {
					return "file:///android_res/drawable/" + item[1] + ".png";
				}
			}
		}
		// A null name, or one with no known type word, yields null, so callers need their own
		// fallback image.
		return null;
	}
}
