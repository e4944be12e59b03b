/*
 * Sends a login record to the web API. put copies the non-null fields of a LoginInfo into request
 * parameters, adds a fixed type and a new token, posts them to the record method of the login_info
 * action and returns the reply's result flag; getTokenId also stores each token it makes in
 * AppCache under TOKENID.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.domain.LoginInfo;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

/**
 * 登录时候需要提交的数据。
 */
public class LoginDataApi extends JsonDataApi {

    /** WebApi Action名称 */
    private static final String ACTION_NAME = "login_info";

    /**
     * 登录时候提交数据
     * 
     * @param loginInfo
     * @return 提交结果
     * @throws Exception
     */
    public static boolean put(LoginInfo loginInfo) throws Exception {
        JsonDataApi api = JsonDataApi.getInstance();
        if (loginInfo.getMemberId() != null)
            api.addParam("info.memberId", loginInfo.getMemberId().toString());
        if (loginInfo.getAddress() != null)
            api.addParam("info.address", loginInfo.getAddress());
        if (loginInfo.getImsi() != null)
            api.addParam("info.imsi", loginInfo.getImsi());
        if (loginInfo.getLongitude() != null)
            api.addParam("info.longitude", loginInfo.getLongitude());
        if (loginInfo.getVersion() != null)
            api.addParam("info.ver", loginInfo.getVersion());
        api.addParam("info.type", "1");
        // Each call makes a new token and overwrites the one cached under TOKENID.
        api.addParam("info.tokenId", getTokenId());
        if (loginInfo.getLatitude() != null)
            api.addParam("info.latitude", loginInfo.getLatitude());
        Log.w("dd-Market",loginInfo.getMarket());
        api.addParam("info.market", loginInfo.getMarket());
        JSONObject jo = api.postForJsonResult(JsonDataApi.getUrl(ACTION_NAME,
                "record"));

        // A reply without result gives a null Boolean, and unboxing it throws
        // NullPointerException.
        return jo.getBoolean("result");
    }

    public static String getTokenId() {
        SecureRandom random = new SecureRandom();
        long time=System.currentTimeMillis() / 1000;
        // An int plus a long is computed as a long, so nextInt of -5000 with time 1000 gives the
        // token -4000.
        String tokenId = String.valueOf(random.nextInt() + time);
        AppCache.put("TOKENID", tokenId);
        Log.w("tokenId", tokenId);
        return tokenId;
    }

}
