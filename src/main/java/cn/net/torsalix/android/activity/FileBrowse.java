/*
 * Lets the user walk the device file system, starting at "/", to pick an encrypted offline
 * package. getFileDir lists a directory into the shared fList through sortFile and refreshes the
 * adapter. Tapping a folder pushes the current path onto tempStack and descends, and Back pops it.
 * Tapping a package file starts a worker thread that decrypts it to temp.zip in the same folder
 * and then unzips that file. On success a FINISH message reaches the handler, which shows a toast
 * and closes the screen on the main thread.
 */
package cn.net.torsalix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.FileListAdpater;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.ZipUtil;
import cn.net.torsalix.android.common.crypto.core.FPCryptoFactory;
import cn.net.torsalix.android.common.crypto.core.FPSymmetryEncrypt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileBrowse extends ParentActivity implements OnItemClickListener {
	private ListView listView;// 显示ListView控件的引用
	private FileListAdpater fileListAdpater;// listView需要的适配器
	private TextView titleText;// 显示路径的文字控件
	/**
	 * This is the same list object given to the adapter, so it is cleared and refilled in place,
	 * never replaced.
	 */
	private List<File> fList = new ArrayList<File>();// 遍历要用到的列表
	private String temp = "/";// 当前遍历到的路径，默认是根目录
	/**
	 * Holds the parent paths. When it is empty the user is at the start folder and Back falls
	 * through to the default handling.
	 */
	private Stack<String> tempStack = new Stack<String>();// 用Stack来记录当前的路径
	/**
	 * Static so the worker thread can read the chosen file. A second tap before the thread reads
	 * it would overwrite the value.
	 */
	private static File sFile;

	private final static int FINISH = 0x110;

	/**
	 * Created during construction on the main thread, so handleMessage runs there even when the
	 * worker thread sends the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				Toast.makeText(FileBrowse.this, "离线数据加载成功.....", 0).show();
				finish();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);

		ExitApplication.getInstance().addActivity(this);

		listView = (ListView) findViewById(R.id.list);
		titleText = (TextView) findViewById(R.id.title_text);
		fileListAdpater = new FileListAdpater(this, fList);
		if (fList != null) {
			listView.setAdapter(fileListAdpater);
			listView.setOnItemClickListener(this);
		} else {
			Log.w("item", new StringBuilder(String.valueOf(fList.size())).toString());
		}
		titleText.setText(temp);
		getFileDir(temp);// 刚打开时显示根目录的内容
	}

	private void getFileDir(String filePath) {// 这个方法在List中添加路径并使listView重绘
		titleText.setText(filePath);// 在标题中显示当前的路径
		File file = new File(filePath);
		// listFiles returns null for an unreadable path or a non-directory, so sortFile adds
		// nothing and the list shows empty.
		File[] files = file.listFiles();
		Log.w("files", new StringBuilder(String.valueOf(files == null ? 0 : files.length)).toString());
		fList.clear();
		sortFile(files);
		fileListAdpater.notifyDataSetChanged();// notify提示适配器更新数据，因为数据源变化了所以重绘本界面UI
	}

	/**
	 * 解包
	 */
	public static boolean unPack(String packPath) {
		boolean flag = false;
		String unPackDir = "";
		try {
			Log.e("", "开始解包...");
			// For example, "/sdcard/a/temp.zip" gives the target "/sdcard/a/temp/". A path with no
			// "." makes lastIndexOf return -1, substring throws, and the method returns false.
			unPackDir = packPath.substring(0, packPath.lastIndexOf("."));
			unPackDir += File.separator;
			/** 开始解压zip */
			ZipUtil.unZip(packPath, unPackDir, false);
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
			Log.e("", "解包失败：" + e.getMessage());
		}

		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		File file = fList.get(arg2);// 获取当前用户点的文件的File
		if (file.isDirectory()) {
			// The old path is pushed before temp is overwritten, so Back can return to it.
			tempStack.push(temp);// temp在后面进行了更新，因此用Stack说明他是原来的目录
			Log.w("filePath", file.getAbsolutePath());
			temp = file.getAbsolutePath();// 这里记录并更新当前的路径
			getFileDir(temp);// 重新遍历，加入内容，重绘listView
		}
		else {// 点击的是文件那么进行解密和解包

			// This checks for "pkg" anywhere in the name. Since sortFile lists only non-folder
			// entries whose names contain ".pkg", every listed file passes this check.
			if (file.getName().contains("pkg")) {
				Toast.makeText(this, "正在解包，加载数据，请耐心等待.....", Toast.LENGTH_SHORT).show();
				sFile = file;
				new Thread() {
					public void run() {
						FPSymmetryEncrypt fEncrypt = FPCryptoFactory.getSymmetryEncrypt();
						Log.w("解密", sFile.getAbsolutePath());
						try {

							Log.w("解密", sFile.getAbsolutePath() + sFile.exists());
							// 解密离线包到同目录下的临时zip文件
							String unPackPath = sFile.getParent() + "/" + "temp.zip";
							fEncrypt.decryptFile(sFile.getAbsolutePath(), unPackPath);

							// 开始解包
							if (!unPack(unPackPath)) {
								// If unpacking fails, the thread ends without a message, so the
								// screen stays open and no success toast appears. An exception
								// while decrypting ends the thread the same way.
								return;
							}

							// 结束
							Message message = new Message();
							message.what = FileBrowse.FINISH;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}

					};
				}.start();
			} else {
				Toast.makeText(this, "所选文件不是乐自游得离线包！", Toast.LENGTH_SHORT).show();
			}
			Log.w("this", "這個是文件");
		}

	}

	// 文件筛选
	// 功能：非空文件夹在前，其后是.pkg文件
	public List<File> sortFile(File[] files) {
		// Example: for the entries maps (a non-empty folder), x (an empty folder), b.pkg and
		// c.txt, fList becomes [maps, b.pkg]. Within each group the order follows listFiles, and
		// no sorting is done.
		List<File> fileTempList = new ArrayList<File>();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0) {
					fList.add(file);
				} else if (file.isFile() && file.getName().contains(".pkg")) {
					fileTempList.add(file);
				}
			}

		}
		// Package files are added after all folders. The method returns fList itself, and
		// getFileDir ignores the return value.
		fList.addAll(fileTempList);

		return fList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 这里重写了监听按键的方法
		// A repeat count of 0 means holding Back down pops only one level.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (tempStack.isEmpty())
				return super.onKeyDown(keyCode, event);
			else {
				// Back goes up one level and is consumed, so the screen stays open until the stack
				// is empty.
				temp = tempStack.pop();// 获取Stack里面的temp（上一次存储的路径）
				getFileDir(temp);
				return false;
			}
		}
		return false;
	}

	/**
	 * 当menu准备显示的时候
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		/** 如果正在播放，则有停止播放功能 */
		boolean isPlaying = (Boolean) AppCache.get("MEDIAISPLAYING");
		// Only makes menu item 1 visible. Nothing here hides it again.
		if (isPlaying) {
			menu.getItem(1).setVisible(true);
		}
		return true;
	}
}
