/*
 * Backs a list of saved chat messages. Each row shows a header, a date and one body chosen by the
 * message's content type: text, a thumbnail image, or a voice button with its recorded length.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, hides every child, then
 * shows only the children the current Msg needs. Tapping a thumbnail opens the full-size file in
 * an external viewer through an ACTION_VIEW intent. Tapping the voice button passes the saved path
 * to the PlayerService singleton.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.service.PlayerService;
import cn.net.torsalix.android.socket.Msg;

import java.util.List;

public class ChatHistoryListViewAdater extends BaseAdapter {
    /**
     * Kept by reference, not copied, and read again on every getCount and getView call and inside
     * voice click handlers, so later changes to the caller's list show up in this adapter.
     */
    private List<Msg> msgList;
    private Context context;
    /**
     * Set inside getView only when a fresh row must be inflated, not in the constructor.
     */
    private LayoutInflater mInflater;
    
    public ChatHistoryListViewAdater(Context context,List<Msg> msgList){
        this.context=context;
        this.msgList=msgList;
    }
    
    public int getCount() {
        return msgList.size();
    }

    /**
     * Returns the boxed position, not the Msg at that position, so a caller that needs the message
     * must index msgList itself.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row: get or create the holder, reset all five children to GONE, then switch on
     * sendType and, inside that, contentType to choose what to show.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            mInflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the row is not attached here; the ListView attaches
            // the returned view itself.
            convertView = mInflater.inflate(R.layout.item4,null);
            holder= new ViewHolder();//声明一个Holder
            holder.msgHistoryHeader=(TextView)convertView
                    .findViewById(R.id.msgHistoryHeader);
            holder.msgHistoryDate=(TextView)convertView
                    .findViewById(R.id.msgHistoryDate);
            holder.msgHistoryImg=
                    (ImageView)convertView.findViewById(R.id.msgHistoryImg);
            holder.msgHistoryBtn=(Button)convertView
                    .findViewById(R.id.msgHistoryBtn);
            holder.msgHistoryContent=(TextView)convertView
                    .findViewById(R.id.msgHistoryContent);
            // Storing the holder in the tag lets a recycled convertView skip the findViewById
            // lookups on later calls.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Everything is hidden first because a recycled row may still show the views of the
        // message it held before; the branches below only ever turn views on.
        holder.msgHistoryHeader.setVisibility(View.GONE);
        holder.msgHistoryDate.setVisibility(View.GONE);
        holder.msgHistoryImg.setVisibility(View.GONE);
        holder.msgHistoryBtn.setVisibility(View.GONE);
        holder.msgHistoryContent.setVisibility(View.GONE);


        //设置文本，设置背景
        //根据当前sendType的类型对相应的条目显示文本
        if(msgList.size()>position){
            //得到消息实体
            final Msg msg=msgList.get(position);
            // With send type "0" nothing is made visible, so such a row stays with every child
            // hidden.
            if(msg.getSendType().equals("0")){

            }
            //自己发送的消息
            if(msg.getSendType().equals("1")){
                //设置头部信息
                holder.msgHistoryHeader.setText(msg.getSendName());
                //日期
                holder.msgHistoryDate.setText(msg.getSendDate());
                // Header and date are shown for every type-"1" message, whatever its content type.
                holder.msgHistoryHeader.setVisibility(View.VISIBLE);
                holder.msgHistoryDate.setVisibility(View.VISIBLE);
                //文本
                if(msg.getContentType().equals("0")){
                    holder.msgHistoryContent.setText(msg.getContent());
                    holder.msgHistoryContent.setVisibility(View.VISIBLE);
                }
                //图片
                if(msg.getContentType().equals("1")){
                    // Drawable.createFromPath returns null when the thumbnail file can't be
                    // decoded, and setting null leaves the ImageView empty but still visible.
                    holder.msgHistoryImg.setImageDrawable(
                            Drawable.createFromPath(msg.getThumSavePath()));
                    holder.msgHistoryImg.setVisibility(View.VISIBLE);
                    //处理图片显示
                    final String savePath=msg.getSavePath();
                    // A new listener is set on every bind so a recycled row never opens the image
                    // of the message it showed before.
                    holder.msgHistoryImg.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v) {
                            Log.e("查看原图",savePath);
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse("file://"+savePath);
                            it.setDataAndType(uri, "image/*");
                            context.startActivity(it);
                        }
                    });
                }
                //录音
                if(msg.getContentType().equals("2")){
                    // The length is shown with two apostrophes as a seconds mark, for example "5"
                    // becomes 5''; when it is null only the voice button appears.
                    if (msg.getRecordLength()!=null) {
                        holder.msgHistoryContent.setText(msg.getRecordLength()+"''");
                        holder.msgHistoryContent.setVisibility(View.VISIBLE);
                    }
                    holder.msgHistoryBtn.setBackgroundResource(R.drawable.voice);
                    holder.msgHistoryBtn.setVisibility(View.VISIBLE);
                    // The click handler reads msgList at click time using the captured position,
                    // so it plays whatever message sits at that index when tapped, not necessarily
                    // the one bound here.
                    holder.msgHistoryBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                //得到该语音文件的播放路径
                                String path=msgList.get(position).getSavePath();
                                // A null or whitespace-only path makes the tap do nothing.
                                if (path!=null&&!path.trim().equals("")) {
                                    PlayerService.getInstance().play(path);
                                }
                            } catch (Exception e) {
                                Log.e("播放录音", "出错了!"+e.getMessage());
                            }
                        }
                    });
                }
            }
            // Same layout as type "1", except the header shows the receive name instead of the
            // send name.
            if(msg.getSendType().equals("2")){
                //设置头部信息
                holder.msgHistoryHeader.setText(msg.getReceiveName());
                //日期
                holder.msgHistoryDate.setText(msg.getSendDate());
                holder.msgHistoryHeader.setVisibility(View.VISIBLE);
                holder.msgHistoryDate.setVisibility(View.VISIBLE);
                //文本
                if(msg.getContentType().equals("0")){
                    holder.msgHistoryContent.setText(msg.getContent());
                    holder.msgHistoryContent.setVisibility(View.VISIBLE);
                }
                //图片
                if(msg.getContentType().equals("1")){
                    holder.msgHistoryImg.setImageDrawable(
                            Drawable.createFromPath(msg.getThumSavePath()));
                    holder.msgHistoryImg.setVisibility(View.VISIBLE);
                    //处理图片显示
                    final String savePath=msg.getSavePath();
                    holder.msgHistoryImg.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v) {
                            Log.e("查看原图",savePath);
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse("file://"+savePath);
                            it.setDataAndType(uri, "image/*");
                            context.startActivity(it);
                        }
                    });
                }
                //录音
                if(msg.getContentType().equals("2")){
                    if (msg.getRecordLength()!=null) {
                        holder.msgHistoryContent.setText(msg.getRecordLength()+"''");
                        holder.msgHistoryContent.setVisibility(View.VISIBLE);
                    }
                    holder.msgHistoryBtn.setBackgroundResource(R.drawable.voice);
                    holder.msgHistoryBtn.setVisibility(View.VISIBLE);
                    holder.msgHistoryBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                //得到该语音文件的播放路径
                                String path=msgList.get(position).getSavePath();
                                if (path!=null&&!path.trim().equals("")) {
                                    PlayerService.getInstance().play(path);
                                }
                            } catch (Exception e) {
                                Log.e("播放录音", "出错了!"+e.getMessage());
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the five child views of one row so they are looked up only once per inflated row.
     */
    static class ViewHolder { // 自定义控件集合
        public TextView msgHistoryHeader;
        public TextView msgHistoryDate;
        public ImageView msgHistoryImg;
        public Button msgHistoryBtn;
        public TextView msgHistoryContent;
    }
}
