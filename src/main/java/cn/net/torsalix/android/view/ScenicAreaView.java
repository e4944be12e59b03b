/*
 * Fills the scenic-spot list inside a given view for the city held in AppCache and opens a spot's
 * detail screen on tap. Building an instance wires the list to an adapter over the shared tList
 * and starts a background fetch. The fetch thread hands its result to the handler, which replaces
 * tList and tells the adapter to redraw, so the list is only changed on the handler's thread. The
 * static getInstance keeps one instance and rebuilds it when the context or view object changes.
 */
package cn.net.torsalix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.activity.ScenicAreaInfoActivity;
import cn.net.torsalix.android.adapter.ScenicAreaAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.domain.TravelSpot;
import cn.net.torsalix.android.webapi.SpotAreaDataApi;

import java.util.ArrayList;
import java.util.List;

public class ScenicAreaView implements AdapterView.OnItemClickListener {
	private static ScenicAreaView scenicAreaView = null;
	private Context context;
	private View view;
	private ListView listView;
	/**
	 * Shared by the adapter, the handler and onItemClick, so clicks index into the same data the
	 * list shows.
	 */
	private List<TravelSpot> tList = new ArrayList<TravelSpot>();
	private ScenicAreaAdapter scenicAreaAdapter;
	private Activity activity;
	private final static int DATA_FINISH = 256;
	/**
	 * Created with the instance, so it is bound to the Looper of the thread that calls
	 * getInstance, which must have one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_FINISH:
				tList.clear();
				tList.addAll((List<TravelSpot>) msg.obj);
				scenicAreaAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		};
	};
	private Intent intent = null;

	private ScenicAreaView() {

	}

	/**
	 * The first call builds the view. Later calls with another context or view build it again
	 * for them, and nothing is returned.
	 */
	public static void getInstance(Context context,View view){

		// Context and view are compared by identity, so a new view object forces a rebuild and a
		// fresh fetch.
		if (scenicAreaView == null || scenicAreaView.context != context || scenicAreaView.view != view) {

			scenicAreaView = new ScenicAreaView(context,view);

		}
	}
	
	private ScenicAreaView(Context context,View view) {
		this.context = context;
		this.view = view;
		// The context has to be an Activity, or this cast throws.
		this.activity = (Activity)context;
		listView = (ListView) view.findViewById(R.id.scenic_list);
		scenicAreaAdapter = new ScenicAreaAdapter(context, tList,listView);
		listView.setAdapter(scenicAreaAdapter);
		listView.setOnItemClickListener(this);
		initData();
	} 
		
	public void initData() {
		new Thread() {
			public void run() {
				SpotAreaDataApi scenicAreaDataApi = new SpotAreaDataApi();
				try {
					// Needs a city already stored in AppCache.
					List<TravelSpot> trLists = scenicAreaDataApi.getTravelSpotList(AppCache.getCity().getId());
					// A null result or an exception leaves the list as it was.
					if(trLists != null) {
						handler.obtainMessage(DATA_FINISH, trLists).sendToTarget();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight into tList because the adapter is built over the same list.
		TravelSpot travelSpot = tList.get(position);
		intent = new Intent(activity, ScenicAreaInfoActivity.class);
		intent.putExtra("SCENICAREAID", travelSpot.getId());
		activity.startActivity(intent);

	}

}
