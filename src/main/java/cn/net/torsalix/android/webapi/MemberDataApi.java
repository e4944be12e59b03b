/*
 * Wraps the member endpoints of the web API as static calls. Each method fills the JsonDataApi
 * from getInstance with parameters taken from a Member, posts to the URL built from an action name
 * and a method name, and turns the JSON reply into a result map, a boolean, a Member or an id.
 * Most methods use the member action, but updateMember posts to the accept action. Except in
 * OneKeyLogin, which returns 0 instead, failures from the post or from reading the reply reach the
 * caller as exceptions.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.domain.Member;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取会员信息
 */
public class MemberDataApi extends JsonDataApi {

    /** WebApi Action名称 */
    private static final String ACTION_NAME = "member";
    
    /**
     * Action used only by updateMember.
     */
    private static final String UPDATE_ACTION_NAME = "accept";

    /**
     * 登录
     * 
     * @param member
     * @return result、message、id、email
     * @throws Exception
     */

    public static Map<String, Object> login(Member member) throws Exception {
        // Map keys are result, message, id and email, and the id is kept as a string.
        Map<String, Object> info = new HashMap<String, Object>();
        JsonDataApi api = JsonDataApi.getInstance();
        api.addParam("member.mobile", member.getMobile());
        api.addParam("member.password", member.getPassword());
        api.addParam("member.imsi", member.getImsi());
        JSONObject jobj = api
                .postForJsonResult(JsonDataApi.getUrl(ACTION_NAME, "login"));
        String message = jobj.getString("message");
        Boolean result = jobj.getBoolean("result");
        // Both email and id are read from the nested member object, so a reply without it throws
        // NullPointerException here.
        String email = jobj.getJSONObject("member").getString("email");
        // The result is stored as it comes, so it is null in the map when the reply lacks it.
        info.put("result", result);
        info.put("message", message);
        info.put("id", jobj.getJSONObject("member").getString("id"));
        info.put("email", email);
        return info;
    }

    /**
     * 注册
     * 
     * @param member
     * @return result、message、id
     * @throws Exception
     */

    public static Map<String, Object> register(Member member) throws Exception {
        Map<String, Object> info = new HashMap<String, Object>();
        JsonDataApi api = JsonDataApi.getInstance();
        api.addParam("member.mobile", member.getMobile());
        api.addParam("member.password", member.getPassword());
        api.addParam("member.imsi", member.getImsi());
        JSONObject jobj = api.postForJsonResult(JsonDataApi.getUrl(ACTION_NAME,
                "moblieRegister"));
        String message = jobj.getString("message");
        Boolean result = jobj.getBoolean("result");
        info.put("result", result);
        info.put("message", message);
        // Unlike login, the id is read from the top level of the reply and not from a member
        // object.
        info.put("id", jobj.getString("id"));

        return info;
    }

    /**
     * 验证用户是否存在
     * 
     * @param member
     * @throws Exception
     */
    public static boolean validMemeber(Member member) throws Exception {
        JsonDataApi api = JsonDataApi.getInstance();

        api.addParam("member.mobile", member.getMobile());
        api.addParam("member.imsi", member.getImsi());
        JSONObject obj = api.postForJsonResult(JsonDataApi.getUrl("member",
                "validMemeber"));
        // Returned unboxed, so a reply lacking result throws NullPointerException.
        Boolean result = obj.getBoolean("result");
        return result;
    }

    /**
     * 修改密码
     * 
     * @param member
     * @throws Exception
     */
    public static Map<String, Object> modifyPwd(Member member, String newPassword)
            throws Exception {
        Map<String, Object> info = new HashMap<String, Object>();
        JsonDataApi api = JsonDataApi.getInstance();
        api.addParam("member.password", member.getPassword());
        // The member must carry a non-null id because toString is called on it directly.
        api.addParam("member.id", member.getId().toString());
        // The new password goes under a bare key, while the current one uses the member. prefix.
        api.addParam("newPassword", newPassword);
        JSONObject jobj = api.postForJsonResult(JsonDataApi.getUrl("member",
                "modifyPwd"));
        String message = jobj.getString("message");
        Boolean result = jobj.getBoolean("result");
        info.put("result", result);
        info.put("message", message);

        return info;
    }
    
    /**
     * 修改会员信息
     * @param member
     * @return
     * @throws Exception
     */
    public static Map<String, Object> modify (Member member) throws Exception{
        Map<String, Object> info = new HashMap<String, Object>();
        JsonDataApi api = JsonDataApi.getInstance();
        api.addParam("member.id", member.getId().toString());
        // Both id and loginName must be non-null because toString is called on them, while the
        // other fields are passed as they are.
        api.addParam("member.loginName", member.getLoginName().toString());
        api.addParam("member.email", member.getEmail());
        api.addParam("member.qq", member.getQq());
        api.addParam("member.memberName", member.getMemberName());
        api.addParam("member.shotName", member.getShotName());
        JSONObject jobj = api.postForJsonResult(JsonDataApi.getUrl("member",
                "modify"));
        String message = jobj.getString("message");
        Boolean result = jobj.getBoolean("result");
        info.put("result", result);
        info.put("message", message);
        return info;
    }

    /**
     * 根据用户Id获取用户信息
     * 
     * @param id
     * @return
     * @throws Exception
     */
    public static Member getMember(Long id) throws Exception {
        // Start time for the duration logged before returning.
        long pTimeS = System.currentTimeMillis();
        JsonDataApi api = JsonDataApi.getInstance();
        api.addParam("id", id.toString());
        JSONObject jsonNote = api.postForJsonResult(
                JsonDataApi.getUrl(ACTION_NAME, "getMemberById"))
                .getJSONObject("member");
        // Only id, loginName, email, qq, shotName and memberName are copied from the reply, so
        // other Member fields keep their defaults.
        Member item = new Member();
        item.setId(jsonNote.getLong("id"));
        item.setLoginName(jsonNote.getString("loginName"));
        item.setEmail(jsonNote.getString("email"));
        item.setQq(jsonNote.getString("qq"));
        item.setShotName(jsonNote.getString("shotName"));
        item.setMemberName(jsonNote.getString("memberName"));
        long pTimeE = System.currentTimeMillis();
        Log.d("getJsonDataTime", String.valueOf(pTimeE - pTimeS));
        return item;
    }

    /**
     * 移动客户端接受加推信息时间更新
     */
    public static void updateMember(Member member) throws Exception {
        JsonDataApi api = JsonDataApi.getInstance();
        api.addParam("imsi", member.getImsi());
        // The reply is not inspected, and only an exception from the post signals failure.
        api.postForJsonResult(JsonDataApi.getUrl(UPDATE_ACTION_NAME, "upAcceptTime"));
    }

    /**
     * 微博账号一键登录
     * 
     * @param member
     * @return 会员Id，失败时为0
     */
    public static long OneKeyLogin(Member member){
        
        JsonDataApi jsonDataApi = JsonDataApi.getInstance();
        // Appending an empty string turns the value into text, so a null reference would be sent
        // as the text null.
        jsonDataApi.addParam("member.wtype",  member.getWtype()+"");
        jsonDataApi.addParam("member.wid",member.getWid()+"");
        jsonDataApi.addParam("member.waccount",member.getWaccount());
        jsonDataApi.addParam("member.email", member.getEmail());
        jsonDataApi.addParam("member.imsi", member.getImsi());
        jsonDataApi.addParam("member.qq", member.getQq());
        jsonDataApi.addParam("member.shotName", member.getShotName());
        jsonDataApi.addParam("member.memberName", member.getMemberName());
        jsonDataApi.addParam("member.photo", member.getPhoto());
        // Stays 0 when the post throws, and fastjson's getLongValue also gives 0 when the reply
        // has no id.
        long id = 0;
        try {
            id = jsonDataApi.postForJsonResult(
                    JsonDataApi.getUrl(ACTION_NAME, "checkWeiBoAccount")).getLongValue("id");
        } catch (Exception e) {
            // The error is only printed, so callers see it only as a returned 0.
            e.printStackTrace();
        }
        return id;
    }
    /**修改用户最新版本 */
    public static boolean updateVersion(Long id, String version) throws Exception{
        JsonDataApi api = JsonDataApi.getInstance();
        api.addParam("version", version);
        api.addParam("id", id.toString());
        JSONObject jobj = api.postForJsonResult(JsonDataApi.getUrl(ACTION_NAME,"updateVersion"));
        // As in validMemeber, a missing result throws NullPointerException when unboxed on return.
        Boolean result = jobj.getBoolean("result");
        return result;
    }
}
