/*
 * Downloads one remote image through FileUtil.download and saves it as test.jpg under the path
 * FileUtil.getAppRootPath returns; the test passes as long as the call does not throw.
 */
package cn.net.torsalix.android.test;

import android.test.AndroidTestCase;

import cn.net.torsalix.android.common.FileUtil;

public class DownloadTest extends AndroidTestCase {

	public void testDownload() throws Exception {	
		String fileName = FileUtil.getAppRootPath() + "test.jpg";
		String addr = "http://i0.sinaimg.cn/dy/w/p/2011-05-04/1304479564_4ytXlx.jpg";
		FileUtil.download(addr , fileName);
	}

}
