/*
 * Wraps server calls for shared activities, weibo status feeds and status posting; each call takes
 * a fresh JsonDataApi from getInstance, adds form parameters and posts to a URL built by
 * getUrl(module, action). Replies are JSON, and most success checks read an int field, often
 * inside a "root" object, and compare it to 1. addUserStatus switches to a multipart upload
 * through SocketHttpRequester when an image file exists, recompressing large images into a sibling
 * file first. getWeiboStatus and sendToServer catch exceptions and return an empty list or false,
 * while the other methods pass them to the caller.
 */
package cn.net.torsalix.android.webapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import cn.net.torsalix.android.common.AppData;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.FormFile;
import cn.net.torsalix.android.common.PathManager;
import cn.net.torsalix.android.common.SocketHttpRequester;
import cn.net.torsalix.android.domain.Status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiboDataApi extends JsonDataApi
{

	public static int WEIBOTYPE_SINA = 1 ;
	public static int WEIBOTYPE_TENXUN = 2 ;
	public static int WEIBOTYPE_EASYNET = 3 ;
	
	public JSONObject getActivity(Long cityId, int type, Long typeNum)
			throws Exception
	{

		JsonDataApi api = getInstance();
		api.addParam("cityId", cityId.toString());
		api.addParam("type", String.valueOf(type));
		api.addParam("typeNum", typeNum.toString());

		JSONObject jsonResult = api.postForJsonResult(super
				.getUrl("share_gambit", "backGambit"));

		// fastjson's getIntValue yields 0 for a missing key as well, so a reply without gambitId
		// also returns null.
		if (jsonResult.getIntValue("gambitId") != 0)
			return jsonResult;
		else
			return null;
	}

	public boolean sendToServer(int gambitId, String weiboId, int weiboType,
			String shareContent, String beforeMd)
	{
		boolean flag = false;

		try
		{
			JsonDataApi api = getInstance();
			api.addParam("gambitId", String.valueOf(gambitId));
			api.addParam("weiboId", weiboId);
			Log.w("调试", "weibo id   " + weiboId);
			api.addParam("weiboType", String.valueOf(weiboType));
			api.addParam("shareContent", shareContent);
			// Only the MD5 of beforeMd is sent, under the name afterMd; the raw value never leaves
			// the device.
			beforeMd = AppMethod.getMD5Str(beforeMd);
			api.addParam("afterMd", beforeMd);
			JSONObject jsonResult = api.postForJsonResult(super
					.getUrl("share_join", "saveJoin"));

			// A missing status reads as 0, and any value other than 0 or 1 leaves flag false.
			if (jsonResult.getIntValue("status") == 1)
			{
				// 返回1参加成功，0参加失败
				Log.w("调试", "发送微博参加活动！   参加成功");
				flag = true;
			} else if (jsonResult.getIntValue("status") == 0)
			{
				Log.w("调试", "发送微博参加活动！    参加失败");
				flag = false;
			}

		} catch (Exception e1)
		{
			Log.w("调试", "发送微博参加活动！    出现错误");
			flag = false;
			e1.printStackTrace();
		}

		return flag;
	}

	public List<Status> getWeiboStatus(int currentPage, long sinceId,
			String cityId)
	{
		List<Status> sList = new ArrayList<Status>();
		try
		{
			JsonDataApi jsonDataApi = getInstance();
			jsonDataApi.addParam("currentPage", String.valueOf(currentPage));
			jsonDataApi.addParam("cityId", cityId);

			// A sinceId of 0 means none was given, so the parameter is left out of the request.
			if (sinceId != 0)
			{
				jsonDataApi.addParam("sinceId", sinceId + "");
			}

			JSONObject jObject = jsonDataApi.postForJsonResult(super.getUrl(
					"weibo_status", "newStatus"));

			Log.i("WeiboDataApiWeiboDataApi", jObject.toJSONString());

			// The reply must look like {root:{list:[...]}}; a missing root or an empty or missing
			// list gives an empty result.
			jObject = jObject.getJSONObject("root");
			if (jObject != null)
			{
				JSONArray jArray = jObject.getJSONArray("list");

				if (jArray != null && jArray.size() > 0)
				{
					for (Object object : jArray)
					{
						jObject = (JSONObject) object;
						Status status = new Status(jObject);
						sList.add(status);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return sList;
	}

	public boolean sendActivity(String string) throws Exception
	{

		JsonDataApi api = getInstance();
		// string must be a status JSON with a user object, or the call at the status.sname line
		// throws a NullPointerException to the caller.
		JSONObject object = JSONObject.parseObject(string);
		api.addParam("status.text", object.getString("text")); // 发送微博的内容
		api.addParam("status.source", object.getString("source")); // 微博来源

		if (object.getString("original_pic") != null)
		{
			api.addParam("status.original_pic", object.getString("original_pic")); // 发送微博图片地址！！
		}

		api.addParam("status.sname", object.getJSONObject("user").getString("name")); // 发言人
		api.addParam("status.uid", AppData.getUserId()); // 自定义登录用户ID！！！！
		api.addParam("status.mid", object.getString("id")); // 记录微博唯一的ID
		Location location = AppMethod.getLocation();

		if (null != location)
		{
			api.addParam("status.latitude", location.getLatitude() + ""); // 记录位置
			api.addParam("status.longitude", location.getLongitude() + ""); // 记录位置
		}

		JSONObject jsonResult = api.postForJsonResult(super.getUrl(
				"weibo_status", "addUserStatus"));
		// A reply without root throws a NullPointerException here rather than returning false.
		jsonResult = jsonResult.getJSONObject("root");
		return jsonResult.getIntValue("result") == 1;// 1为发送成功

	}
	/**
	 * Returns a copy at half size, rotated by 90 degrees, and recycles the input, so callers must
	 * not use the input afterwards.
	 */
	private Bitmap decodeFileByBitmap(Bitmap mBitmap){
		 int bWidth = mBitmap.getWidth();
		 int bHeight = mBitmap.getHeight();
		 Matrix matrix = new Matrix();
		 matrix.postScale(0.5f, 0.5f);
		 matrix.postRotate(90);
		 // With filtering on, e.g. a 1600x1200 input is halved to 800x600 and rotated to 600x800.
		 Bitmap orBitmap = Bitmap.createBitmap(mBitmap,0,0,bWidth, bHeight
		 , matrix, true);
		 mBitmap.recycle();
		 return orBitmap;
		 
	}

	// 发送微博信息
	public boolean addUserStatus(String userid, String content, String img,
			String memberName) throws Exception
	{
		boolean flag = false;
		// 有图片则
		if (img != null && new File(img).exists())
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("status.text", content);
			params.put("status.source", "来自乐自游-Android客户端");
			params.put("status.memberId", userid);
			params.put("status.memberName", memberName);
			Location location = AppMethod.getLocation();

			if (null != location)
			{
				params.put("status.latitude", location.getLatitude() + ""); // 记录位置
				params.put("status.longitude", location.getLongitude() + ""); // 记录位置
			}
			File imgfile = new File(img);
			Log.e("拍照图片1", imgfile.length()+"");
			// All decoding below reads newPath, not img, so the file at that cache path is what
			// gets recompressed.
			String newPath=PathManager.getWeiboImageCachePath(img);

			// 图片不小于1MB时压缩后再上传
			if ((imgfile.length() / 1024 / 1024) >= 1) {
			    Bitmap bitmap ;
				// On devices whose Build.DEVICE contains "9100", the image is halved and turned 90
				// degrees the same way decodeFileByBitmap does.
				if(Build.DEVICE.contains("9100")){
					Bitmap mBitmap = BitmapFactory.decodeFile(newPath);
					int bWidth = mBitmap.getWidth();
					int bHeight = mBitmap.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(0.5f, 0.5f);
					matrix.postRotate(90);
					 bitmap = Bitmap.createBitmap(mBitmap,0,0,bWidth, bHeight
					, matrix, true);
					mBitmap.recycle();
				}else{
				    bitmap = BitmapFactory.decodeFile(newPath);
				}
			
				// The recompressed JPEG goes to newPath plus "_", leaving the cached file
				// untouched.
				String newImg=newPath+"_";
			    BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(new File(newImg)));
				  boolean success;
				  Log.e("bitmap.getWidth", bitmap.getWidth()+"");
				  if(bitmap.getWidth()>800){
					    BitmapFactory.Options op = new BitmapFactory.Options();
						// Integer sampling factor, e.g. a width of 2000 gives 2 and 1700 gives 2;
						// it is only used by the redecode in the branch below.
						op.inSampleSize =bitmap.getWidth()/800;
						op.inJustDecodeBounds = false;
						if(Build.DEVICE.contains("9100")){
							Bitmap tempbitmap = BitmapFactory.decodeFile(newPath,op);
							 bitmap=decodeFileByBitmap( tempbitmap);
								// decodeFileByBitmap has already recycled tempbitmap, so the
								// isRecycled check keeps it from being recycled twice.
								if (tempbitmap != null && !tempbitmap.isRecycled()) {
									tempbitmap.recycle();
								}
						}
						
						 // JPEG quality 80 applies whether or not the width exceeds 800.
						 success = bitmap.compress(
									Bitmap.CompressFormat.JPEG, 80, bos);
						 
				  }else{
					 success = bitmap.compress(
								Bitmap.CompressFormat.JPEG, 80, bos);
				  }

					bos.flush();
					bos.close();
					// imgfile points to the new file only if compress succeeded; otherwise the
					// original img file is uploaded.
					if (success && bitmap!=null && !bitmap.isRecycled()) {
						bitmap.recycle();
						imgfile=new File(newImg);
					}
				

			}
			 Log.e("拍照图片2", imgfile.length()+"");
			FormFile file = new FormFile(imgfile.getName(), imgfile,
					"weiboImg", null);

			// The upload's own boolean is returned; no JSON reply is parsed on this path.
			flag = SocketHttpRequester.post(
					super.getUrl("weibo_status", "addMemberStatus"), params,
					file);
		} else
		{
			// Without an existing image file, the same addMemberStatus action gets a plain form
			// post and success is read from root.result.
			JsonDataApi api = getInstance();
			api.addParam("status.memberId", userid);
			api.addParam("status.memberName", memberName);
			api.addParam("status.text", content);
			api.addParam("status.source", "来自乐自游-Android客户端");
			Location location = AppMethod.getLocation();

			if (null != location)
			{
				api.addParam("status.latitude", location.getLatitude() + ""); // 记录位置
				api.addParam("status.longitude", location.getLongitude() + ""); // 记录位置
			}

			JSONObject jsonResult = api.postForJsonResult(super.getUrl(
					"weibo_status", "addMemberStatus"));
			jsonResult = jsonResult.getJSONObject("root");
			flag = jsonResult.getIntValue("result") == 1;// 1为发送成功
		}
		return flag;
	}

	
	
}
