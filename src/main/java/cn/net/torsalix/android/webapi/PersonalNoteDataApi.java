/*
 * Fetches a member's personal notes from the personal_note/syncNoteInfo action. Each entry's id,
 * title, content and cityName is copied into a PersonalNote. The result is null when
 * personalNoteList is absent or empty, and the elapsed time is logged under getJsonDataTime.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.domain.PersonalNote;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PersonalNoteDataApi extends JsonDataApi {
	private static final String ACTION_NAME= "personal_note";
	public static List<PersonalNote> syncPersonalNote(Long memberId) throws Exception{
		List<PersonalNote> personalNotes = null;
		// Start time for the elapsed-time log, which covers both the request and the mapping loop.
		long pTimeS = System.currentTimeMillis();
		JsonDataApi api = JsonDataApi.getInstance();
		// memberId must be non-null because toString is called on it.
		api.addParam("memberId", memberId.toString());
		JSONObject result = api.postForJsonResult(getUrl(ACTION_NAME, "syncNoteInfo"));
		JSONArray personalNoteArray = result.getJSONArray("personalNoteList");
		if (personalNoteArray != null && personalNoteArray.size() > 0) {
			personalNotes = new ArrayList<PersonalNote>();
			for (int i = 0; i < personalNoteArray.size(); i++) {
				PersonalNote personalNote = new PersonalNote();
				JSONObject aJsonObject = (JSONObject) personalNoteArray.get(i);
				personalNote.setId(aJsonObject.getLong("id"));
				personalNote.setTitle(aJsonObject.getString("title"));
				personalNote.setContent(aJsonObject.getString("content"));
				personalNote.setCityName(aJsonObject.getString("cityName"));
				personalNotes.add(personalNote);
			}
		}
        Log.d("getJsonDataTime",String.valueOf(System.currentTimeMillis()-pTimeS));
		return personalNotes;
	}

}
