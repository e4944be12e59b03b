/*
 * Backs the chat conversation list. Each row is either a notice line (send type "0"), or a message
 * marked by a left icon (send type "1") or a right icon (send type "2"). A message body is text, a
 * thumbnail, a voice button, or, for type "2" only, a file notice, chosen by content type. Rows
 * are recycled through a ViewHolder in the row's tag, fully hidden, then only the needed children
 * shown. Thumbnail taps open the full image in an external viewer via ACTION_VIEW, and voice taps
 * pass the saved path to the PlayerService singleton.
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

public class ChatListViewAdater extends BaseAdapter {
    /**
     * Kept by reference and read again in every getView call and inside voice click handlers, so
     * changes the caller makes to this list are seen on the next bind or tap.
     */
    private List<Msg> msgList;
    private Context context;
    /**
     * Assigned inside getView when a fresh row is inflated, not in the constructor.
     */
    private LayoutInflater mInflater;

    public ChatListViewAdater(Context context,List<Msg> msgList){
        this.context=context;
        this.msgList=msgList;
    }

    public int getCount() {
        return msgList.size();
    }

    /**
     * Returns the boxed position, not the Msg, so callers wanting the message must index msgList
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row: get or create the holder, hide all six children, then choose by sendType and
     * contentType which ones to show and fill.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            mInflater = LayoutInflater.from(context);
            // Inflated without a parent; the ListView attaches the returned row.
            convertView = mInflater.inflate(R.layout.item3,null);
            holder= new ViewHolder();//声明一个Holder
            holder.msgDate=(TextView)convertView.findViewById(R.id.msgDate);
            holder.leftIcon=(ImageView)convertView.findViewById(R.id.leftIcon);
            holder.msgContent=(TextView)convertView.findViewById(R.id.msgContent);
            holder.rightIcon=(ImageView)convertView.findViewById(R.id.rightIcon);
            holder.imgContent=
                    (ImageView)convertView.findViewById(R.id.imgContent);
            holder.btnContent=(Button)convertView.findViewById(R.id.btnContent);
            // The holder is stored in the tag so a recycled row can skip the findViewById calls.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        //设置所有控件为不可见状态
        holder.msgDate.setVisibility(View.GONE);
        // All children start hidden because a recycled row may still show what its previous
        // message needed; the branches below only make views visible.
        holder.leftIcon.setVisibility(View.GONE);
        holder.msgContent.setVisibility(View.GONE);
        holder.rightIcon.setVisibility(View.GONE);
        holder.imgContent.setVisibility(View.GONE);
        holder.btnContent.setVisibility(View.GONE);

        //设置文本，设置背景
        //根据当前sendType的类型对相应的条目显示文本
        if(msgList.size()>position){
            //得到消息实体
            final Msg msg=msgList.get(position);
            if(msg.getSendType().equals("0")){
                // For send type "0" the message content goes into the date view, so the row shows
                // a single centred notice line and nothing else.
                holder.msgDate.setText(msg.getContent());
                holder.msgDate.setVisibility(View.VISIBLE);
            }
            if(msg.getSendType().equals("1")){
                // Send type "1" rows carry the send icon on the left, type "2" rows the from icon
                // on the right, and the same msgContent, imgContent and btnContent views serve
                // both.
                holder.leftIcon.setImageResource(R.drawable.send);
                holder.leftIcon.setVisibility(View.VISIBLE);
                //文本
                if(msg.getContentType().equals("0")){
                    holder.msgContent.setText(msg.getContent());
                    holder.msgContent.setVisibility(View.VISIBLE);
                }
                //图片
                if(msg.getContentType().equals("1")){
                    // A null from Drawable.createFromPath, when the thumbnail can't be decoded,
                    // leaves the view empty but visible.
                    holder.imgContent.setImageDrawable(
                            Drawable.createFromPath(msg.getThumSavePath()));
                    holder.imgContent.setVisibility(View.VISIBLE);
                    //处理图片显示
                    final String savePath=msg.getSavePath();
                    // The listener is replaced on every bind so a recycled row never opens the
                    // image of its former message.
                    holder.imgContent.setOnClickListener(new View.OnClickListener(){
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
                    // A length of "5" is shown as 5''; with a null length only the voice button
                    // appears.
                    if (msg.getRecordLength()!=null) {
                        holder.msgContent.setText(msg.getRecordLength()+"''");
                        holder.msgContent.setVisibility(View.VISIBLE);
                    }
                    holder.btnContent.setBackgroundResource(R.drawable.voice);
                    holder.btnContent.setVisibility(View.VISIBLE);
                    // The path is read from msgList at tap time using the captured position, so
                    // the message at that index when tapped is the one played.
                    holder.btnContent.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                //得到该语音文件的播放路径
                                String path=msgList.get(position).getSavePath();
                                Log.e("click事件", path);
                                Log.e("position", position+"");
                                // A null or whitespace-only path makes the tap do nothing.
                                if (path!=null&&!path.trim().equals("")) {
                                    PlayerService.getInstance().play(path);
                                }
                            } catch (Exception e) {
                                // Any exception from the lookup, the logging or playback is logged
                                // and swallowed, so a tap never crashes the list.
                                Log.e("播放录音", "出错了!"+e.getMessage());
                            }
                        }
                    });
                }
            }
            if(msg.getSendType().equals("2")){
                holder.rightIcon.setImageResource(R.drawable.from);
                holder.rightIcon.setVisibility(View.VISIBLE);
                //文本
                if(msg.getContentType().equals("0")){
                    holder.msgContent.setText(msg.getContent());
                    holder.msgContent.setVisibility(View.VISIBLE);
                }
                //图片
                if(msg.getContentType().equals("1")){
                    holder.imgContent.setImageDrawable(
                            Drawable.createFromPath(msg.getThumSavePath()));
                    holder.imgContent.setVisibility(View.VISIBLE);
                    //处理图片显示
                    final String savePath=msg.getSavePath();
                    holder.imgContent.setOnClickListener(new View.OnClickListener(){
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
                    // The length text appears only when the value is non-null and non-blank after
                    // trimming; for example " " hides it while the voice button still shows.
                    if (msg.getRecordLength()!=null&&
                            !msg.getRecordLength().trim().equals("")&&
                            msg.getRecordLength()!=null) {
                        holder.msgContent.setText(msg.getRecordLength()+"''");
                        holder.msgContent.setVisibility(View.VISIBLE);
                    }
                    holder.btnContent.setBackgroundResource(R.drawable.voice);
                    holder.btnContent.setVisibility(View.VISIBLE);
                    holder.btnContent.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                //得到该语音文件的播放路径
                                String path=msgList.get(position).getSavePath();
                                Log.e("click事件", path);
                                Log.e("position", position+"");
                                if (path!=null&&!path.trim().equals("")) {
                                    PlayerService.getInstance().play(path);
                                }
                            } catch (Exception e) {
                                Log.e("播放录音", "出错了!"+e.getMessage());
                            }
                        }
                    });
                }
                //文件,暂时提示
                if(msg.getContentType().equals("3")){
                    // The file size is inserted as given and the whole string goes to setText as
                    // plain text, so the anchor tags appear as literal characters.
                    holder.msgContent.setText("收到一个文件,大小："+
                            msg.getFileLength()+",<a>查看</a>");
                    holder.msgContent.setVisibility(View.VISIBLE);
                }
            }
        }
        // Rows whose sendType matches none of "0", "1" or "2" come back with every child hidden.
        return convertView;
    }
    static class ViewHolder { // 自定义控件集合
        /**
         * Shared by the notice row and message rows; only the children matching the current
         * message type are made visible.
         */
        public TextView msgDate;
        public ImageView leftIcon;
        public TextView msgContent;
        public ImageView rightIcon;
        public ImageView imgContent;
        public Button btnContent;
    }
}
