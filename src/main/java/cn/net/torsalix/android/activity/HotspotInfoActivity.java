/*
 * Shows the detail screen for one hotspot, loading it off the main thread and filling the view
 * once it arrives. initData reads HOTSPOTID and starts a worker thread that calls getHospotInfo.
 * That method reads the local store, refreshes from the web API when needed, and records a content
 * count. A non-null result is sent as message 340 to the handler built in initComfigData, which
 * fills the description, info text, images and action buttons on the handler's thread. The hotspot
 * field is written by that worker and read by every click and share handler, so each of those may
 * run before it is set.
 */
package cn.net.torsalix.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.AsyncImageLoader;
import cn.net.torsalix.android.adapter.CommentListAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.common.WeiboCommon;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.ContentCountDao;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.HotspotDao;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.domain.ContentCount;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.webapi.HotspotDataApi;

import java.util.ArrayList;
import java.util.List;

public class HotspotInfoActivity extends CommonInfoActivity implements
		View.OnClickListener {
	/**
	 * Set to true when the hotspot comes from the local store and false when it is fetched from
	 * the web API.
	 */
	private boolean isCache;
	private Hotspot hotspot = null;
	private int currentSize;
	private int currentPage = 1;
	private int pageSize = 30;
	/**
	 * Null until showComment first runs; showComment checks this to skip reloading.
	 */
	private List<Comment> commentList;
	private CommentListAdapter commentListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHotspotInfoView();
	}

	private void initHotspotInfoView() {
	}

	/**
	 * Ticks the favourite box when the current MEMBER_ID has channelId saved as a favourite
	 * channel. Hides the audio button when there is no audio path, and hides buttons 1 and 3 when
	 * either coordinate is empty. Any exception, such as a hotspot that has not loaded yet, is
	 * caught and printed, and any button not yet changed keeps its state.
	 */
	@Override
	protected void HidActionBtn() {
		try {
			LinearLayout btn_action1 = (LinearLayout) findViewById(R.id.btn_action1);
			LinearLayout btn_action2 = (LinearLayout) findViewById(R.id.btn_action2);
			LinearLayout btn_action3 = (LinearLayout) findViewById(R.id.btn_action3);
			LinearLayout btn_action4 = (LinearLayout) findViewById(R.id.btn_action4);

			LinearLayout btn_action5 = (LinearLayout) findViewById(R.id.btn_action5);

			CheckBox savefavbtn = (CheckBox) findViewById(R.id.noteinfo_fav);
			String memberId = AppConfig.getInstance()
					.getStoreValue("MEMBER_ID");
			Log.w("memberId", channelId + "--" + memberId);
			boolean isFavChannel = DaoFactory.getFavChannelDao().isFavChannel(
					memberId, String.valueOf(channelId));
			if (isFavChannel) {
				savefavbtn.setChecked(true);
			} else {
				savefavbtn.setChecked(false);
			}
			if (AppMethod.isEmpty(hotspot.getAudioPath())) {
				btn_action2.setVisibility(View.GONE);
			}
			if (AppMethod.isDoubleEmpty(hotspot.getLatitude())
					|| AppMethod.isDoubleEmpty(hotspot.getLongitude())) {
				btn_action1.setVisibility(View.GONE);
				btn_action3.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three parameters are ignored. Sets type to 2 and reads channelId from CHANNELID, which
	 * is 0 when the extra is absent, then creates the handler that initData's worker posts to.
	 */
	@Override
	public void initComfigData(int comfigType, Long infoId, Long infoChannelId) {
		type = 2;
		channelId = getIntent().getLongExtra("CHANNELID", 0);
		Log.i("HotspotInfoActivity", "CHANNELID" + channelId);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by initData's worker only after a non-null hotspot was stored in the field.
				// The description is posted to the web view 500 ms later, while the rest of the
				// view is filled right away.
				case 340:
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							putContentToWebView(hotspot.getDescription());
						}
					}, 500);
					progressLayout.setVisibility(View.GONE);
					setInfo();
					if (hotspot.getImgs() != null
							&& hotspot.getImgs().size() > 0) {
						setImagRadioGroup();
						AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
						// Only the first image's small-image URL is loaded into the main image
						// view; a null bitmap leaves the current image as it is.
						String path = ((Img) hotspot.getImgs().get(0)).getSmaImg();
						if (!AppMethod.isEmpty(path)) {
							asyncImageLoader
									.loadDrawable(path,
											new AsyncImageLoader.ImageCallback() {
												public void imageLoaded(
														Bitmap bmp,
														String imageUrl) {
													if (bmp != null) {
														note_ImageView.setImageBitmap(bmp);
													}

												}
											});

						}
					}
					// Runs last, so the audio and map buttons are hidden based on the loaded
					// hotspot.
					HidActionBtn();
					break;
				case SHOW_IMG:
					// 详细信息载入之前点击图片不做任何事
					if (hotspot != null) {
						browseImgs(hotspot.getImgs());
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Builds the note_time text line by line. Equal start and end times give the all-day label.
	 * Otherwise the start is shown, plus " 到 " and the end when the end is present; for example,
	 * 08:00 and 17:30 give "开放时间：08:00 到 17:30". When the AppCache city is null, the title is left
	 * unchanged.
	 */
	private void setInfo() {
		if (AppMethod.isEmpty(hotspot.getSituation()))
			((RadioGroup) findViewById(R.id.bar3)).setVisibility(View.GONE);
		city = AppCache.getCity();
		if (city != null) {
			// A cityName extra from the intent takes precedence over the cached city's name in the
			// title.
			if (getIntent().getStringExtra("cityName") != null) {
				txt_title.setText(getIntent().getStringExtra("cityName") + "-"
						+ hotspot.getName());
			} else {
				txt_title.setText(city.getName() + "-" + hotspot.getName());
			}
		}
		boolean isEndBusinessTime = false;
		StringBuffer buffer=new StringBuffer();
		if (!AppMethod.isEmpty(hotspot.getBusinessStart())) {
			if(hotspot.getBusinessStart().equals(hotspot.getBusinessEnd())){
				buffer.append("开放时间：全天");
			}else{
				buffer.append("开放时间："+hotspot.getBusinessStart());
				if(!AppMethod.isEmpty(hotspot.getBusinessEnd())){
					buffer.append(" 到 "+hotspot.getBusinessEnd());
				}
			}
			buffer.append("\n");
		}else{
			if(isEndBusinessTime){
				if(hotspot!=null&&!AppMethod.isEmpty(hotspot.getBusinessStart())){
					if(hotspot.getBusinessStart().equals(hotspot.getBusinessEnd())){
						buffer.append("开放时间：全天");
					}else{
						buffer.append("开放时间："+hotspot.getBusinessStart());
						if(!AppMethod.isEmpty(hotspot.getBusinessEnd())){
							buffer.append(" 到 "+hotspot.getBusinessEnd());
						}
					}
					buffer.append("\n");
				}
			}
		}
		if(!AppMethod.isEmpty(hotspot.getRefPrice())){
			// Type ids 2 and 4 take the ticket-price label; every other type takes the per-person
			// spending label.
			if(hotspot.getHotspotTypeId()==2||hotspot.getHotspotTypeId()==4){
				buffer.append("门票价格： "+hotspot.getRefPrice());
			}else{
				buffer.append("人均消费： "+hotspot.getRefPrice());
			}
			buffer.append("\n");
			if(!AppMethod.isEmpty(hotspot.getPrePrice())){
				buffer.append("优惠后："+hotspot.getPrePrice());
				buffer.append("\n");
			}
		}else{
			if(isEndBusinessTime){
				if(hotspot!=null&&!AppMethod.isEmpty(hotspot.getRefPrice())){
					if(hotspot.getHotspotTypeId()==2||hotspot.getHotspotTypeId()==4){
						buffer.append("门票价格： "+hotspot.getRefPrice());
					}else{
						buffer.append("人均消费： "+hotspot.getRefPrice());
					}
					buffer.append("\n");
					if(!AppMethod.isEmpty(hotspot.getPrePrice())){
						buffer.append("优惠后："+hotspot.getPrePrice());
						buffer.append("\n");
					}
				}
			}
		}
		// When neither the time nor the price added anything, the intro is shown instead.
		if(buffer.length() == 0){//灵活补漏选项
			buffer.append(hotspot.getIntro());
		}
		note_time.setText(buffer.toString());
	}

	/**
	 * Shows one indicator per image, up to five. With 1 image none is shown, because i==1 is
	 * skipped. With 2 images, indicators 1 and 2 appear together, and with 3 images indicator 3
	 * appears as well. The loop returns at the sixth image.
	 */
	private void setImagRadioGroup() {
		if (hotspot.getImgs() == null || hotspot.getImgs().size() == 0) {
			return;
		}
		for (int i = 1; i <= hotspot.getImgs().size(); i++) {
			if (i == 1) {
				continue;
			} else if (i == 2) {
				RadioButton btn_imgRadio = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn1);
				btn_imgRadio.setVisibility(View.VISIBLE);
				RadioButton btn_imgRadio1 = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn2);
				btn_imgRadio1.setVisibility(View.VISIBLE);
			} else if (i == 3) {
				RadioButton btn_imgRadio = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn3);
				btn_imgRadio.setVisibility(View.VISIBLE);
			} else if (i == 4) {
				RadioButton btn_imgRadio = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn4);
				btn_imgRadio.setVisibility(View.VISIBLE);
			} else if (i == 5) {
				RadioButton btn_imgRadio = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn5);
				btn_imgRadio.setVisibility(View.VISIBLE);
			} else if (i > 5) {
				return;
			}
		}

	}

	/**
	 * An id of 0 means the extra was missing; a toast is shown and nothing loads. When the load
	 * returns null, no message is sent and the progress view stays visible.
	 */
	@Override
	public void initData() {
		id = getIntent().getLongExtra("HOTSPOTID", 0);
		if (id != 0) {
			new Thread() {
				@Override
				public void run() {
					hotspot = getHospotInfo(id);
					if (hotspot != null) {
						handler.sendEmptyMessage(340);
					}
				}

			}.start();
		} else {
			AppMethod.getTestToast(HotspotInfoActivity.this, "没有id").show();
		}

	}

	/**
	 * Fetches from the web API when the app is not offline and any of these holds: there is no
	 * local row, the row has no sysDate, or UPDATEDATE converts via getIntDate to a larger number
	 * than the stored sysDate. Otherwise the local row is used.
	 */
	Hotspot getHospotInfo(Long hotspotId) {
		Hotspot hotspot = null;
		try {
			HotspotDao hpDao = DaoFactory.getHotspotDao();
			hotspot = hpDao.getHotspotById(hotspotId);
			String updateDate = getIntent().getStringExtra("UPDATEDATE");
			if ((hotspot == null
					|| hotspot.getSysDate() == null
					|| AppMethod.getIntDate(updateDate) > AppMethod
							.getIntDate(hotspot.getSysDate())) && !AppCache
							.isOffLine()) {
				HotspotDataApi hDataApi = new HotspotDataApi();
				hotspot = hDataApi.getHotspotById(hotspotId);
				if (hotspot != null) {
					hotspot.setIsDownload(1l);
					isCache = false;
					if (hotspot.getImgs() != null
							&& hotspot.getImgs().size() > 0) {
						// 如果有图片就保存
						DaoFactory.getImgDao().addImgs(hotspot.getImgs());
					}
					// Stamping the row with UPDATEDATE makes a later open with the same UPDATEDATE
					// compare equal and read from the local store.
					hotspot.setSysDate(updateDate);
					hpDao.insertHotspot(hotspot);
				} else {
					// A null network result is reported with a toast posted through the handler,
					// because this runs on the worker thread; null is then returned.
					handler.post(new Runnable() {

						@Override
						public void run() {
							AppMethod.getToast(HotspotInfoActivity.this,
									"网络异常！请稍后再试").show();
						}
					});
				}
			} else {
				isCache = true;
				// 取出图片
				List<Img> imgs = DaoFactory.getImgDao().getList(new Img(Integer.valueOf(3), id));
				if (imgs != null && imgs.size() > 0) {
					hotspot.setImgs(imgs);
				}
			}
			// 保存内容计数
			if (hotspot != null) {
				ContentCount cContentCount = new ContentCount();
				cContentCount.setObjId(hotspot.getId());
				cContentCount.setType(ContentCount.HOTSPOT_CONTENT_TYPE);
				ContentCountDao cContentCountDao = DaoFactory
						.getContentCountDao();
				cContentCountDao.savaOrUpdate(cContentCount);
			}
		} catch (DBException e) {
			e.printStackTrace();
		}
		return hotspot;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the video button is handled here, and it
		// plays the hotspot's audio path.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.noteinfo_video:
			playMedia(hotspot.getName(), hotspot.getAudioPath());
			break;
		}
	}

	@Override
	public void shareCommon(int weiboType) {
		try {
			// Any exception, including a hotspot that has not loaded yet, falls to the "loading"
			// toast instead of sharing.
			String content = AppMethod.getWeiboContent(hotspot.getName(),
					hotspot.getHotspotTypeId().intValue(), hotspot.getId());
			WeiboCommon.summit(weiboType, content, hotspot.getImgs(), this,
					3, hotspot.getId());
		} catch (Exception e) {
			Toast.makeText(HotspotInfoActivity.this, "正在加载，请稍后", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Replaces the contents of the same list object the adapter holds, so notifyDataSetChanged
	 * redraws it.
	 */
	public void addMoreComment(List<Comment> commentL) {
		isCommentTag.setVisibility(View.GONE);
		commentList.clear();
		commentList.addAll(commentL);
		commentListAdapter.notifyDataSetChanged();

	}

	/**
	 * Status 0 with an existing list returns early. Any other status, or the first call, rebuilds
	 * the list and adapter and adds the footer only once. It then requests comments through
	 * CMListAction(0, 2, id, ...).
	 */
	@Override
	public void showComment(int status) {
		if (commentList != null && status == 0) {
			return;
		}
		commentList = new ArrayList<Comment>();
		commentListAdapter = new CommentListAdapter(this, commentList);
		if (commentListView.getFooterViewsCount() == 0) {
			commentListView.addFooterView(showAddView());
		}
		commentListView.setAdapter(commentListAdapter);
		progressLayout.setVisibility(View.VISIBLE);
		CMListAction(0, 2, id,
				new CommentCallBack() {

					@Override
					public void commentCallBack(List<Comment> commentList) {
						// An empty or null result shows the non-clickable no-comment tag; the
						// progress view is hidden in both cases.
						if (commentList != null && commentList.size() > 0) {
							addMoreComment(commentList);
							progressLayout.setVisibility(View.GONE);
						} else {

							isCommentTag.setVisibility(View.VISIBLE);
							isCommentTag.setClickable(false);
							progressLayout.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void showContent() {

	}

	@Override
	public void inithandle() {

	}

	@Override
	protected void clickFav(View v) {
		Log.w("ChaneldId", "" + channelId);
		// With no channel id and a loaded hotspot, a hotspot-type channel is built from the
		// hotspot and the cached city and inserted. This gives the base clickFav an id to work
		// with.
		if (channelId == 0 && hotspot != null) {
			channelId = hotspot.getChannelId();
			Channel c = new Channel();
			c.setId(channelId);
			c.setAbstruct(hotspot.getIntro());
			c.setChannelName(hotspot.getName());
			c.setType(LeziyouConstant.CHANNEL_TYPE_HOTSPOT);
			c.setCityName(city.getName());
			c.setCityId(city.getId());
			c.setObjId(hotspot.getId());
			c.setLatitude(hotspot.getLatitude());
			c.setLongitude(hotspot.getLongitude());
			c.setLongitudeOffset(hotspot.getLongitudeOffset());
			c.setLatitudeOffset(hotspot.getLatitudeOffset());
			c.setClientSelIcon(hotspot.getSmaImg());
			try {
				DaoFactory.getChannelDao().insertChannel(c);
			} catch (DBException e) {
				e.printStackTrace();
			}
		}
		Log.w("ChaneldId", "" + channelId);
		// The toast warns that the favourite cannot be saved, but super.clickFav still runs
		// afterward.
		if (channelId == 0) {
			Toast.makeText(HotspotInfoActivity.this, "数据异常，无法收藏！",
					Toast.LENGTH_LONG).show();
		}
		super.clickFav(v);

	}

}
