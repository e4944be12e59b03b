/*
 * Serializes any object to a file and reads one back through Java object streams, printing
 * failures to standard error instead of throwing. The writer reports the result as a boolean. The
 * reader returns null on any failure, so a caller cannot tell a failed read from a stored null.
 * Both methods close their stream in finally whenever it was opened.
 */
package cn.net.torsalix.android.common.crypto.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileOperationHelper {

	/**
	 * 将密钥对象写到本地文件
	 * @param filename 密钥文件的路径
	 * @param object 写进到文件中的密钥对象
	 * @return 写入成功返回true，写入失败时输出错误信息并返回false
	 */
	public static boolean writeKeyToFile(String filename, Object object){
		// Only a caught exception clears this flag; a failure while closing is printed but still
		// leaves true.
		boolean ret = true;
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream creates or truncates the file; a missing parent directory surfaces
			// as FileNotFoundException.
			oos = new ObjectOutputStream(new FileOutputStream(new File(filename)));
			oos.writeObject(object);
			oos.flush();
		} catch (FileNotFoundException e) {
			System.err.println("对应的文件没有找到！" + e.getMessage());
			ret = false;
		} catch (IOException e) {
			System.err.println("对应的文件IO操作异常！" + e.getMessage());
			ret = false;
		} finally {
			// oos stays null when the constructor threw, so there is nothing to close.
			if(oos != null){
				try {
					oos.close();
				} catch (IOException e) {
					System.err.println("对应的文件IO操作异常！" + e.getMessage());
				}
			}
		}
		return ret;
	}
	
	/**
	 * 从本地文件读取出密钥
	 * @param filename 密钥文件的路径
	 * @return  密钥对象
	 */
	public static Object readKeyFromFile(String filename){
		// Stays null unless readObject completes.
		Object retObj = null;
		
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(new File(filename)));
			// Only the first serialized object is read; ClassNotFoundException arises when its
			// class is not available at runtime.
			retObj = ois.readObject();
		} catch (FileNotFoundException e) {
			System.err.println("【FP】文件没有找到！" + e.getMessage());
		} catch (IOException e) {
			System.err.println("【FP】读写操作异常！" + e.getMessage());
		} catch (ClassNotFoundException e) {
			System.err.println("【FP】类文件没有找到！" + e.getMessage());
		} finally {
			if(ois != null){
				try {
					ois.close();
				} catch (IOException e) {
					System.err.println("【FP】读写操作异常！" + e.getMessage());
				}
			}
		}
		
		return retObj;
	}

}
