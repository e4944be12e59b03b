/*
 * Installs the offline city packs bundled under assets on first run. Each pack is copied out of
 * the APK into the pack folder under the app root, unpacked, and imported into the database by
 * PackDataApi, and then its temporary files are removed. A pack that fails is logged and skipped,
 * so the rest still install.
 */
package cn.net.torsalix.android.common;

import android.content.Context;
import android.util.Log;

import cn.net.torsalix.android.webapi.PackDataApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 初次运行时安装随软件打包的离线数据。
 * <p>
 * 打包数据是assets/pack下的城市离线包（与下载的离线包格式相同，文件名为城市ID，如12.zip），
 * 逐个复制到程序目录，解包后导入数据库，再删除临时文件
 */
public class InitData {
	private static final String TAG = "InitData";
	/** assets中存放打包数据的目录 */
	private static final String PACK_DIR = "pack";

	private Context context;

	public InitData(Context context) {
		this.context = context;
	}

	/**
	 * 安装全部打包数据，单个包失败只记录日志，不影响其余的包
	 */
	public void installData() throws IOException {
		String[] packs = context.getAssets().list(PACK_DIR);
		if (packs == null) {
			return;
		}
		File packFolder = new File(FileUtil.getAppRootPath() + PACK_DIR);
		packFolder.mkdirs();
		for (String name : packs) {
			// Skips names with no extension or a leading dot, such as README or .nomedia, because
			// the pack name is the part before the last dot.
			if (name.lastIndexOf(".") <= 0) {
				continue;
			}
			String packPath = new File(packFolder, name).getPath();
			String packName = name.substring(0, name.lastIndexOf("."));
			Log.w(TAG, "安装打包数据：" + name);
			try {
				copyAsset(PACK_DIR + "/" + name, packPath);
				// The data path passed on is the copy's path without its extension. A numeric pack
				// name such as 12 becomes city id 12, and other names pass null.
				if (PackDataApi.unPack(packPath)) {
					PackDataApi.updateData(LeziyouConstant.PACK_TYPE_3,
							packPath.substring(0, packPath.lastIndexOf(".")),
							packName.matches("\\d+") ? Long.valueOf(packName) : null, null);
				}
			} catch (Exception e) {
				Log.e(TAG, "安装打包数据失败：" + name);
				e.printStackTrace();
			}
			// Runs whether or not the pack installed, so cleanup happens for failed packs too.
			PackDataApi.delTemDir(packPath);
		}
	}

	private void copyAsset(String assetName, String filePath) throws IOException {
		InputStream in = context.getAssets().open(assetName);
		OutputStream out = new FileOutputStream(filePath);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
