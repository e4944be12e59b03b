/*
 * Runs the startup screen: a worker thread started in onCreate checks or builds the local
 * database, sets up AppConfig, detects the network, checks membership and a newer app version, and
 * reports each stage to xHandler. xHandler runs on the UI thread, updates the status text, shows
 * dialogs and finally opens the next screen. The worker and the UI thread share state through
 * fields such as isFirst, city, NETWORK_TYPE, updateModel and the
 * mainTheadContiune/userSelectUpdate pair, and through the AppCache and AppConfig singletons. The
 * order is fixed: the database is checked or built before AppConfig values are read, and the
 * network is detected before the update check. On the online path CACHEFINISH is posted before
 * FINISH, so the login report thread starts before the activity moves on.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.LZYApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.ConfirmNet;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.DBOperater;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.InitData;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.GoogleAddress;
import cn.net.torsalix.android.domain.LoginInfo;
import cn.net.torsalix.android.webapi.GoogleGetCityByLocation;
import cn.net.torsalix.android.webapi.LoginDataApi;
import cn.net.torsalix.android.webapi.VersionDataApi;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Leziyou extends Activity {
	private ProgressBar progressBar, downBar;
	private TextView textView;
	/**
	 * Status text shown until the worker posts its first message.
	 */
	private String textString = "starting....";
	/**
	 * updateUri and updateModel are filled by checkUpdate only when the server version is newer;
	 * updateModel 1 makes the worker download without asking.
	 */
	private String updateUri;
	private Integer updateModel;
	/**
	 * Written by the update dialog's buttons on the UI thread and read by the worker once
	 * mainTheadContiune turns true.
	 */
	private boolean userSelectUpdate = false;
	/**
	 * Set from AppCache on the online path only; when null, FINISH routes to SelectCity.
	 */
	private City city;
	// AppConfig实例，用于关键数据存储
	private AppConfig appConfig;
	/**
	 * -1 until openInternet runs, then 2 for mobile data or 3 for WiFi; USERCHOOSEUPDATE picks its
	 * message from this value.
	 */
	private int NETWORK_TYPE = -1;

	/**
	 * Handshake flag: the worker resets it to false before asking about an update, and any button
	 * or cancel on the dialog sets it to true.
	 */
	private boolean mainTheadContiune = false;

	// 常量
	private static final int FINISH = 0x108;
	/**
	 * These values from FINISH on are the msg.what codes the worker posts to xHandler; they only
	 * need to stay distinct for the switch.
	 */
	private static final int GPSFINISH = 0x109;
	private static final int NETFINISH = 0x110;
	private static final int CITYSINFOFINISH = 0x111;
	private static final int FIXEDCITYFINISH = 0x112;
	private static final int DBFINISH = 0x113;
	private static final int CACHEFINISH = 0x114;
	private static final int APKFINISH = 0x115;
	private static final int SUCCESS = 0x116;
	private static final int NEEDUPDATE = 0x117;
	private static final int INITFINISH = 0x118;
	private static final int USERCHOOSENETWORK = 0x119;
	private static final int USERCHOOSEUPDATE = 0x120;
	private static final int FIRST_INIT_DATA = 0x121;

	// 初次运行软件标志
	private static boolean isFirst = true;

	// 自动提示更新标志变量
	private String aotu_suggest_update = "1";

	// 获取定位工具
	private LocationManager locationManager = null;

	// 获取网络的version
	private String netVersion;

	// 定位获取城市
	private String locationCityName;

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there; this is
	 * the only place worker results touch views, dialogs and activity switches.
	 */
	private Handler xHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GPSFINISH:
				// 设置Text提示
				Leziyou.this.textView.setText("正在连接网络...");
				break;

			case NETFINISH:
				Leziyou.this.textView.setText("正在初始化数据...");
				// With 0 ms and 0 m limits every network fix reaches findCityByLocation, which
				// stores it for the login report.
				Leziyou.this.locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						Leziyou.this.myLocationListener);

				break;
			case FIRST_INIT_DATA:
				Toast.makeText(Leziyou.this, "正在加载初始化数据，可能需要2-3分钟，请耐心等待。。",
						Toast.LENGTH_SHORT).show();

				Leziyou.this.textView.setText("正在加载打包数据，请稍候...");

				break;
			case CITYSINFOFINISH:

				Leziyou.this.textView.setText("正在定位当前城市...");
				break;
			case FIXEDCITYFINISH:
				Leziyou.this.textView.setText("正在更新缓存数据...");
				break;
			case DBFINISH:
				Leziyou.this.textView.setText("数据库创建成功...");
				break;
			case CACHEFINISH:
				Leziyou.this.textView.setText("初始化完成...");
				// Starts the login report on its own thread; it keeps running while the FINISH
				// message switches activities.
				loginInFoSubmit();

				break;
			case APKFINISH:
				// Same path updateApk writes to; this message is posted only after the signature
				// check passed.
				String APkFilePath = FileUtil.getAppRootPath() + "update.apk";
				FileUtil.installApk(APkFilePath, Leziyou.this);
				break;
			case NEEDUPDATE:
				Leziyou.this.textView.setText("正在下载更新包...");

				Leziyou.this.downBar.setVisibility(android.view.View.VISIBLE);
				break;
			case SUCCESS:
				Leziyou.this.textView.setText("ALL success");
				break;
			case INITFINISH:
				Leziyou.this.textView.setText("正在获取城市信息...");
				break;
			case USERCHOOSENETWORK:
				showNetWorkDialog();
				break;
			case FINISH:
				// Routing: isFirst (no database at start) opens registration; otherwise a null
				// city opens SelectCity; offline shows the offline dialog and also opens
				// SelectCity; online opens MainTabActivity.
				if (isFirst) {
					Intent it = new Intent(Leziyou.this, RegisterActivity.class);
					AppMethod.StartActivityWithAnimationEffects(Leziyou.this,
							it);
					Leziyou.this.finish();
				} else if (Leziyou.this.city == null) {
					Intent idate = new Intent(Leziyou.this, SelectCity.class);
					AppMethod.StartActivityWithAnimationEffects(Leziyou.this,
							idate);
					Leziyou.this.finish();
				} else {
					if (AppCache.isOffLine()) {
						selectOffLineModel();
						Intent idate = new Intent(Leziyou.this,
								SelectCity.class);
						AppMethod.StartActivityWithAnimationEffects(
								Leziyou.this, idate);
						Leziyou.this.finish();
					} else if (!AppCache.isOffLine()) {
						Intent idate = new Intent(Leziyou.this,
								MainTabActivity.class);
						AppMethod.StartActivityWithAnimationEffects(
								Leziyou.this, idate);
						Leziyou.this.finish();
					} else {
						Intent idate = new Intent(Leziyou.this,
								NoteTypeActivity.class);
						AppMethod.StartActivityWithAnimationEffects(
								Leziyou.this, idate);
						Leziyou.this.finish();
					}
				}
				break;
			case USERCHOOSEUPDATE:
				// The mobile-data message warns of about 2 MB of traffic; the WiFi one only asks.
				if (NETWORK_TYPE == 3) {
					String message = "发现乐自游新版本"
							+ Leziyou.this.netVersion + "，是否更新";

					showUpdateChooseDialog(message);
				} else if (NETWORK_TYPE == 2) {
					String message = "发现乐自游新版本"
							+ Leziyou.this.netVersion
							+ "，当前非wifi数据连接，需要2M左右的手机流量，是否更新！";
					showUpdateChooseDialog(message);
				} else if (NETWORK_TYPE == -1) {

					AppMethod.getToast(Leziyou.this, "检查到更新，请到个人中心——>系统设置中更新软件。").show();
				}
				break;
			default:
				break;

			}

		}
	};

	/**
	 * Builds the waiting screen and version label on the UI thread, then hands all slow work to a
	 * worker thread so the UI stays responsive.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Final so the worker thread can test whether the database file exists.
		final File dbFile = new File(AppConfig.getDBFilePath());
		// 设置Activity的Title不显示
		super.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		super.setContentView(R.layout.wait);

		progressBar = (ProgressBar) findViewById(R.id.circleProgressBar);

		downBar = (ProgressBar) findViewById(R.id.rectangleProgressBar);

		// 将indeterminate设置为false，关闭进度条的不确定模式
		downBar.setIndeterminate(false);
		progressBar.setIndeterminate(false);
		// 将进度条显示出来
		progressBar.setVisibility(android.view.View.VISIBLE);
		textView = (TextView) findViewById(R.id.statusText);
		textView.setText(textString);

		// 显示系统版本
		try {
			TextView versionNum = (TextView) findViewById(R.id.versionNum);
			String pName = "cn.net.torsalix.android";
			PackageInfo pinfo = getPackageManager().getPackageInfo(pName,
					PackageManager.GET_CONFIGURATIONS);
			String version = pinfo.versionName;

			versionNum.setText("版本：" + version);
		} catch (PackageManager.NameNotFoundException e1) {

			e1.printStackTrace();
		}

		// 声明开始播放视频的全局变量
		Boolean mediaPlaying = false;
		// 将mediaplaying放入到Cache中
		AppCache.put("MEDIAISPLAYING", mediaPlaying);

		// 获取手机定位服务
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// 开启线程
		new Thread() {
			public void run() {
				try {
					long startT, endT;

					// 检测数据库，如果不存在，执行下面版本初始化工作
					if (!dbFile.exists()) {
						// A missing database file marks this as a first run, which later triggers
						// setPram, the packaged data install and the registration screen.
						Leziyou.isFirst = true;
						startT = System.currentTimeMillis();

						initDB();

						endT = System.currentTimeMillis();
						Log.w("db", "数据库建表时间" + (endT - startT));
					} else {
						// 否则判断表结构是否完整

						startT = System.currentTimeMillis();
						// When comfirmDb reports a missing table, the file is deleted and every
						// table is created again.
						if ((Leziyou.this.comfirmDb()).booleanValue()) {
							// 表结构完整，执行下一步
							Log.w("db", "数据库表完整");
						} else {
							// 表结构不完整，删除并重建
							Log.w("dbPath", "dbPath" + AppConfig.getDBFilePath());
							FileUtil.deleteFile(new File(AppConfig
									.getDBFilePath()));
							Log.w("db", "数据库表不完整,重建中");
							Leziyou.this.initDB();
						}
						// Set false even after a rebuild, so only a missing file counts as a first
						// run.
						Leziyou.isFirst = false;
						endT = System.currentTimeMillis();
						Log.w("db", "数据库表校验时间:" + (endT - startT));
					}

					// 初始化appConfig类
					initAppConfig();
					Leziyou.this.appConfig = AppConfig.getInstance();

					// 初次运行 设置参数
					if (isFirst == true) {
						// First-run defaults are written once AppConfig exists.
						Leziyou.this.appConfig.setPram();

					}

					// Packaged data is installed only on a first run and only when an ISSP value
					// is stored.
					if ((isFirst == true)
							&& (Leziyou.this.appConfig.getStoreValue("ISSP") != null)) {
						InitData initData = new InitData(Leziyou.this);
						Message msgf = Leziyou.this.xHandler
								.obtainMessage();
						// Posted before the blocking installData call so the toast and status
						// appear while it runs.
						msgf.what = Leziyou.FIRST_INIT_DATA;
						Leziyou.this.xHandler.sendMessage(msgf);

						initData.installData();

					}

					// 检测网络连接，设置当前网络类型
					openInternet();

					// 打开网络轮询
					LZYApplication.startNetworkReceiver(Leziyou.this);

					// The timing from here to endT covers both validateMember and the update
					// check.
					startT = System.currentTimeMillis();

					validateMember();

					// Offline: only the network dialog is posted; CACHEFINISH and FINISH are not
					// sent, so the dialog decides what happens next.
					if (AppCache.isOffLine()) {
						Message msg = new Message();
						msg.what = Leziyou.USERCHOOSENETWORK;
						Leziyou.this.xHandler.sendMessage(msg);

					} else {
						// 检查版本是否更新,并进入相关activity
						// 首先检查用户设置的是否提示更新

						aotu_suggest_update = Leziyou.this.appConfig
								.getStoreValue("AUTO_SUGGEST_UPDATE");

						// A missing AUTO_SUGGEST_UPDATE value counts as enabled, like "1".
						if (aotu_suggest_update == null
								|| aotu_suggest_update.equals("1")) {
							boolean updateFlag = checkUpdate();
							if (updateFlag) {
								// 将mainThreadContiune重置为false
								mainTheadContiune = false;
								// Any updateModel other than 1 asks the user first; 1 downloads
								// without asking.
								if (updateModel != 1) {
									// 如果为非强制升级 提示用户选择
									Leziyou.this.xHandler
											.sendEmptyMessage(USERCHOOSEUPDATE);

									// 等待用户选择
									while (!mainTheadContiune) {
										// The dialog's Yes and No buttons, or cancelling it, set this
										// flag on the UI thread, so the worker polls every 10 ms until
										// the user chooses. Only then does it read userSelectUpdate.
										Thread.sleep(10);
									}

									// 如果用户选择更新则更新apk
									if (userSelectUpdate) {
										// 执行更新程序
										updateApk();

									}
									// 如果不更新，或者用户不选择，则继续执行
								} else {
									// 如果updatemodel=1 说明为强制升级 直接下载
									updateApk();
								}
							}

						}
						endT = System.currentTimeMillis();
						String memberIdString = AppConfig.getInstance()
								.getStoreValue("MEMBER_ID");
						// Recomputes the login flag with AppMethod.isEmpty, replacing the value
						// validateMember set.
						if (!AppMethod.isEmpty(memberIdString)) {
							AppCache.setLogin(true);
							Log.w("是否登录", "是" + memberIdString);
						} else {
							AppCache.setLogin(false);
							Log.w("是否登录", "否");
						}

						Log.w("update", "验证用户身份与检查更新时间"
								+ (endT - startT));

						// 检查缓存，获取当前城市
						long startT2 = System.currentTimeMillis();
						Leziyou.this.city = AppCache.getCity();

						long endT2 = System.currentTimeMillis();
						Log.w("update", "获取城市时间" + (endT2 - startT2));
						// Handlers process messages in order, so CACHEFINISH (login report) runs
						// before FINISH (activity switch).
						Message msg = new Message();
						msg.what = Leziyou.CACHEFINISH;
						Leziyou.this.xHandler.sendMessage(msg);

						// 启动新的activity
						Message msg1 = new Message();
						msg1.what = Leziyou.FINISH;
						Leziyou.this.xHandler.sendMessage(msg1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception goes straight to FINISH, skipping CACHEFINISH and so the login
					// report.
					Leziyou.this.xHandler.sendEmptyMessage(Leziyou.FINISH);
				}
			}
		}.start();

	}

	// 提示用户是否选择更新对话框
	public void showUpdateChooseDialog(final String message) {
		// Every path out of the dialog, No, Yes or cancel, sets mainTheadContiune, so the polling
		// worker always resumes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				userSelectUpdate = false;

				mainTheadContiune = true;
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				userSelectUpdate = true;

				mainTheadContiune = true;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				userSelectUpdate = false;

				mainTheadContiune = true;
			}
		});

		builder.create().show();
	}

	/**
	 * Compares versions by deleting the dots and reading the rest as an integer, e.g. app "1.9"
	 * gives 19 and server "2.0" gives 20, so an update is found. A null version, a parse failure
	 * or a failed request leave the result false.
	 */
	@SuppressWarnings("unused")
	private boolean checkUpdate() {
		boolean hasUpdate = false;

		try {
			Map<String, Object> result = VersionDataApi.getVersionInfo();
			if ((result.get("version") != null)) {
				// 获取网络版本号
				netVersion = (String) result.get("version");
				// 获取APP本地版本号
				String pName = "cn.net.torsalix.android";
				PackageInfo pinfo = getPackageManager().getPackageInfo(pName,
						PackageManager.GET_CONFIGURATIONS);
				String appVersionStr = pinfo.versionName;
				String serverVersionStr = (String) result.get("version");
				Log.d("appVersion", appVersionStr + "-" + serverVersionStr);
				Integer serverVersion = Integer.valueOf(serverVersionStr
						.replace(".", ""));
				Integer appVersion = Integer
						.valueOf(appVersionStr.replace(".", ""));

				if (serverVersion > appVersion) {
					this.updateUri = (String) result.get("updateUri");
					// A non-Integer updateModel throws before hasUpdate is set, so the method
					// returns false.
					this.updateModel = (Integer) result.get("updateModel");
					hasUpdate = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return hasUpdate;
	}

	// 更新apk
	private void updateApk() throws IOException {
		// Runs on the worker thread; NEEDUPDATE shows the download bar first.
		Message msgNeed = new Message();
		msgNeed.what = NEEDUPDATE;
		xHandler.sendMessage(msgNeed);

		String filePath = FileUtil.getAppRootPath() + "update.apk";
		String url = "http://www.tourguide.example/" + updateUri;
		// Blocks until the download ends; downBar is passed in for progress.
		FileUtil.download(url, filePath, downBar);
		// A file whose package or signing differs from this app is deleted and no install is
		// started.
		if (!hasSameSignature(filePath)) {
			FileUtil.deleteFile(new File(filePath));
			return;
		}
		Message msg1 = new Message();
		msg1.what = APKFINISH;
		xHandler.sendMessage(msg1);
	}

	// 校验下载的安装包与当前应用的包名和签名一致
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Rejects a file that cannot be parsed, has no signatures, belongs to another package,
			// or when the installed signatures are missing.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals needs the same number of signatures in the same order with equal
			// contents.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Not cancelable, so one of the three buttons must be chosen; 重试 only closes the dialog.
	 */
	private void selectOffLineModel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Leziyou.this);
		builder.setMessage("对不起，未连接到服务器，是否进入离线模式？");
		builder.setCancelable(false);
		builder.setPositiveButton("进入", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				StartOffLineMode();
			}
		});
		builder.setNeutralButton("重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Leziyou.this.finish();
				// Kills the whole process after finish(), so no other component of the app keeps
				// running.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.create().show();

	}

	/**
	 * A member id that is null, empty or contains "null" counts as not logged in.
	 */
	private void validateMember() {
		// 验证用户是否注册
		String memberId = AppConfig.getInstance().getStoreValue("MEMBER_ID");
		if ((memberId == null) || (memberId.length() <= 0)
				|| memberId.contains("null")) {
			AppCache.setLogin(false);
			Log.w("调试", "无登录信息");
		} else {
			AppCache.setLogin(true);
			Log.w("调试", "有登录信息");
		}

		Leziyou.this.xHandler.sendEmptyMessage(INITFINISH);
	}

	private void initAppConfig() {
		// Sets the API and website roots on the singleton before any web API call on the worker
		// thread.
		String apiRoot = "http://api.tourguide.example/api/";
		String website = "http://www.tourguide.example/";
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setApiRoot(apiRoot);
		appConfig.setWebsite(website);
	}

	/**
	 * Returns false at the first table in LeziyouConstant.dbTables that is missing; an exception
	 * while checking is logged and true is returned, so the database is kept.
	 */
	public Boolean comfirmDb() {
		DBOperater dOperater = DBOperater.getInstance(AppConfig.getDBFilePath());
		try {
			for (String string : LeziyouConstant.dbTables) {
				if (!dOperater.isTableExists(string)) {
					return false;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Creates the tables in the listed order; a DBException skips the remaining calls, but
	 * DBFINISH is still posted.
	 */
	public void initDB() {
		DBOperater.openOrCreateDB(AppConfig.getDBFilePath());
		try {
			DaoFactory.getNoteDao().createTable();
			DaoFactory.getNoteTypeDao().createTable();
			DaoFactory.getHistroyNoteDao().createTable();
			DaoFactory.getAppStoreDao().createTable();
			DaoFactory.getCityDao().createTable();
			DaoFactory.getPersonalNoteDao().createTable();
			DaoFactory.getImgDao().createTable();
			DaoFactory.getUpdateConnectDao().createTable();
			DaoFactory.getHotspotDao().createTable();
			DaoFactory.getContentCountDao().createTable();
			DaoFactory.getHotspotTypeDao().createTable();
			DaoFactory.getMessageDao().createTable();
			DaoFactory.getConsultingDao().createTable();
			DaoFactory.getChannelDao().createTable();
			DaoFactory.getCityPackageDao().createTable();
			DaoFactory.getFavChannelDao().createTable();
			DaoFactory.getTravelSpotDao().createRelationTable();
			DaoFactory.getTravelSpotDao().createTable();
			DaoFactory.getTravelLineDao().createTable();
			DaoFactory.getTravelLineDao().createTravelLineRationHotspot();
			DaoFactory.getHistoryCityDao().createTable();

		} catch (DBException e) {
			Log.e("dberror", e.toString());
			e.printStackTrace();
		}

		Message msg3 = new Message();
		msg3.what = DBFINISH;
		xHandler.sendMessage(msg3);
	}

	/**
	 * 声明电池信息广播
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires for every battery change once checkPowerMode has registered this receiver.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);// 当前电量
				int scale = intent.getIntExtra("scale", 100);// 总电量
				// Example: level 80 and scale 100 give 80 percent, and 80 / 100f formats to "0.8".
				int pws = level * 100 / scale;
				Log.e("powers", Integer.toString(pws));// 获取当前电量数值

				DecimalFormat df = new DecimalFormat("0.0");
				float f = Float.parseFloat(df.format(pws / 100f));
				Log.e("pwslight", Float.toString(f));

			}
		}
	};

	/**
	 * 省电模式下注册电池信息广播
	 */
	private void checkPowerMode() {
		// The battery receiver is registered only when POWER_SAVING_MODE is "1".
		String mode = AppConfig.getInstance().getStoreValue("POWER_SAVING_MODE");
		if ((mode != null) && (mode.equals("1"))) {
			this.registerReceiver(this.mBatteryInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}

	}

	// 检测网络连接，设置当前网络类型
	private void openInternet() {

		// Mobile data is tested first, so with both mobile data and WiFi up the type is 2; with
		// neither the app is marked offline.
		boolean offLine = false;
		String internetServce = Context.TELEPHONY_SERVICE;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(internetServce);
		WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
			AppCache.put("netType", "vpn");
			NETWORK_TYPE = 2;
		} else if (ConfirmNet.isWifiConnected(wifimanager)) {
			AppCache.put("netType", "wifi");
			NETWORK_TYPE = 3;
		} else {
			offLine = true;

		}
		AppCache.setOffLine(offLine);

	}

	/**
	 * Offers to turn WiFi on, open wireless settings, or start offline mode.
	 */
	public void showNetWorkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Leziyou.this);
		builder.setMessage("未开启网络连接，请选择？");
		builder.setPositiveButton("开启WIFI", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				WifiManager localWifiManager = (WifiManager) Leziyou.this
						.getSystemService("wifi");
				localWifiManager.setWifiEnabled(true);

			}
		});
		builder.setNeutralButton("网络设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent myIntent = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				AppMethod.StartActivityWithAnimationEffects(Leziyou.this,
						myIntent);
			}
		});
		builder.setNegativeButton("离线模式", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StartOffLineMode();
			}
		});
		builder.create().show();

	}

	/**
	 * Marks the app offline, restores the saved current city from the local city table, then opens
	 * SelectCity. Any exception, such as a failed query or a non-numeric city id, shows a dialog
	 * whose only choice exits.
	 */
	private void StartOffLineMode() {
		AppCache.setOffLine(true);
		try {
			Log.w("离线模式", "选择模式 ：离线模式,查询城市列表");
			List<City> citysList = DaoFactory.getCityDao().getList(null);
			if (AppConfig.getInstance().getStoreValue("CURRENT_CITY_ID") != null) {
				String current_city = AppConfig.getInstance().getStoreValue(
						"CURRENT_CITY_ID");
				for (City insidecity : citysList) {
					if (insidecity.getId() == Long.valueOf(current_city)) {
						AppCache.setCity(insidecity);
						Log.w("离线模式", "当前城市为：" + insidecity.getName());
					}
				}

			}
			Intent intent = new Intent(this, SelectCity.class);
			AppMethod.StartActivityWithAnimationEffects(Leziyou.this, intent);
			finish();

		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(Leziyou.this);
			builder.setMessage("没有离线数据，无法进入离线模式，是否退出软件？");
			builder.setCancelable(false);
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Leziyou.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});

			builder.create().show();

		}
	}

	/**
	 * Opens location settings only when GPS is off, and posts GPSFINISH in both cases.
	 */
	private void openGPSSettings() {
		LocationManager myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = myLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gpsEnabled) {
			Intent myIntent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			AppMethod.StartActivityWithAnimationEffects(this, myIntent);
		}
		Message msg1 = new Message();
		msg1.what = GPSFINISH;
		xHandler.sendMessage(msg1);

	}

	/**
	 * 定位监听器
	 * 
	 */
	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Each fix is passed on so it can be cached for the login report.
			Leziyou.this.findCityByLocation(location);

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	// 定位监听 获取当前城市
	public void findCityByLocation(Location location) {
		// Cached before the null check, so a null location also replaces the stored one.
		AppCache.put("LOCATION", location);

		if (location != null) {
			AppConfig.getInstance();

			if ("CURRENT_CITY_ID" == null) {
				try {
					GoogleAddress address = new GoogleAddress(
							GoogleGetCityByLocation
									.getCityByLocation(location));
					locationCityName = address.getCityName();
					locationManager.removeUpdates(myLocationListener);
					Log.d("locationCity", locationCityName);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	// 设置系统屏幕亮度
	private void brightnessMax(float light) {
		// Sets the brightness of this window only; WindowManager takes 0 to 1, or a negative value
		// for the system default.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness =  light;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Built when the activity object is constructed, before onCreate, so NETFINISH can register
	 * it.
	 */
	private MyLocationListener myLocationListener = new MyLocationListener();

	/**
	 * Sends one login record on a background thread, then starts the push service if
	 * AUTO_PUSH_SERVICE is "1"; any exception is only logged.
	 */
	public void loginInFoSubmit() {
		new Thread(new Runnable() {

			public void run() {
				try {
					AppConfig appConfig = AppConfig.getInstance();
					long starttT, endtT;
					starttT = System.currentTimeMillis();
					LoginInfo loginInfo = new LoginInfo();
					// 设置会员id
					String memberIdString = appConfig.getStoreValue("MEMBER_ID");
					// The member id is set only when a stored value exists and does not contain
					// "null".
					if (memberIdString != null
							&& !memberIdString.contains("null")) {
						loginInfo.setMemberId(Long.valueOf(appConfig.getStoreValue("MEMBER_ID")));
					}

					// 获取当前位置经纬度信息
					if (AppCache.get("LOCATION") != null) {
						Location tempLocation = (Location) AppCache
								.get("LOCATION");
						loginInfo.setLatitude(tempLocation.getLatitude() + "");
						loginInfo
								.setLongitude(tempLocation.getLongitude() + "");
					}

					// 设置IMSI
					TelephonyManager tm = (TelephonyManager) Leziyou.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					// 获取app版本号
					String pName = "cn.net.torsalix.android";
					PackageInfo pinfo = getPackageManager().getPackageInfo(
							pName, PackageManager.GET_CONFIGURATIONS);
					String appVersionStr = pinfo.versionName;
					String imsi = tm.getSubscriberId();
					// When the subscriber id is null or blank, the device id is used instead.
					if (imsi == null || (imsi != null && imsi.trim().length() < 1)) {
						imsi = tm.getDeviceId();
						Log.w("imei", imsi);
					}
					loginInfo.setImsi(imsi);

					// 设置登录类型
					loginInfo.setType("1");
					// 设置登录app版本号
					loginInfo.setVersion(appVersionStr);
					String market = Leziyou.this.getResources().getString(R.string.market);
					if (market != null) {
						loginInfo.setMarket(market);
					}

					LoginDataApi.put(loginInfo);

					endtT = System.currentTimeMillis();
					Log.w("login", "登陆统计时间" + (endtT - starttT));
					// 启动消息推送
					String className = "cn.net.torsalix.android.service.MessageService";
					String auto_push = AppConfig.getInstance().getStoreValue(
							"AUTO_PUSH_SERVICE");
					// The service is started by action name, with the package set to this app.
					if ((auto_push != null) && auto_push.equals("1")) {
						Intent intent = new Intent();
						intent.setAction(className);
						intent.setPackage(getPackageName());
						Leziyou.this.startService(intent);
					} else {
						Log.w("start", "start");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
