/*
 * Builds the settings screen as a list of rows, where each row either runs an action through a
 * callback or toggles a stored "1"/"0" flag through a checkbox. The adapter and the checkbox
 * handler share one list with the activity, so switching push on or off inserts or removes the
 * push-frequency row and starts or stops the message service. The update check runs on a worker
 * thread, which hands work to xHandler on the main thread and waits on two shared flags until the
 * user answers the confirm dialog. The download then runs on a second thread, and the handler
 * installs the file only if its signatures match the installed app's.
 */
package cn.net.torsalix.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.DBOperater;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.webapi.VersionDataApi;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SettingActivity extends ParentActivity {

	/**
	 * Version text from the server, set by checkUpdate and shown in the confirm dialog.
	 */
	private String netVersion;
	/**
	 * Handshake with the update worker thread: it is reset to false before the dialog is
	 * requested, and either dialog button sets it to true to release the worker's polling loop.
	 */
	private boolean mainTheadContiune;
	/**
	 * The user's answer, written by the dialog buttons before mainTheadContiune is set, so the
	 * worker reads it only after the choice is made.
	 */
	private boolean userSelectUpdate;
	private String updateUri;
	/**
	 * Message codes for xHandler, which background threads send to drive the update UI;
	 * UPDATE_LOADING is received but does nothing, and UPDATE_APK carries progress as the int "i"
	 * in its data bundle.
	 */
	private static final int UPDATE_UN = 0x110;
	private static final int UPDATE_BEGIN = 0x111;
	private static final int UPDATE_LOADING = 0x112;
	private static final int UPDATE_END = 0x113;
	private static final int UPDATE_START = 0x114;
	public static final int UPDATE_APK = 0x115;
	private ProgressDialog progressDialog;

	private AlertDialog.Builder builder;
	private List<SetItem> listItem;
	private SetAdapter listItemAdapter;
	private LinearLayout setLayout;
	private ListView setListView;
	private ProgressBar processBar;
	/**
	 * Kept as fields so that DoingSet can find the push switch's position and insert or remove the
	 * frequency row directly after it.
	 */
	SetItem item_push, item_push_time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 通知系统添加自定义布局
		setContentView(R.layout.setting);
		ExitApplication.getInstance().addActivity(this);
		setListView = (ListView) this.findViewById(R.id.setting_list);
		widgetBind();

		listItem = new ArrayList<SetItem>();
		// The adapter is given this same list object, so the add and remove calls in DoingSet
		// change what the ListView shows once notifyDataSetChanged is called.
		listItem = getDataList();

		listItemAdapter = new SetAdapter(this, listItem);// 创建配置器
		setListView.setAdapter(listItemAdapter);

		setListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A row click always passes false, so an action row runs its callback,
						// while a checkbox row takes the same path as being unchecked.
						listItem.get(position).DoingSet(false);
					}
				});
	}

	/**
	 * Action run by a row that has no checkbox.
	 */
	private interface SetCallBack {
		void setLoader();
	}

	/**
	 * One settings row: an action row needs a non-null setCallBack, while a checkbox row needs a
	 * storeKey, under which it saves "1" or "0".
	 */
	private class SetItem {
		private SetCallBack setCallBack;

		public SetCallBack getSetCallBack() {
			return setCallBack;
		}

		public void setSetCallBack(SetCallBack setCallBack) {
			this.setCallBack = setCallBack;
		}

		private String title;
		private boolean isCheckBox = false; // 是否需要设置复选择框
		private String storeKey;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean isCheckBox() {
			return isCheckBox;
		}

		public void setCheckBox(boolean isCheckBox) {
			this.isCheckBox = isCheckBox;
		}

		public String getStoreKey() {
			return storeKey;
		}

		public void setStoreKey(String storeKey) {
			this.storeKey = storeKey;
		}

		/**
		 * Chooses by row kind rather than by storeKey, so the push-frequency row, which has a
		 * storeKey but no checkbox, still runs its callback; a checkbox row with a null storeKey
		 * does nothing.
		 */
		public void DoingSet(boolean ischeck) {
			if (!isCheckBox) {
				setCallBack.setLoader();
			} else {
				if (storeKey != null) {
					if (ischeck) {
						AppConfig.getInstance().setStore(storeKey, "1");
						if (storeKey.equals("AUTO_PUSH_SERVICE")) {
							// The contains check stops the frequency row from being added twice
							// and the service from being started again; for example, with the
							// switch at index 8, the frequency row goes to index 9.
							if (!listItem.contains(item_push_time)) {
								int i = listItem.indexOf(item_push);
								listItem.add(i + 1, item_push_time);
								listItemAdapter.notifyDataSetChanged();
								Intent servIntent = new Intent();
								servIntent
										.setAction("cn.net.torsalix.android.service.MessageService");
								servIntent.setPackage(getPackageName());
								startService(servIntent);
							}
						}
					} else {
						AppConfig.getInstance().setStore(storeKey, "0");
						if (storeKey.equals("AUTO_PUSH_SERVICE")) {
							// The row is removed and the service stopped only when the row is
							// present, so turning the switch off twice stops the service only
							// once.
							if (listItem.indexOf(item_push_time) >= 0) {
								listItem.remove(listItem
										.indexOf(item_push_time));
								listItemAdapter.notifyDataSetChanged();
								Intent servIntent = new Intent();
								servIntent
										.setAction("cn.net.torsalix.android.service.MessageService");
								servIntent.setPackage(getPackageName());
								stopService(servIntent);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a row from its four properties; pass a null callback for checkbox rows and a null
	 * storeKey for action rows.
	 */
	private SetItem getSetItem(String title, boolean ischeckbox,
			String storekey, SetCallBack setCallBack) {
		SetItem item = new SetItem();
		item.setTitle(title);
		item.setCheckBox(ischeckbox);
		item.setStoreKey(storekey);
		item.setSetCallBack(setCallBack);
		return item;
	}

	private void widgetBind() {

		TextView aboutTitle = (TextView) findViewById(R.id.module_top_title);
		aboutTitle.setText("系统设置");
	}

	/**
	 * Clears each stored token and user id in two steps, first writing null and then removing the
	 * keyword, and then shows a toast to confirm.
	 */
	private void cleanCache() {
		AppConfig.getInstance().setStore("QACCESSTAKEN", null);
		AppConfig.getInstance().setStore("QTOKENSECRET", null);
		AppConfig.getInstance().setStore("ACCESSTAKEN", null);
		AppConfig.getInstance().setStore("TOKENSECRET", null);
		AppConfig.getInstance().setStore("EACCESSTOKEN", null);
		AppConfig.getInstance().setStore("ETOKENSECRET", null);
		AppConfig.getInstance().setStore("SINAUSERID", null);
		AppConfig.getInstance().removeKeyWord("QACCESSTAKEN");
		AppConfig.getInstance().removeKeyWord("QTOKENSECRET");
		AppConfig.getInstance().removeKeyWord("ACCESSTAKEN");
		AppConfig.getInstance().removeKeyWord("TOKENSECRET");
		AppConfig.getInstance().removeKeyWord("EACCESSTOKEN");
		AppConfig.getInstance().removeKeyWord("ETOKENSECRET");
		AppConfig.getInstance().removeKeyWord("SINAUSERID");
		Toast.makeText(this, "已清除", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Maps the stored interval to a dialog index: "3"→0, "5"→1, "10"→2 and "30"→3, while anything
	 * else, including an empty value, →4. R.array.times_name must list its entries in that same
	 * order.
	 */
	private void setImgChange() {
		String[] times = getResources().getStringArray(R.array.times_name);
		int time_default = 0;
		String times_now = AppConfig.getInstance().getChange_img_time();
		if ("3".equals(times_now)) {
			time_default = 0;
		} else if ("5".equals(times_now)) {
			time_default = 1;
		} else if ("10".equals(times_now)) {
			time_default = 2;
		} else if ("30".equals(times_now)) {
			time_default = 3;
		} else {
			time_default = 4;
		}
		new AlertDialog.Builder(this)
				.setTitle("请选择首页变换图片时间")
				.setSingleChoiceItems(times, time_default,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String time = null;
								// Index 4 stores an empty string, which the lookup above maps back
								// to index 4 the next time the dialog opens.
								switch (which) {
								case 0:
									time = "3";
									break;
								case 1:
									time = "5";
									break;
								case 2:
									time = "10";
									break;
								case 3:
									time = "30";
									break;
								case 4:
									time = "";
									break;
								}
								AppConfig.getInstance().setChange_img_time(time);
								dialog.dismiss();
							}
						}).setNegativeButton("关闭", null).show();
	}

	/**
	 * Maps the stored frequency "10", "20" or "30" to indexes 0 to 2; an unset or unknown value
	 * leaves index 0 selected.
	 */
	protected void setServiceMessage() {
		int time_default = 0;
		String time_m = AppConfig.getInstance()
				.getStoreValue("PUSH_SERVICE_TIME");
		if ("10".equals(time_m)) {
			time_default = 0;
		} else if ("20".equals(time_m)) {
			time_default = 1;
		} else if ("30".equals(time_m)) {
			time_default = 2;
		}

		String[] push_service = getResources().getStringArray(
				R.array.push_service);
		new AlertDialog.Builder(this)
				.setTitle("推送频率")
				.setSingleChoiceItems(push_service, time_default,

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String ime1 = null;
						// The choice is written back as "10", "20" or "30"; the order must match
						// R.array.push_service.
						switch (which) {
						case 0:
							ime1 = "10";
							break;
						case 1:
							ime1 = "20";
							break;
						case 2:
							ime1 = "30";
							break;
						}
						AppConfig.getInstance().setStore(
								"PUSH_SERVICE_TIME", ime1);
						Log.e("PUSH_SERVICE_TIME", ime1);
						dialog.dismiss();
					}
				}).setNegativeButton("关闭", null).show();
	}

	/**
	 * The order of the adds below sets the row positions used by the click handler; the frequency
	 * row appears only while push is switched on.
	 */
	private List<SetItem> getDataList() {
		List<SetItem> list = new ArrayList<SetItem>();

		String[] titles = new String[] { "清空缓存(微博关联)", "首页换图", "震动提示", "GPS省电模式",
				"软件更新提示", "检查现有更新", "行进模式选择", "定位城市开关", "推送服务开关", "推送频率",
				"当前位置音频自动播放" };
		int[] checkedboxs = new int[] { -1, -1, 1, 1, 1, -1, -1, 1, 1, -1, 1 };

		String[] ss = new String[10];
		ss[2] = "IS_SHAKE";
		ss[3] = "POWER_SAVING_MODE";
		ss[4] = "AUTO_SUGGEST_UPDATE";
		ss[7] = "AUTO_LOCATION_CITY";
		ss[8] = "AUTO_PUSH_SERVICE";
		ss[9] = "PUSH_SERVICE_TIME";
		SetItem item1 = getSetItem("清空微博关联", false, null, new SetCallBack() {
			@Override
			public void setLoader() {
				cleanCache();
			}
		});
		list.add(item1);

		SetItem item2 = getSetItem("首页换图", false, null, new SetCallBack() {
			@Override
			public void setLoader() {
				setImgChange();
			}
		});
		list.add(item2);

		SetItem item3 = getSetItem("震动提示", true, "IS_SHAKE", null);
		list.add(item3);

		SetItem item4 = getSetItem("GPS省电模式", true, "POWER_SAVING_MODE", null);
		list.add(item4);

		SetItem item5 = getSetItem("软件更新提示", true, "AUTO_SUGGEST_UPDATE", null);
		list.add(item5);

		SetItem item6 = getSetItem("检查现有更新", false, null, new SetCallBack() {
			@Override
			public void setLoader() {
				if (AppCache.isOffLine()) {
					Toast.makeText(SettingActivity.this, "离线状态无法使用",
							Toast.LENGTH_SHORT).show();
				} else {
					CheckAppUpdate();
				}
			}
		});
		list.add(item6);

		SetItem item7 = getSetItem("行进模式选择", false, null, new SetCallBack() {
			@Override
			public void setLoader() {
				setAdvanceMode();
			}
		});
		list.add(item7);
		SetItem item8 = getSetItem("定位城市开关", true, "AUTO_LOCATION_CITY", null);
		list.add(item8);

		item_push = getSetItem("推送服务开关", true, "AUTO_PUSH_SERVICE",
				null);
		list.add(item_push);

		item_push_time = getSetItem("推送频率", false, "PUSH_SERVICE_TIME",
				new SetCallBack() {

					@Override
					public void setLoader() {
						setServiceMessage();
					}
				});
		// When the push switch has never been set, it is stored as "1" here, so a first visit
		// shows it switched on and shows the frequency row too; any value other than "1" leaves
		// that row out.
		String is_push = AppConfig.getInstance().getStoreValue(
				"AUTO_PUSH_SERVICE");
		// 推送开关未设置时默认开启
		if (AppMethod.isEmpty(is_push)) {
			AppConfig.getInstance().setStore("AUTO_PUSH_SERVICE", "1");
			list.add(item_push_time);
		} else {
			if (is_push.equals("1")) {
				list.add(item_push_time);
			}
		}

		SetItem item11 = getSetItem("当前位置音频自动播放", true,
				"AUTO_MAP_AUDIO", null);
		list.add(item11);

		return list;
	}

	/**
	 * Turns the battery broadcast's level and scale into a percentage, for example level 45 with
	 * scale 100 gives 45, then derives a brightness from it for brightnessMax.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int pws = level * 100 / scale;
				Log.e("powers", pws + "");
				float pwslight = Float.parseFloat(new DecimalFormat("0.0")
						.format(pws / 100));
				Log.e("pwslight", pwslight + "");
				brightnessMax(pwslight);

			}
		}
	};

	/**
	 * Applies the value to this window only, through its layout parameters; WindowManager reads 0
	 * to 1 as a brightness fraction.
	 */
	private void brightnessMax(float pwslight) {
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = pwslight;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return super.onContextItemSelected(item);
	}

	/**
	 * Opens or creates the database at the configured path, then creates each table in turn; a
	 * DBException skips the remaining createTable calls and is only logged.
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
		} catch (DBException e) {
			Log.e("dberror", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so the handling below runs there, where dialogs and toasts may
	 * be shown, even when the message comes from a worker thread.
	 */
	private Handler xHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UN:
				Toast.makeText(SettingActivity.this, "无更新", Toast.LENGTH_SHORT)
						.show();
				break;
			case UPDATE_BEGIN:
				// The prompt warns about mobile data whenever Wi-Fi is in any state other than
				// enabled.
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				String infos = "";
				if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
					infos = "发现乐自游新版本" + netVersion + "，当前非wifi数据连接，需要手机流量，是否更新！";
				} else {
					infos = "发现乐自游新版本" + netVersion + "，是否更新";
				}
				showUpdateChooseDialog(infos);
				break;
			case UPDATE_LOADING:
				break;
			case UPDATE_END:
				// msg.obj is the path of the downloaded file, and the installer is started only if
				// the archive has this app's package name and the same signatures.
				progressDialog.dismiss();
				if (isSignedLikeThisApp((String) msg.obj)) {
					FileUtil.installApk((String) msg.obj, SettingActivity.this);
				} else {
					Toast.makeText(SettingActivity.this, "更新包校验失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case UPDATE_START:
				showUpdateDownloadDialog();
				break;
			case UPDATE_APK:
				progressDialog.setProgress(msg.getData().getInt("i"));
				break;
			}
		}
	};

	/**
	 * The worker checks the server, asks the main thread for the confirm dialog, then polls every
	 * 50 ms until a button releases it. Resetting mainTheadContiune before sending UPDATE_BEGIN
	 * keeps a true left over from an earlier check from skipping the wait. Any exception ends the
	 * thread after printing.
	 */
	private void CheckAppUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					boolean b = checkUpdate();
					if (b) {
						mainTheadContiune = false;
						xHandler.sendMessage(xHandler
								.obtainMessage(UPDATE_BEGIN));
						// 等待用户在对话框中做出选择
						while (!mainTheadContiune) {
							Thread.sleep(50);
						}
						if (userSelectUpdate) {
							xHandler.sendMessage(xHandler
									.obtainMessage(UPDATE_START));
						}
					} else {
						xHandler.sendMessage(xHandler.obtainMessage(UPDATE_UN));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns false if the archive cannot be read, has no signatures or names a different package;
	 * otherwise Arrays.equals needs the same signatures in the same order as the installed app.
	 * Any exception also gives false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Downloads to update.apk under the app root and gives xHandler to FileUtil.download4setting;
	 * once that call returns, install is requested only if the cancel button has not put "isStopD"
	 * into the cache.
	 */
	private void updateApk() throws IOException {
		String pathString = FileUtil.getAppRootPath() + "update.apk";
		String uriString = "http://www.updates.example/" + updateUri;
		FileUtil.download4setting(uriString, pathString, xHandler);
		// 如果不是点了叉那么继续安装
		if (AppCache.get("isStopD") == null) {
			xHandler.sendMessage(xHandler.obtainMessage(UPDATE_END, pathString));
		}
	}

	/**
	 * Compares versions as integers with the dots removed; for example, server "1.3.1" gives 131
	 * and app "1.2.9" gives 129, so updateUri is saved and the method returns true.
	 */
	private boolean checkUpdate() {
		try {
			Map result = VersionDataApi.getVersionInfo();

			// A missing "version", or any exception from the request, the package lookup or number
			// parsing, gives false, which the caller shows as no update.
			if (result.get("version") != null) {
				netVersion = (String) result.get("version");

				PackageManager pkManager = getPackageManager();
				String packName = "cn.net.torsalix.android";
				PackageInfo pinfo = pkManager.getPackageInfo(packName, 16384);
				String appVersionStr = pinfo.versionName;

				// 服务器端版本
				String serverVersionStr = (String) result.get("version");
				Log.d("appVersion", appVersionStr + "-" + serverVersionStr);
				Integer serverVersion = Integer.valueOf(serverVersionStr
						.replace(".", ""));
				Integer appVersion = Integer.valueOf(appVersionStr.replace(".",
						""));

				if (serverVersion > appVersion) {
					updateUri = (String) result.get("updateUri");
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 显示是否更新选择
	 */
	public void showUpdateChooseDialog(String infos) {
		// Both buttons record the choice before setting mainTheadContiune, which is the signal the
		// polling worker thread waits for.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(infos);

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				userSelectUpdate = false;
				mainTheadContiune = true;
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				userSelectUpdate = true;
				mainTheadContiune = true;
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 显示更新下载进度并开始下载
	 */
	public void showUpdateDownloadDialog() {
		try {
			// Clearing the flag first means that a cancel pressed during an earlier download does
			// not stop this one from being installed.
			AppCache.remove("isStopD");

			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("正在更新乐自游...");
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			// Back cannot close the dialog; the cancel button only sets the "isStopD" flag, which
			// updateApk checks after the download returns.
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppCache.put("isStopD", "d");
						}
					});
			progressDialog.show();

			// The download runs off the main thread, and its result reaches the UI only through
			// xHandler messages.
			new Thread() {
				public void run() {
					try {
						updateApk();
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stored "1" selects the first item and "0" the second; an unset value also selects the first.
	 */
	private void setAdvanceMode() {
		String[] items = getResources().getStringArray(R.array.mode_advance);
		int item_num = 0;
		String mode_now = AppConfig.getInstance().getStoreValue("MODE_ADVANCE");
		if ("1".equals(mode_now)) {
			item_num = 0;
		}else if("0".equals(mode_now)){
			item_num = 1;
		}
		new AlertDialog.Builder(this)
				.setTitle("设置行进模式")
				.setSingleChoiceItems(items, item_num,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 列表第一项对应存储值1，第二项对应0
								if (which == 0) {
									which = 1;
								}else if (which == 1) {
									which = 0;
								}
								AppConfig.getInstance().setStore("MODE_ADVANCE", which+"");
								Log.e("MODE_ADVANCE", which+"");
								dialog.dismiss();
							}
						}).setNegativeButton("关闭", null).show();
	}

	/**
	 * Back switches the main tab host to tab 0 and consumes the event, so this activity is not
	 * finished.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTabActivity.gotoTab(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Sums each row's measured height plus the divider height, for example 11 rows of 48 px with 1
	 * px dividers give 539, and sets that as the container's height; a ListView with no adapter is
	 * left as it is.
	 */
	private void setListViewHeight(ListView lv, LinearLayout ll)
			throws Exception {
		SetAdapter listAdapter = (SetAdapter) lv.getAdapter();
		if (listAdapter == null) {
		} else {
			int totalHeight = 0;
			ViewGroup.LayoutParams params = ll.getLayoutParams();
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = listAdapter.getView(i, new View(this), lv);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight()
						+ lv.getDividerHeight();
			}
			params.height = totalHeight;
			ll.setLayoutParams(params);
		}
	}

	/**
	 * Inflates a new row view on every call, so each checkbox gets its own listener bound to its
	 * position; the titleTextView and checkBox fields hold only the row built most recently.
	 */
	public class SetAdapter extends BaseAdapter {

		TextView titleTextView;
		CheckBox checkBox;
		private Context mContext;
		private List<SetItem> data;
		private LayoutInflater mInflater;

		public SetAdapter(Context _context, List<SetItem> listItem) {
			mContext = _context;
			mInflater = LayoutInflater.from(mContext);
			data = listItem;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = mInflater.inflate(R.layout.item_systemset_2, null);
			titleTextView = (TextView) view
					.findViewById(R.id.item_systemset_title);
			checkBox = (CheckBox) view
					.findViewById(R.id.item_systemset_checkbox);
			final SetItem item = data.get(position);
			if (item != null) {
				String tiString = item.getTitle();
				if (tiString != null) {
					titleTextView.setText(tiString);
				}

				if (item.isCheckBox()) {
					checkBox.setVisibility(View.VISIBLE);
					titleTextView.setFocusable(false);
					String selected = AppConfig.getInstance().getStoreValue(
							item.getStoreKey());
					// Stored "1" checks the box and any other number unchecks it; a null value
					// leaves the box as the layout inflated it.
					if (selected != null) {
						if (1 == Integer.valueOf(selected)) {
							checkBox.setChecked(true);
						} else {
							checkBox.setChecked(false);
						}
					}

					// The listener is attached after setChecked, so showing the stored state does
					// not call DoingSet.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The row is looked up again when the box changes, so the listener
							// acts on whatever item is at this position in the shared list at that
							// time.
							SetItem temp = data.get(position);
							temp.DoingSet(isChecked);
						}
					});
				} else {
					checkBox.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}
}
