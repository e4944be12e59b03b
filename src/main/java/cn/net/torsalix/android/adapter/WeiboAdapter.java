/*
 * Binds a list of Status posts to list rows. Each recycled row inflates the weibo layout once and
 * keeps its child views in a ViewHolder stored as the row's tag. getView fills in the author name,
 * avatar, text, source, date, an optional thumbnail and an optional reposted child post. Images
 * come from AsyncImageLoader: a placeholder shows until a callback delivers the bitmap. Three maps
 * from status id to ImageView let those callbacks find their view, and each view's tag holds the
 * Status it now shows, so late results for recycled rows are dropped. Tapping a thumbnail fetches
 * the middle-size picture on a worker thread and shows it in a dialog.
 */
package cn.net.torsalix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.domain.Status;
import cn.net.torsalix.android.webapi.WebDataApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiboAdapter extends BaseAdapter {

	public List<Status> sList;
	public Context context;
	private LayoutInflater mInflater;
	private static int index = 0;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Three maps hold the latest ImageView bound to each status id, one each for avatar, thumbnail
	 * and repost thumbnail; rebinding overwrites an entry and nothing removes one.
	 */
	private Map statusImgMap = new HashMap();
	private Map reStatusImgMap = new HashMap();
	private Map useStatusImgMap = new HashMap();
	/**
	 * Handler() binds to the looper of the thread that builds the adapter, so the adapter must be
	 * created on the main thread for the dialog code in showMiddlePicture to run there.
	 */
	private Handler handler = new Handler();
	private View progressBar;

	public WeiboAdapter(List<Status> sList, Context c, View progressBar) {
		this.sList = sList;
		context = c;
		this.progressBar = progressBar;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return sList.size();
	}

	/**
	 * Returns the boxed position, not the Status; callers that need the post must index sList
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its views are looked up once; reused rows take the holder from their tag.
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.weibo, null);
			holder = new ViewHolder();
			holder.useIcon = (ImageView) convertView
					.findViewById(R.id.weibo_icon);
			holder.statusImg = (ImageView) convertView
					.findViewById(R.id.weibo_img);
			holder.retweetImg = (ImageView) convertView
					.findViewById(R.id.retweet_img);
			holder.useScreenName = (TextView) convertView
					.findViewById(R.id.weibo_screen_name);
			holder.status_content = (TextView) convertView
					.findViewById(R.id.weibo_content);
			holder.retweet_content = (TextView) convertView
					.findViewById(R.id.retweet);
			holder.weiboData = (TextView) convertView
					.findViewById(R.id.weibo_date);
			holder.sourceTv = (TextView) convertView
					.findViewById(R.id.weibo_source);
			holder.reView = convertView.findViewById(R.id.retweetRl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position must be below sList.size(); get throws otherwise.
		final Status status = sList.get(position);
		holder.status_content.setText(status.getText());

		String userName = status.getUseName();
		// Without a screen name, the user name is masked. A name of 3 or fewer characters is kept;
		// 4 to 7 keeps the first 3 plus four asterisks, so "abcde" becomes "abc****"; more than 7
		// keeps the first 7. Without either name, a fixed placeholder label is shown.
		if (status.getScreenName() == null && userName != null) {
			int length = userName.length();
			if (length > 3 && length <= 7) {
				userName = userName.substring(0, 3) + "****";
			} else if (length > 7) {
				userName = userName.substring(0, 7);
			}
			holder.useScreenName.setText(userName);
			Log.w("memberName", userName);
		} else if (status.getScreenName() == null) {
			holder.useScreenName.setText("示例会员");
		} else if (status.getScreenName() != null) {
			holder.useScreenName.setText(status.getScreenName());
		}

		// The tag is set before the load starts, so the callback's identity check sees the status
		// this row now displays.
		holder.useIcon.setTag(status);
		if (status.getUseImg() != null) {
			// The view is looked up by status id inside the callback rather than captured, and a
			// late image is used only while that view is still bound to this status.
			useStatusImgMap.put(status.getId(), holder.useIcon);
			Log.w("weiboIcon", status.getUseImg());
			Bitmap bb = asyncImageLoader.loadWeiboDrawable(status.getUseImg(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							ImageView imageView = (ImageView) useStatusImgMap
									.get(status.getId());
							if (imageView == null || imageView.getTag() != status) {
								return;
							}
							if (imageView != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView
										.setImageResource(R.drawable.icon_head);
							}
						}
					});
			// A non-null return is a bitmap the loader can give at once; on null the default head
			// icon stays until the callback replaces it.
			if (bb != null) {
				holder.useIcon.setImageBitmap(bb);
			} else {
				holder.useIcon.setImageResource(R.drawable.icon_head);
			}
		} else {
			holder.useIcon.setImageResource(R.drawable.icon_head);
		}

		// The source string is appended into HTML, so any markup it holds is rendered, after a
		// black label.
		holder.sourceTv.setText(Html.fromHtml("<font color='black'>来自："
				+ "</font>" + status.getSource()));
		// A blank or missing thumbnail URL hides the image view, so a recycled row cannot keep a
		// previous post's picture.
		if (status.getThumbnail_pic() != null
				&& status.getThumbnail_pic().trim().length() > 0) {
			holder.statusImg.setTag(status);
			statusImgMap.put(status.getId(), holder.statusImg);
			Bitmap b = asyncImageLoader.loadWeiboDrawable(
					status.getThumbnail_pic(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							ImageView imageView = (ImageView) statusImgMap
									.get(status.getId());
							if (imageView == null || imageView.getTag() != status) {
								return;
							}
							// A null bitmap for a row still showing this status falls back to the
							// no-image drawable.
							if (imageView != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								holder.statusImg
										.setImageResource(R.drawable.img_weibo_no);
							}
						}
					});
			if (b != null) {
				holder.statusImg.setImageBitmap(b);
			} else {
				holder.statusImg.setImageResource(R.drawable.img_weibo_no);
			}
			// The listener is set on every bind so a recycled view opens the picture of the status
			// it now shows.
			holder.statusImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showMiddlePicture(status.getBmiddle_pic());
				}
			});
			holder.statusImg.setVisibility(View.VISIBLE);
		} else {
			holder.statusImg.setVisibility(View.GONE);
		}
		// The date is cleared explicitly when empty so a recycled row does not keep the date of
		// its previous post.
		if (!AppMethod.isEmpty(status.getCreatedAt())) {
			holder.weiboData.setText(status.getCreatedAt());
		} else {
			holder.weiboData.setText("");
		}

		if (status.getChildStatus() != null) {
			holder.reView.setVisibility(View.VISIBLE);
			holder.retweet_content.setText(status.getChildStatus().getText());
			holder.retweet_content.setVisibility(View.VISIBLE);
			if (status.getChildStatus() != null
					&& status.getChildStatus().getThumbnail_pic() != null
					&& status.getChildStatus().getThumbnail_pic().trim()
							.length() > 0) {
				holder.retweetImg.setVisibility(View.VISIBLE);
				// The tag and map key are the parent status, not the child, which is what the
				// callback's identity check compares against.
				holder.retweetImg.setTag(status);
				reStatusImgMap.put(status.getId(), holder.retweetImg);
				Bitmap reBitmap = asyncImageLoader.loadWeiboDrawable(
						status.getChildStatus().getThumbnail_pic(),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								ImageView imageView = (ImageView) reStatusImgMap
										.get(status.getId());
								if (imageView == null || imageView.getTag() != status) {
									return;
								}
								// With no bitmap nothing is changed, so the no-image drawable set
								// just below stays.
								if (bitmap != null && imageView != null) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
				if (reBitmap != null) {
					holder.retweetImg.setImageBitmap(reBitmap);
				} else {
					holder.retweetImg.setImageResource(R.drawable.img_weibo_no);
				}
				holder.retweetImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showMiddlePicture(status.getChildStatus().getBmiddle_pic());
					}
				});
			} else {
				holder.retweetImg.setVisibility(View.GONE);
			}
		} else {
			// All three repost views are hidden, because a recycled row may have shown a repost
			// before.
			holder.retweet_content.setVisibility(View.GONE);
			holder.retweetImg.setVisibility(View.GONE);
			holder.reView.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView useScreenName;
		public ImageView useIcon;
		public ImageView statusImg;
		public ImageView retweetImg;
		public TextView status_content;
		public TextView retweet_content;
		public View reView;
		public TextView weiboData;
		public TextView sourceTv;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Shows the middle-size picture at url in a dialog. The picture is fetched off the main thread,
	 * so the click returns and the progress bar can be drawn; the dialog is built back on it.
	 */
	private void showMiddlePicture(final String url) {
		progressBar.setVisibility(View.VISIBLE);
		// A new ImageView and dialog are built on each tap; the view is filled in on the handler
		// thread before the dialog shows it.
		final ImageView i = new ImageView(context);
		// 设置图片
		i.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		i.setScaleType(ImageView.ScaleType.CENTER);
		new Thread(new Runnable() {
			public void run() {
				// This download blocks, which is why it runs on its own thread; the bitmap may be
				// null, leaving the dialog image empty.
				final Bitmap bitmap = WebDataApi.returnBitMap(url);
				handler.post(new Runnable() {
					public void run() {
						i.setImageBitmap(bitmap);
						progressBar.setVisibility(View.GONE);
						// The progress bar is hidden first in every case; the dialog is skipped
						// when the activity is finishing. The cast requires the adapter's context
						// to be an Activity.
						if (((Activity) context).isFinishing()) {
							return;
						}
						// ContextThemeWrapper applies the custom dialog style to the builder
						// without changing the activity's theme.
						new AlertDialog.Builder(new ContextThemeWrapper(
								context, R.style.Theme_CustomDialog))
								.setView(i).show();
					}
				});
			}
		}).start();
	}
}
