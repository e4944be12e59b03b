/*
 * Fetches one note by id. getNote posts the id to the jsonGetNote method of the note action,
 * builds a Note from the noteApi object in the reply and attaches an Img for each entry of the
 * reply's imgs array. The city and note type come from AppCache and not from the reply, so both
 * must be cached before the call. The time taken by the whole call is logged under
 * getJsonDataTime.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Note;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取游记
 * 
 */
public class NoteDataApi extends JsonDataApi {

    /** WebApi Action名称 */
    private static final String ACTION_NAME = "note";

    /**
     * 根据游记Id获取一篇游记
     * 
     * @param noteId
     * @return
     * @throws Exception
     */
    public static Note getNote(Long noteId) throws Exception {
        long pTimeS = System.currentTimeMillis();
        JsonDataApi api = JsonDataApi.getInstance();
        api.addParam("noteId", noteId.toString());
        JSONObject jo = api.postForJsonResult(JsonDataApi.getUrl(ACTION_NAME,
                "jsonGetNote"));

        JSONObject jsonNote = jo.getJSONObject("noteApi");
        // 游记
        Note item = new Note();
        item.setId(jsonNote.getLong("id"));
        // AppCache.getCity() must return a city, otherwise getId throws NullPointerException.
        City city = AppCache.getCity();
        item.setCityId(city.getId());
        // The cached value must be a Long or null, and any other type throws ClassCastException.
        item.setNoteTypeId((Long) AppCache.get("noteTypeId"));
        item.setImgCount(jsonNote.getInteger("imgCount"));
        item.setIsMoreImg(jsonNote.getInteger("isMoreImg"));
        item.setTitle(jsonNote.getString("title"));
        item.setContent(jsonNote.getString("content"));
        item.setIntro(jsonNote.getString("intro"));
        item.setHotspotId(jsonNote.getLong("hotspotId"));
        item.setHotspotName(jsonNote.getString("hotspotName"));
        item.setNotice(jsonNote.getString("notice"));
        item.setSmaImg(jsonNote.getString("smaImg"));
        item.setLinkToCity(jsonNote.getInteger("linkToCity"));
        item.setRecome(jsonNote.getInteger("recome"));

        List<Img> imgs = new ArrayList<Img>();
        JSONArray jArray = jo.getJSONArray("imgs");
        // When imgs is missing or empty, setImgs is never called and the note keeps its default
        // image list.
        if (jArray != null && jArray.size() > 0) {
            for (Object object : jArray) {
                // Each element must be a JSON object, or the cast throws ClassCastException.
                JSONObject jObject = (JSONObject) object;
                Img img = new Img();
                img.setId(jObject.getLong("id"));
                img.setBigImg(jObject.getString("bigImg"));
                img.setMidImg(jObject.getString("midImg"));
                img.setSmaImg(jObject.getString("smaImg"));
                img.setDescribe(jObject.getString("describe"));
                img.setTitle(jObject.getString("title"));
                img.setImg_hotspotId(jObject.getLong("img_hotspotId"));
                // Each image is linked back to this note through its id, with objType fixed at 1.
                img.setObjId(item.getId());
                img.setObjType(1);
                imgs.add(img);
            }
            Log.w("----", imgs.size() + "");
            item.setImgs(imgs);
        }

        long pTimeE = System.currentTimeMillis();
        Log.d("getJsonDataTime", String.valueOf(pTimeE - pTimeS));
        return item;
    }

}
