/*
 * Shows one channel's detail page. The channel already in AppCache is shown as a fallback, and
 * when online a fresh copy fetched on a worker thread replaces it. The worker only signals the
 * Handler built in initComfigData, which fills the title, header image, image strip and web-view
 * content on the UI thread, so initComfigData must run before initData. Comments load lazily
 * through showComment, and sharing posts the city and channel names with the channel's images.
 */
package cn.net.torsalix.android.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.AsyncImageLoader;
import cn.net.torsalix.android.adapter.CommentListAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.WeiboCommon;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.webapi.ChannelDataApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道详细。频道由 ChannelListActivity 放在 AppCache "channel" 中，id 在 "CHANNELID"；
 * 在线时再从服务器取最新的内容和图片。
 */
public class ChannelInfo extends CommonInfoActivity {
	private Channel channel;
	private List<Comment> commentList;
	private CommentListAdapter commentListAdapter;

	/**
	 * The parameters are ignored: the id comes from the "CHANNELID" extra.
	 */
	@Override
	public void initComfigData(int btnTag, Long channId, Long objId) {
		type = TYPE_CHANNEL;
		id = getIntent().getLongExtra("CHANNELID", 0);
		channel = (Channel) AppCache.get("channel");
		// Handles LAOD_DATA_INFO by filling the page from channel and SHOW_IMG by opening the
		// image browser; any other code just goes to the default handling.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == LAOD_DATA_INFO) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							putContentToWebView(channel.getContent());
						}
					}, 500);
					progressLayout.setVisibility(View.GONE);
					// The title reads city name, a dash, then channel name; for example city "A"
					// and channel "B" give "A-B".
					txt_title.setText(city.getName() + "-" + channel.getChannelName());
					List<Img> imgs = channel.getImgList();
					if (imgs != null && imgs.size() > 0) {
						setImagRadioGroup(imgs);
						// Only the first image's small version goes into the header view; a failed
						// load leaves whatever the view already shows.
						String path = imgs.get(0).getSmaImg();
						if (!AppMethod.isEmpty(path)) {
							new AsyncImageLoader().loadDrawable(path,
									new AsyncImageLoader.ImageCallback() {
										public void imageLoaded(Bitmap bmp, String imageUrl) {
											if (bmp != null) {
												note_ImageView.setImageBitmap(bmp);
											}
										}
									});
						}
					}
					HidActionBtn();
				} else if (msg.what == SHOW_IMG) {
					browseImgs(channel.getImgList());
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void initData() {
		new Thread() {
			public void run() {
				if (!AppCache.isOffLine()) {
					Channel newChannel = new ChannelDataApi().getChannelInfo(id);
					// A null reply keeps the cached channel, so a failed fetch still shows the
					// page.
					if (newChannel != null) {
						channel = newChannel;
					}
				}
				// With neither a cached nor a fetched channel, no message is sent and the progress
				// layout stays visible.
				if (channel != null) {
					handler.sendEmptyMessage(LAOD_DATA_INFO);
				}
			}
		}.start();
	}

	/**
	 * A channel has no place of its own, so the map and position buttons are hidden, and the audio
	 * button too when there is no audio.
	 */
	@Override
	protected void HidActionBtn() {
		super.HidActionBtn();
		findViewById(R.id.btn_action1).setVisibility(View.GONE);
		findViewById(R.id.btn_action3).setVisibility(View.GONE);
		if (AppMethod.isEmpty(channel.getAudioPath())) {
			findViewById(R.id.btn_action2).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.noteinfo_video) {
			playMedia(channel.getChannelName(), channel.getAudioPath());
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void showComment(int status) {
		// With status 0 the comments load only once; any other status reloads them.
		if (commentList != null && status == 0) {
			return;
		}
		// A reload starts from a fresh list and adapter, so comments from an earlier load are not
		// kept.
		commentList = new ArrayList<Comment>();
		commentListAdapter = new CommentListAdapter(this, commentList);
		// The add-comment footer is attached only once, however many times comments are reloaded.
		if (commentListView.getFooterViewsCount() == 0) {
			commentListView.addFooterView(showAddView());
		}
		commentListView.setAdapter(commentListAdapter);
		progressLayout.setVisibility(View.VISIBLE);
		CMListAction(0, TYPE_CHANNEL, id, new CommentCallBack() {
			@Override
			public void commentCallBack(List<Comment> list) {
				if (list != null && list.size() > 0) {
					commentList.addAll(list);
					commentListAdapter.notifyDataSetChanged();
				} else {
					// With no comments, isCommentTag is shown but made unclickable.
					isCommentTag.setVisibility(View.VISIBLE);
					isCommentTag.setClickable(false);
				}
				progressLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void shareCommon(int weiboType) {
		if (channel != null) {
			// The shared text is the city name, a dash and the channel name in brackets, for
			// example "A-[B]"; nothing is shared before a channel is known.
			String content = city.getName() + "-[" + channel.getChannelName() + "]";
			WeiboCommon.summit(weiboType, content, channel.getImgList(), this,
					WEIBO_TYPE, id);
		}
	}

	@Override
	public void showContent() {
	}

	@Override
	public void inithandle() {
	}
}
