/*
 * Shows a personal-centre grid of eight entries whose icons and last entry depend on two flags
 * from AppCache: offline mode and login state. onResume calls setDate, which copies the login flag
 * into islogin and rebuilds the grid, so the icons refresh each time the screen comes back to the
 * front. onItemClick maps the tapped position to a target screen, to the login prompt from
 * ShowLoginDialog, or to an offline toast, and starts any chosen screen through AppMethod's
 * animated launch. Logging out clears the stored MEMBER_ID, resets the cached login flag and calls
 * setDate again so the grid redraws at once. The back key switches MainTabActivity to its first
 * tab.
 */
package cn.net.torsalix.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心主页
 */
public class PersonalCenter extends ParentActivity implements AdapterView.OnItemClickListener{
	 
	private SimpleAdapter adapter;
	private TextView top_title;
	private List<Map<String, Object>> itemList;
	private GridView gridView;
	/**
	 * Copy of AppCache.isLogin() taken by setDate; onItemClick reads this copy, so it is as fresh
	 * as the last setDate call, which runs on each onResume and after logout.
	 */
	private boolean islogin;
	private Boolean isChangeUser = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.personal_center);
        
        // 绑定标题栏
        TextView title = (TextView) findViewById(R.id.module_top_title);
        title.setText("个人中心");

        //绑定GridView
        gridView = (GridView) findViewById(R.id.personalGridview);
        // The grid is filled in onResume rather than here, because onResume runs after onCreate
        // and again on every return to this screen.
        gridView.setOnItemClickListener(this);
 
	}

	/**
	 * 设置数据
	 */
	private void setDate() {
		// An exception from the cache read or the grid build is only printed, which leaves the
		// previous adapter, or none on first run, in place.
		try {
			islogin = AppCache.isLogin();
			showGridView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds itemList from scratch and installs a new adapter. The four branches cover every
	 * combination of offline mode and login, so exactly one runs. Each branch adds ids 1 to 8 in
	 * the same order, so grid position p holds id p+1 and onItemClick can switch on the position.
	 * The _b icon variant appears on exactly those entries that onItemClick answers with a toast
	 * or the login prompt in that state.
	 */
	private void showGridView() {
		itemList = new ArrayList<Map<String, Object>>();

		// Offline and logged in: only the strategy list, favourites and logout keep plain icons,
		// the three entries onItemClick still acts on while offline.
		if (AppCache.isOffLine() && islogin) {
			// 我的攻略
			itemList.add(addList("我的攻略", 1, R.drawable.person_1));
			// 我的点评笔记
			itemList.add(addList("我的评论", 2, R.drawable.person_2_b));
			// 我的游记
			itemList.add(addList("我的游记", 3, R.drawable.person_3_b));
			// 下载中心
			itemList.add(addList("下载中心", 4, R.drawable.person_4_b));
			// 个人信息
			itemList.add(addList("个人信息", 5, R.drawable.person_5_b));
			// 密码修改
			itemList.add(addList("密码修改", 6, R.drawable.person_6_b));
			// 我的收藏
			itemList.add(addList("我的收藏", 7, R.drawable.person_7));
			// 注销用户
			itemList.add(addList("注销用户", 8, R.drawable.person_8));
		} else if(AppCache.isOffLine() && !islogin){
			// 我的攻略
			itemList.add(addList("我的攻略", 1, R.drawable.person_1_b));
			// 我的点评笔记
			itemList.add(addList("我的评论", 2, R.drawable.person_2_b));
			// 我的游记
			itemList.add(addList("我的游记", 3, R.drawable.person_3_b));
			// 下载中心
			itemList.add(addList("下载中心", 4, R.drawable.person_4_b));
			// 个人信息
			itemList.add(addList("个人信息", 5, R.drawable.person_5_b));
			// 密码修改
			itemList.add(addList("密码修改", 6, R.drawable.person_6_b));
			// 我的收藏
			itemList.add(addList("我的收藏", 7, R.drawable.person_7_b));
			// 用户登陆
			itemList.add(addList("用户登陆", 8, R.drawable.person_8_b));
		}else if(!AppCache.isOffLine() && islogin){
			// 我的攻略
			itemList.add(addList("我的攻略", 1, R.drawable.person_1));
			// 我的点评笔记
			itemList.add(addList("我的评论", 2, R.drawable.person_2));
			// 我的游记
			itemList.add(addList("我的游记", 3, R.drawable.person_3));
			// 下载中心
			itemList.add(addList("下载中心", 4, R.drawable.person_4));
			// 个人信息
			itemList.add(addList("个人信息", 5, R.drawable.person_5));
			// 密码修改
			itemList.add(addList("密码修改", 6, R.drawable.person_6));
			// 我的收藏
			itemList.add(addList("我的收藏", 7, R.drawable.person_7));
			// 注销用户
			itemList.add(addList("注销用户", 8, R.drawable.person_8));
		}else if(!AppCache.isOffLine() && !islogin){
			// 我的攻略
			itemList.add(addList("我的攻略", 1, R.drawable.person_1_b));
			// 我的点评笔记
			itemList.add(addList("我的评论", 2, R.drawable.person_2_b));
			// 我的游记
			itemList.add(addList("我的游记", 3, R.drawable.person_3_b));
			// 下载中心
			itemList.add(addList("下载中心", 4, R.drawable.person_4_b));
			// 个人信息
			itemList.add(addList("个人信息", 5, R.drawable.person_5_b));
			// 密码修改
			itemList.add(addList("密码修改", 6, R.drawable.person_6_b));
			// 我的收藏
			itemList.add(addList("我的收藏", 7, R.drawable.person_7_b));
			// 用户登陆
			itemList.add(addList("用户登陆", 8, R.drawable.person_8));
		}
		
		// Binds each entry's "title" and "img" keys to the item layout's text and image views; the
		// "id" key is stored in the map but bound to no view.
		SimpleAdapter adapter = new SimpleAdapter(this, itemList,
				R.layout.item_personal_gridview, 
			new String[] {"title","img"},
			new int[] {R.id.item_gridview_text,R.id.item_gridview_img});			
		gridView.setAdapter(adapter);
	}
	
	/**
	 * 操作gridview的List
	 * @param title 标题
	 * @param Id id
	 * @param img 图片id
	 */
	private Map<String, Object> addList(String title, int Id, int img) {
		// Builds one grid entry under the key names the adapter binds; img is a drawable resource
		// id, which SimpleAdapter loads into the ImageView.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("id", Id);
		map.put("img", img);
		return map;
	}
	
	@Override
	protected void onResume() {
		// Refreshing here picks up a login or logout made on another screen before this one is
		// shown again.
		setDate();
		super.onResume();
	}

	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = null;
		// arg2 is the grid position, one less than the entry id. Each case either builds an
		// intent, shows the login dialog, or shows a toast, and only an intent is launched at the
		// end.
		switch (arg2) {
		case 0:
			// Position 0 checks only the login flag, so a logged-in user can open the strategy
			// list even while offline.
			if (islogin){
				intent = new Intent(this,PersonalNoteListActivity.class);
			} else if (!islogin && !AppCache.isOffLine()) {
				ShowLoginDialog();
			} else if (!islogin && AppCache.isOffLine()) {
				AppMethod.getToast(PersonalCenter.this, "离线下无法使用该功能！").show();
			}
			break;
			
		case 1:
			// Positions 1 to 5 need both login and online mode: offline gives the toast whatever
			// the login state, and online without login gives the login prompt.
			if (islogin && AppCache.isOffLine() == false) {
				intent = new Intent(this, PersonalCommentList.class);
			} else if (islogin == false && AppCache.isOffLine() == false) {
				ShowLoginDialog();
			} else if (AppCache.isOffLine() ==true) {
				AppMethod.getToast(PersonalCenter.this, "离线下无法使用该功能！").show();
			}
			break;

		case 2:
			if (islogin && AppCache.isOffLine() == false) {
				intent = new Intent(this, TravelNoteListActivity.class);

			} else if (islogin == false && AppCache.isOffLine() == false) {
				ShowLoginDialog();
			} else if (AppCache.isOffLine() == true) {
				AppMethod.getToast(PersonalCenter.this, "离线下无法使用该功能！").show();
			}
			break;
		case 3:
			if (islogin && AppCache.isOffLine() == false) {
				intent = new Intent(this, CityDownloadActivity.class);
			} else if (islogin == false && AppCache.isOffLine() == false) {
				ShowLoginDialog();
			} else if (AppCache.isOffLine() == true) {
				AppMethod.getToast(PersonalCenter.this, "离线下无法使用该功能！").show();
			}
			break;
		case 4:
			if (islogin && AppCache.isOffLine() == false) {
				intent = new Intent(this, UserModifyInfo.class);
			} else if (islogin == false && AppCache.isOffLine() == false) {
				ShowLoginDialog();
			} else if (AppCache.isOffLine() == true) {
				AppMethod.getToast(PersonalCenter.this, "离线下无法使用该功能！").show();
			}
			break;
		case 5:
			if (islogin && AppCache.isOffLine() == false) {
				intent = new Intent(this, UserModifyPwd.class);
			} else if (islogin == false && AppCache.isOffLine() == false) {
				ShowLoginDialog();
			} else if (AppCache.isOffLine() == true) {
				AppMethod.getToast(PersonalCenter.this, "离线下无法使用该功能！").show();
			}
			break;
		case 6:
			// Favourites, like position 0, open whenever the user is logged in, offline or not.
			if (islogin) {
				intent = new Intent(this, CollectActivity.class);
			} else if (islogin == false && AppCache.isOffLine() == false) {
				ShowLoginDialog();
			} else if (islogin == false && AppCache.isOffLine() == true) {
				AppMethod.getToast(PersonalCenter.this, "离线下无法使用该功能！").show();
			}
			break;
		case 7:
			// The last entry toggles the account. Online, it opens UserRegister when logged out,
			// or asks for confirmation before logging out. Offline, it logs out at once but
			// refuses to log in.
			if (AppCache.isOffLine() == false) {
				if (islogin == false) {
					intent = new Intent(this, UserRegister.class);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(PersonalCenter.this);
					builder.setTitle("提示");
					builder.setMessage("确定要注销？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 清空指定的缓存
							AppConfig.getInstance().setStore("MEMBER_ID", null);// 本地文件 
							AppCache.setLogin(false);
							Toast.makeText(PersonalCenter.this, "您已注销", Toast.LENGTH_SHORT).show();
							// Re-reads the now false login flag, so islogin and the icons switch
							// to the logged-out set straight away.
							setDate();// 重置所有显示视图
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.create().show();
				}
			} else if (AppCache.isOffLine() == true) {
				if (!islogin) {
					AppMethod.getToast(PersonalCenter.this, "离线模式无法登陆！").show();
				} else {
					// 清空指定的缓存
					AppConfig.getInstance().setStore("MEMBER_ID", null);
					AppCache.setLogin(false);
					Toast.makeText(PersonalCenter.this, "您已注销", Toast.LENGTH_SHORT).show();
					setDate();// 重置所有显示视图
				}
			}

			break;
			case 8:
				Log.e("登录咨询", "eeeeewwe");
				intent = new Intent(this,ConsultingActivity.class);
			break;
		default:
			break;
		}
		// Branches that only show a dialog or a toast leave intent null, so nothing is started.
		if (intent != null) {
			AppMethod.StartActivityWithAnimationEffects(this, intent);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag=false;
		// Back is consumed by returning true and only switches the tab host to tab 0; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			MainTabActivity.gotoTab(0);
			isFlag=true;
		} else {
			isFlag=super.onKeyDown(keyCode, event);
		}
		return isFlag;
	}
	
	/**
	 * 显示登录提示框
	 */ 
	private void ShowLoginDialog() {
		// Confirm opens UserRegister with the animated launch and cancel just dismisses; on
		// return, onResume re-reads the login flag.
		AlertDialog.Builder builder = new AlertDialog.Builder(PersonalCenter.this);
		builder.setTitle("提示");
		builder.setMessage("当前未登录，需要登录才能使用该功能，是否登录？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(PersonalCenter.this,UserRegister.class);
				AppMethod.StartActivityWithAnimationEffects(PersonalCenter.this, intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create().show();
	}

}
