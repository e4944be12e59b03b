/*
 * Low-level HTTP layer. An instance collects form parameters through addParam; postRequest sends
 * them as a URL-encoded POST in the configured charset and returns the body text, and getRequest
 * fetches a URL with GET and reads the body through retrieveInputStream. getUrl builds the
 * endpoint addresses the subclasses post to. Nothing here clears params, so every later post on
 * the same instance resends all earlier parameters. returnBitMap stands apart and downloads an
 * image with HttpURLConnection.
 */
package cn.net.torsalix.android.webapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

/**
 * WebDataApi网络联接提供层。
 * <p>
 * 此类负责网络联接服务，并将网络返回的字符串传给上层解析
 */
public class WebDataApi {
	private static final String TAG = "WebDataGetAPI";

	/** 浏览器的类型。 */
	private static final String USER_AGENT = "Mozilla/4.5";

	/** HTTP响应状态码。 */
	private static final int HTTP_RES_SUCESS_STATUS = 200;

	/** 请求参数列表 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	/** 请求参数编码 */
	private String charset = "UTF-8";
	
	public void addParam(String name,String value){
		// Duplicate names are kept, and both pairs are sent.
		params.add(new BasicNameValuePair(name, value));
	}
	
	/**
	 * 获取API地址
	 * @param actionName action名
	 * @param method 方法名
	 * @return
	 */
	public static String getUrl(String actionName,String method){
		// The address is the API root, then the action, "!", the method and ".action". For
		// example, ("signin", "allActivity") gives the root followed by
		// "signin!allActivity.action".
		String apiRoot = AppConfig.getInstance().getApiRoot();
		StringBuffer sb = new StringBuffer();
		sb.append(apiRoot).append(actionName);
		sb.append("!").append(method).append(".action");
		return sb.toString();
	}
	
	/**
	 * Same pattern as getUrl, but the host comes from the system property testApiHost, with a
	 * fixed default.
	 */
	protected static String getTestUrl(String actionName,String method){
		// 测试服务器地址可用系统属性testApiHost指定，默认192.168.18.80
		String testApiRoot = "http://" + System.getProperty("testApiHost", "192.168.18.80") + "/travel-api/api/";
		StringBuffer sb = new StringBuffer();
		sb.append(testApiRoot).append(actionName);
		sb.append("!").append(method).append(".action");
		return sb.toString();
	}
	
	/**
	 * codeMethod is appended to the query string as is, without URL encoding.
	 */
	protected static String getPhpTestUrl(String codeMethod){
		StringBuffer sb = new StringBuffer();
		sb.append("http://192.168.18.235/portal.cityguide.example/?mod=phone&");
		sb.append("code=").append(codeMethod);
		return sb.toString();
	}
	
	/**
	 * Post远程请求
	 * @param url 
	 * @return
	 * @throws Exception
	 */
	public String postRequest(final String url) throws Exception {

		long sT = System.currentTimeMillis();
		//保存返回结果
		String result = null;
		HttpPost httpPost = new HttpPost(url);
		
		AppMethod.Log(url);
		
		try {
			// The charset set through setCharset must be in place before this call, because it
			// encodes every collected parameter.
			httpPost.setEntity(new UrlEncodedFormEntity(params, charset));
			
			// A new client is created for every post.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			final int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(TAG, "statuscode = " + statusCode);

			// Any status other than 200 returns null instead of throwing, so callers must check
			// for null.
			if (statusCode == HTTP_RES_SUCESS_STATUS) {

				result = EntityUtils.toString(httpResponse.getEntity());

			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			// The original exception is rethrown unchanged after logging.
			throw e;
		} finally {
			// Runs on success and failure alike. The body has already been read into result, so
			// aborting only releases the connection.
			httpPost.abort();
		}
		
		long eT = System.currentTimeMillis();
		// Logs the elapsed milliseconds of the whole request.
		Log.w("網絡加載時間", (eT-sT)+"");
		return result;
	}
	
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getRequest(final String url) throws Exception {

		return getRequest(url, new DefaultHttpClient(new BasicHttpParams()));
	}

	public String getRequest(final String url, final DefaultHttpClient client)
			throws Exception {

		String result = null;
		HttpGet getMethod = new HttpGet(url);
		Log.d(TAG, "do the getRequest,url=" + url);
		try {
			getMethod.setHeader("User-Agent", USER_AGENT);
			HttpResponse httpResponse = client.execute(getMethod);
			final int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(TAG, "statuscode = " + statusCode);
			// The status is only logged, so the body of an error response is returned like a
			// normal one.
			result = retrieveInputStream(httpResponse.getEntity());

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			// Unlike postRequest, failures are wrapped in a new Exception.
			throw new Exception(e);
		}finally{
			getMethod.abort();
		}

		return result;
	}

	protected String retrieveInputStream(final HttpEntity httpEntity) {
		// content length may be unknown (negative) or exceed the default buffer size, fall back to a default buffer size
		long contentLength = httpEntity.getContentLength();
		// An unknown length (-1) or anything over 10000 uses 10000, while 2048 gives a 2048-char
		// buffer.
		int length = (contentLength < 0 || contentLength > 10000) ? 10000 : (int) contentLength;
		StringBuffer stringBuffer = new StringBuffer(length);
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					httpEntity.getContent(), charset);
			char[] charArray = new char[length];
			int count;
			// Reads at most length-1 chars per pass and appends each chunk until the reader
			// reports no more data.
			while ((count = inputStreamReader.read(charArray, 0, length - 1)) > 0) {
				stringBuffer.append(charArray, 0, count);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}

		// Read errors are only logged, so the text read before the error is returned, possibly
		// empty.
		return stringBuffer.toString();
	}
	
	/**
	 *  网络加载图片
	 * @param bitMapUrl
	 * @return bitmap
	 */
	public static Bitmap returnBitMap(String bitMapUrl) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			if (!bitMapUrl.contains("http://")) {
				if (bitMapUrl.contains("member_header")) {
					bitMapUrl = "http://www.travelapp.example/" + bitMapUrl;
				} else {
					bitMapUrl = "http://api.travelapp.example/api/" + bitMapUrl;
				}
				Log.w("url", bitMapUrl);
			}
			myFileUrl = new URL(bitMapUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream yields null for undecodable data, so null means either a failed
			// download or an unreadable image.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
