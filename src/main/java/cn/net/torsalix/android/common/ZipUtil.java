/*
 * Extracts every entry of a zip into a directory, keeping the entry paths, and can delete the
 * archive afterwards.
 */
package cn.net.torsalix.android.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 离线包解压工具
 */
public class ZipUtil {

	/**
	 * 把zip包解压到指定目录，保留包内的目录结构
	 * @param zipPath zip文件路径
	 * @param destDir 解压目录，不存在时创建
	 * @param deleteZip 解压后是否删除zip文件
	 */
	public static void unZip(String zipPath, String destDir, boolean deleteZip) throws IOException {
		File dir = new File(destDir);
		dir.mkdirs();
		// Canonical paths resolve .. segments and links, so each entry's real destination can be
		// compared against this one.
		String canonicalDir = dir.getCanonicalPath();
		ZipFile zipFile = new ZipFile(zipPath);
		try {
			byte[] buffer = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dir, entry.getName());
				String canonicalPath = file.getCanonicalPath();
				// Appending the separator keeps /data/pack2/x from counting as inside /data/pack.
				// Any entry outside the directory stops the extraction, and files already written
				// stay.
				if (!canonicalPath.equals(canonicalDir) && !canonicalPath.startsWith(canonicalDir + File.separator)) {
					throw new IOException("Zip entry is outside the destination directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are created for every file because entries may appear before their
				// directory entries, or with no directory entry at all.
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					int count;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
		// Reached only after all entries were written, so a failed extraction keeps the zip.
		if (deleteZip) {
			new File(zipPath).delete();
		}
	}
}
