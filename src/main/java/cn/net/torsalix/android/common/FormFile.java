/*
 * Describes the file part of a multipart form: the file to stream, its form field name, the
 * filename sent to the server and its content type.
 */
package cn.net.torsalix.android.common;

import java.io.File;

/**
 * 表单中上传的文件
 */
public class FormFile {

	private String filname;//文件名称
	private File file;//上传的文件
	private String parameterName;//表单字段名称
	private String contentType;//内容类型

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	/**
	 * May be null or blank, in which case SocketHttpRequester sends application/octet-stream.
	 */
	public String getContentType() {
		return contentType;
	}
}
