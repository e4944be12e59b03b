/*
 * Shows a single note taken from AppCache "selectNote", on top of the shared detail screen of
 * CommonInfoActivity. initComfigData sets the inherited type, id and channelId and installs the
 * handler. initData then posts message 340 from a background thread, and the handler fills the web
 * view, title, intro, first image and action buttons on the UI thread. If no note is cached,
 * message 340 is never sent and the screen stays as it is. shareCommon and showComment use the
 * same note and id to share to a weibo service and to load its comments.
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

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.AsyncImageLoader;
import cn.net.torsalix.android.adapter.CommentListAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.WeiboCommon;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Note;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class NoteInfoActivity extends CommonInfoActivity implements
		View.OnClickListener {
	private Note note;
	private List<Comment> commentList;
	private CommentListAdapter commentListAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void playMedia(String btnType, String playPath) {
		super.playMedia(btnType, playPath);
	}

	public void redirctHotspot(Long spotId) {
		super.redirctHotspot(spotId);
	}

	/**
	 * The parameters are ignored. Ids come from intent extras (the note id else from AppCache
	 * "noteId"), defaulting to 0, and the note from the cache.
	 */
	public void initComfigData(int btnTag, Long channId, Long noteId) {
		// type 1 is the value the superclass receives for notes.
		type = 1;
		id = this.getIntent().getLongExtra("NOTEID", 0);
		// NoteListActivity and LeziyouActivityInfo hand the id over in AppCache "noteId".
		if (id == 0 && AppCache.get("noteId") != null)
			id = (Long) AppCache.get("noteId");
		channelId = this.getIntent().getLongExtra("CHANNELID", 0);
		note = (Note) AppCache.get("selectNote");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// note data is ready
				case 340:
					Log.w("noteContent", note.getContent());

					// The content is written to the web view 500 ms after the message arrives, not
					// at once.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							putContentToWebView(note.getContent());
						}
					}, 500);

					setNoteInfo();
					progressLayout.setVisibility(View.GONE);
					// Only the first image's small version is loaded into note_ImageView; the full
					// list goes to the radio group and, on SHOW_IMG, to browseImgs.
					if (note.getImgs() != null && note.getImgs().size() > 0) {
						setImagRadioGroup(note.getImgs());
						AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
						String imgpath = ((Img) note.getImgs().get(0)).getSmaImg();
						if (!AppMethod.isEmpty(imgpath)) {
							asyncImageLoader.loadDrawable(imgpath,
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(Bitmap imgs,
												String imageUrl) {
											if (imgs != null) {
												note_ImageView.setImageBitmap(imgs);
											}
										}
									});
						}
					}
					HidActionBtn();
					break;
				case SHOW_IMG:
					browseImgs(note.getImgs());
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void initData() {
		new Thread() {
			public void run() {
				// Nothing is sent without a cached note, which keeps the handler's note reads from
				// failing on null.
				if (note != null) {
					handler.sendEmptyMessage(340);
				}
			}
		}.start();
	}

	protected void HidActionBtn() {
		try {
			LinearLayout btn_action1 = (LinearLayout) this
					.findViewById(R.id.btn_action1);
			LinearLayout btn_action2 = (LinearLayout) this
					.findViewById(R.id.btn_action2);
			LinearLayout btn_action3 = (LinearLayout) this
					.findViewById(R.id.btn_action3);
			LinearLayout btn_action4 = (LinearLayout) this
					.findViewById(R.id.btn_action4);
			LinearLayout btn_action5 = (LinearLayout) this
					.findViewById(R.id.btn_action5);

			CheckBox fav = (CheckBox) this.findViewById(R.id.noteinfo_fav);

			String memberId = AppConfig.getInstance().getStoreValue(
					"MEMBER_ID");
			// The favourite box is checked only when a member id is stored and that member has
			// this channelId marked as favourite; otherwise it is cleared.
			if (!AppMethod.isEmpty(memberId)) {
				if (DaoFactory.getFavChannelDao().isFavChannel(memberId,
						String.valueOf(channelId))) {
					fav.setChecked(true);
				} else {
					fav.setChecked(false);
				}
			} else {
				fav.setChecked(false);
			}

			// An empty audio path hides the audio button (btn_action2).
			if (AppMethod.isEmpty(note.getAudioPath())) {
				btn_action2.setVisibility(View.GONE);
			}

			// If either coordinate is empty, btn_action1 and btn_action3 are both hidden.
			if (AppMethod.isDoubleEmpty(note.getLatitude())
					|| AppMethod.isDoubleEmpty(note.getLongitude())) {
				btn_action1.setVisibility(View.GONE);
				btn_action3.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setNoteInfo() {
		// note_time shows the intro, or an empty string if the intro is empty.
		StringBuffer sb = new StringBuffer();
		if (!AppMethod.isEmpty(note.getIntro()))
			sb.append(note.getIntro());
		note_time.setText(sb.toString());
		String cityName = this.getIntent().getStringExtra("cityName");
		// The title is "city-title": with cityName "Hangzhou" and title "West Lake" it reads
		// "Hangzhou-West Lake". Without that extra, it uses the name of the city in AppCache.
		if (cityName != null)
			txt_title.setText(cityName + "-" + note.getTitle());
		else
			txt_title
					.setText(AppCache.getCity().getName() + "-" + note.getTitle());

	}

	@Override
	public void inithandle() {

	}

	@Override
	public void shareCommon(int weiboType) {
		if (note != null) {
			Log.w("weiboType", String.valueOf(weiboType));
			// The shared text has the form "city-[title] intro", and the note id is passed along
			// with the code 3.
			String sumName = city.getName() + "-[" + note.getTitle() + "] "
					+ note.getIntro();
			WeiboCommon.summit(weiboType, sumName, note.getImgs(),
					NoteInfoActivity.this, 3, note.getId());
		}
	}

	@Override
	public void showComment(int weiboType) {

		// The comments are reloaded when none have been loaded yet, or whenever a nonzero
		// weiboType is given.
		if ((commentList == null) || (weiboType != 0)) {
			commentList = new ArrayList<Comment>();
			commentListAdapter = new CommentListAdapter(NoteInfoActivity.this,
					commentList);
			// The footer is added only once, so calling this again does not stack footers.
			if (commentListView.getFooterViewsCount() == 0)
				commentListView.addFooterView(showAddView());

			commentListView.setAdapter(commentListAdapter);
			progressLayout.setVisibility(View.VISIBLE);

			// The request asks with 0 and 1 for the comments of this note's id.
			this.CMListAction(0, 1, id, new CommentCallBack() {
				@Override
				public void commentCallBack(List<Comment> commentList2) {
					// A non-empty result replaces the list contents in place, so the adapter built
					// above sees the change. An empty or null result instead shows isCommentTag as
					// a non-clickable marker.
					if (commentList2 != null && commentList2.size() > 0) {
						Log.w("json", JSON.toJSONString(commentList2));
						commentList.clear();
						commentList.addAll(commentList2);
						commentListAdapter.notifyDataSetChanged();
						progressLayout.setVisibility(View.GONE);
					} else {
						isCommentTag.setVisibility(View.VISIBLE);
						isCommentTag.setClickable(false);
						progressLayout.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	public void showContent() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
