/*
 * Lists the stored chat history for the customer id passed as the "cid" extra. Messages come from
 * the consulting DAO and are shown through the bound adapter.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.ChatHistoryListViewAdater;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.ConsultingDao;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.socket.Msg;

import java.util.ArrayList;
import java.util.List;

//在线咨询历史记录查看
public class ConsultingHistorActivity extends Activity {
	private ListView historyListView;
	private List<Msg> msgList = new ArrayList<Msg>();
	private ChatHistoryListViewAdater adater;
	private final static String TAG = "ConsultingHistorActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulting_history);
		historyListView = (ListView) findViewById(R.id.msgHistorylistView);
		adater = new ChatHistoryListViewAdater(this, msgList);
		historyListView.setAdapter(adater);
		// If the cid is null or blank, no query runs and the list stays empty.
		Object obj = this.getIntent().getExtras().get("cid");
		Log.e(TAG, "查看历史:" + obj);
		if (obj != null && !obj.toString().trim().equals("")) {
			String cid = obj.toString().trim();
			try {
				ConsultingDao msgDao = DaoFactory.getConsultingDao();
				// A DBException is only logged, leaving the list empty. The size log queries the
				// database a second time instead of reusing this result.
				msgList.addAll(msgDao.getList(cid));
				adater.notifyDataSetChanged();
				Log.e(TAG, "查看历史 SIZE:" + msgDao.getList(cid).size());
			} catch (DBException e1) {
				Log.e(TAG, e1.getMessage());
			}
		}
	}
}
