/*
 * Shows an audio player bar inside a parent ViewGroup, makes sure the audio file is on local
 * storage (downloading it on a background thread if it is missing), then plays it through one
 * static MediaPlayer. The download thread posts messages to mediaHandler, and MEDIA_ISDOWN
 * triggers play(). While isRun is true, runnable reschedules itself every second to update the
 * time text and the seek bar. showBar and hid switch the bar between a full 60dip layout and a
 * compact 25dip strip. A button in the tab activity mirrors pause and resume.
 */
package cn.net.torsalix.android.common;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.activity.MainTabActivity;

import java.io.File;
import java.io.IOException;

public class MediaManager {
	
	/**
	 * Static, so every MediaManager instance drives the same player; play() releases the previous
	 * one before creating a new one, and closs() sets it back to null.
	 */
	private static MediaPlayer mediaPlayer = null;
	
	private static final int MEDIA_ISDOWN=0;   //音频已就绪，开始播放
	private static final int SET_SEEKBAR=1;     //  播放更新SeekBar
	/**
	 * Download-progress message; the handler reads an int under key "i" from its data and shows it
	 * as a percentage.
	 */
	private static final int DOWN_SET_TXT = 2;
	
	private static MediaManager mediaManager;
	
	private ViewGroup parentGroup;
	private Activity tabContext;
	private Button publicBtn;
	
	private Context mContext;
	private ViewHolder mViewHolder;
	
	private MediaHolder mediaHolder;
	
	/**
	 * True from start() until pause(), stop() or closs(); it keeps the progress runnable going and
	 * makes hid() collapse the bar instead of hiding it.
	 */
	boolean isRun=false; 
	boolean barIsShowing = false;
	
	/**
	 * Returns the cached instance unless the title differs, in which case it builds a new one,
	 * which inflates another bar and starts another download. Calling twice with the same title
	 * gives the same object and triggers no second download; audio_type is passed on as the path
	 * type (1 or 2) for the remote URL.
	 */
	public static MediaManager getInstance(Context context ,String _noteTitle, String _audioPath,ViewGroup parent,int audio_type){
		if(mediaManager == null){  
			mediaManager= new MediaManager(context ,_noteTitle, _audioPath,parent,audio_type);
		}else{
			if(!mediaManager.mediaHolder.txt_title.equals(_noteTitle)){
				mediaManager= new MediaManager(context ,_noteTitle, _audioPath,parent,audio_type);		
			}
		}
	   return mediaManager;
	  }
     /**
      * Paths must be set before setMediaPlayer and downAudio, and the bar must exist before
      * downAudio, because downAudio disables the seek bar and its handler reads both. Any
      * exception is only printed, which can leave a partly built instance.
      */
     public MediaManager(Context context , String _noteTitle, String _audioPath,ViewGroup parent,int audio_path_type) { 
    	 try{    	 
		     mContext = context;
		     // Used to look up the global mediabutton in stop() and ShowPublicButton().
		     tabContext = MainTabActivity.getContext();
		     parentGroup = parent;
		     mediaHolder = new MediaHolder();
		     mediaHolder.txt_title = _noteTitle;
		     mediaHolder.pathLocal = PathManager.getAudioPathLocal(_audioPath);
		     mediaHolder.pathWebsite = PathManager.getAudioPathWebsite(_audioPath,audio_path_type);
		    
		     setMediaPlayer();
		     downAudio();
		}catch (Exception e) {
			e.printStackTrace();
		}
   }

     
    public void showOrHid() throws Exception  {	
    	if(!barIsShowing)    showBar();
    	else  hid();
    }
    
    //  添加一个媒体条到父组件
    private void setMediaPlayer() throws Exception  {	  
 		  // The bar is inflated without a parent and then added at full width and 60dip high.
 		  mViewHolder = new ViewHolder();
	      LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      mViewHolder.mediaBar = vi.inflate(R.layout.media_noteinfo, null);
	      mViewHolder.mediaBar.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {	
					try {
					   showBar();
				 }catch (Exception e) {
		     		e.printStackTrace(); 
		     	}			}
			});
	      // Disabled here so tapping the full bar does nothing; hid() enables it in compact mode
	      // so a tap restores it through showBar().
	      mViewHolder.mediaBar.setEnabled(false);
	      parentGroup.addView(mViewHolder.mediaBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UnitChange.dipToPx(60,mContext)));    
	      mViewHolder.title = (TextView)mViewHolder.mediaBar.findViewById(R.id.media_video_title);
	      mViewHolder.time = (TextView)mViewHolder.mediaBar.findViewById(R.id.media_video_time);
	      mViewHolder.actionButton = (Button)mViewHolder.mediaBar.findViewById(R.id.media_video_button);
	      mViewHolder.hidButton = (Button)mViewHolder.mediaBar.findViewById(R.id.media_video_hid);
		  mViewHolder.seekBar = (SeekBar)mViewHolder.mediaBar.findViewById(R.id.media_video_seekvar);

		  
		  // With no player it calls play() to build and start one; otherwise it toggles pause and
		  // start. Exceptions here are swallowed silently.
		  mViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
						if (mediaPlayer==null) {
							play();  //播放一个音频
						}else{
							if(mediaPlayer.isPlaying()){
								pause();
							}else{
								start();
							}
						}
					} catch (Exception e) {
					}
				}
			});
			
			mViewHolder.hidButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hid();
				}
			});
			
			// Seeks only when the touch is released; progress is in milliseconds because play()
			// sets the max to the duration.
			mViewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {		
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(mediaPlayer != null){
						mediaPlayer.seekTo(seekBar.getProgress());
					}
				}
				public void onStartTrackingTouch(SeekBar seekBar) {					
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {			
				}
			});				    
 }
  
	public void play() {
	       try{        
    	  // Releases any earlier player so only one holds the audio resources.
    	  if(mediaPlayer != null) mediaPlayer.release();
    	  mediaPlayer = new MediaPlayer();	  
	      if(mediaPlayer!= null){	  
	    	  mediaPlayer.setDataSource(mediaHolder.pathLocal);
	          mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer MP) {
					MP.start();
				}
			 });
	          mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer MP) {
					stop();//  停止播放并停止进度刷新
				}
			 });
	          // Returning false makes MediaPlayer also call the completion listener after an
	          // error.
	          mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {	
				@Override
				public boolean onError(MediaPlayer MP, int related, int size) {
					stop(); 
					return false;
				} 
			 });
	          // prepare() is synchronous, so start() and getDuration() below run on a ready
	          // player.
	          mediaPlayer.prepare();
	       	  start();// 播放开始音频	       	 
	       	  mViewHolder.title.setText(mediaHolder.txt_title); //将文件名称写入bar文本中		       	  
	       	  // A 90-second file gives max 90000, matching getCurrentPosition() and seekTo().
	       	  mViewHolder.seekBar.setMax(mediaPlayer.getDuration());
	          ShowPublicButton();
	      }
	       }catch (Exception e) {
	    	   e.printStackTrace();
		   }
	}
	
    /**
     * isRun is set before posting runnable because the runnable stops rescheduling once isRun is
     * false. If mediaPlayer is null, the exception is caught and printed.
     */
    private void start() {
            try {
            	mediaPlayer.start();
        		isRun=true;  				
              	mViewHolder.actionButton.setBackgroundResource(R.drawable.btn_video_stop);
              	mediaHandler.post(runnable);
            } catch (Exception e) {
            	e.printStackTrace(); 
            }          
    }
      
    public void pause() {
       try {
       	mediaPlayer.pause();
    	// The progress runnable sees this on its next tick and stops rescheduling.
    	isRun=false;
        mViewHolder.actionButton.setBackgroundResource(R.drawable.btn_video_start);    
       } catch (Exception e) {
      	 e.printStackTrace();
       }  
    }
    
    /**
     * Keeps the player but hides the global button; the button is looked up lazily from the tab
     * activity.
     */
    public void stop() {  
            try {
            	if(mediaPlayer.isPlaying()){
            		mediaPlayer.stop();
            	}
        		isRun=false; 
            	mViewHolder.actionButton.setBackgroundResource(R.drawable.btn_video_start);  
              	if(publicBtn == null) publicBtn = (Button)tabContext.findViewById(R.id.mediabutton);	
				publicBtn.setVisibility(View.GONE);	
            	
            } catch (Exception e) {
            	e.printStackTrace();
            }          
     }
    
    /**
     * After this, the next tap on actionButton goes through play() and prepares the file again.
     */
    public void closs() {  
        try {
        	if(mediaPlayer.isPlaying()){
        		mediaPlayer.stop();
        	}
    		isRun=false; 
        	mediaPlayer.release();
        	mediaPlayer = null;
        	mViewHolder.actionButton.setBackgroundResource(R.drawable.btn_video_start);  		
        } catch (Exception e) {
        	e.printStackTrace();
        }          
 }
        
    /**
     * When nothing is playing, the bar is just hidden. While playing, it shrinks to a 25dip strip
     * with its controls hidden. removeAllViews clears every child of the parent, not only this
     * bar, before the bar is added back.
     */
    public void hid(){
		try {
			if(!isRun){
				mViewHolder.mediaBar.setVisibility(View.GONE);
			}else{
				mViewHolder.actionButton.setVisibility(View.GONE);
				mViewHolder.hidButton.setVisibility(View.GONE); 
				mViewHolder.seekBar.setEnabled(false);
				mViewHolder.mediaBar.setEnabled(true);
				mViewHolder.time.setVisibility(View.GONE);
				mViewHolder.title.setVisibility(View.GONE);
		    	parentGroup.removeAllViews();
			    mViewHolder.mediaBar.setPadding(UnitChange.dipToPx(5, mContext), UnitChange.dipToPx(1, mContext), UnitChange.dipToPx(5, mContext), UnitChange.dipToPx(1, mContext));
			    parentGroup.addView(mViewHolder.mediaBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UnitChange.dipToPx(25,mContext))); 
			 }
			barIsShowing = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void showBar() throws Exception {
    	// Detaching first avoids adding a view that already has a parent, which addView rejects
    	// with an exception.
    	parentGroup.removeAllViews();
		mViewHolder.mediaBar.setVisibility(View.VISIBLE);
		mViewHolder.actionButton.setVisibility(View.VISIBLE);
		mViewHolder.hidButton.setVisibility(View.VISIBLE); 
		mViewHolder.seekBar.setEnabled(true);
		mViewHolder.mediaBar.setEnabled(false);
		mViewHolder.time.setVisibility(View.VISIBLE);
		mViewHolder.title.setVisibility(View.VISIBLE);
		mViewHolder.mediaBar.setPadding(UnitChange.dipToPx(10, mContext), UnitChange.dipToPx(10, mContext), UnitChange.dipToPx(10, mContext), UnitChange.dipToPx(10, mContext));
        parentGroup.addView(mViewHolder.mediaBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UnitChange.dipToPx(60,mContext))); 
		barIsShowing = true;
    }
    
    
	/**
	 * The seek bar stays disabled until MEDIA_ISDOWN arrives. An existing file skips the download.
	 * On IOException no message is sent, so the seek bar stays disabled and nothing plays.
	 */
	private void downAudio(){
		mViewHolder.seekBar.setEnabled(false);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					File f = new File(mediaHolder.pathLocal);
					if(f.exists() && f.isFile()){
						mediaHandler.sendEmptyMessage(MEDIA_ISDOWN);
					}else{
						FileUtil.download(mediaHolder.pathWebsite, mediaHolder.pathLocal,mediaHandler,DOWN_SET_TXT);
					    mediaHandler.sendEmptyMessage(MEDIA_ISDOWN);
					}
	
				} catch (IOException e) {	
					AppMethod.Log("下载音频文件错误   "+mediaHolder.txt_title);
					e.printStackTrace();
				}
				
			}
			
		}).start();
	}
	
	/**
	 * Built with the default constructor, so it runs on the Looper of the thread that created the
	 * manager, and the bar updates happen there.
	 */
	private Handler mediaHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEDIA_ISDOWN:
				mViewHolder.seekBar.setEnabled(true);
				play();  //播放一个音频
				break;
			case SET_SEEKBAR:
				try {
				  double nTotalTime = (double) mediaPlayer.getCurrentPosition() / 1000;// 获取的单位是毫秒，转换成秒
				  // Example: position 125400 ms is 125.4 s, plus 0.5 gives 125, so 2 minutes 5
				  // seconds and the text "02:05"; 59600 ms becomes "01:00".
				  int temptime = (int)(nTotalTime + 0.5);// +0.5实现小数的四舍五入                        
				  int minute=temptime/60;
				  int second=temptime-minute*60;
				  String mins,secs;
			      if(minute<10){ mins="0"+minute;}  else{mins=""+minute;}
				  if(second<10){  secs="0"+second; }else { secs=""+second; }
                  mViewHolder.time.setText(mins+":"+secs);//播放时间 	
                  mViewHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
				} catch (Exception e) {
					e.printStackTrace();
				}
			  	break;	
			case DOWN_SET_TXT: //在下载时添加百分比
			      try{
			    	int i = msg.getData().getInt("i");
			    	mViewHolder.time.setText(i+"%");  
			        // Until play() sets the duration, the seek bar keeps its default max of 100,
			        // so the percentage maps directly onto it.
			        mViewHolder.seekBar.setProgress(i);
			      }catch (Exception e) {
					e.printStackTrace();
				  }
			    break;
			}
			
		}
	}; 
	
	
	
	Runnable runnable=new Runnable() {//更新播放进度跟时间的任务     
        @Override    
        public void run() {
            try {
            	if(isRun){
	                // Reschedules before reading the position, so one tick that throws still
	                // leaves the next tick queued.
	                mediaHandler.postDelayed(this, 1000);   
		            double nTotalTime = (double) mediaPlayer.getCurrentPosition() / 1000;// 获取的单位是毫秒，转换成秒
				    int temptime = (int)(nTotalTime + 0.5);// +0.5实现小数的四舍五入                        
					int minute=temptime/60;
					int second=temptime-minute*60;
				    String mins,secs;
				    if(minute<10){ mins="0"+minute;}  else{mins=""+minute;}
					if(second<10){  secs="0"+second; }else { secs=""+second; }
	                mViewHolder.time.setText(mins+":"+secs);//播放时间 	
	                mViewHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}  
    }     
}; 
  

	
	
	private class MediaHolder {
		/**
		 * Compared in getInstance to decide whether to reuse the instance.
		 */
		String txt_title;
		String txt_time;
		String pathLocal;
		/**
		 * Null when the audio path passed in is null, empty or "null".
		 */
		String pathWebsite;
	}  
	
	private class ViewHolder {
		SeekBar seekBar;
		View mediaBar;
		Button actionButton;
		Button hidButton; //最小化窗口
		TextView title; // 文件名称
		TextView time; //播放时间
	}	
		
    /**
     * Looks up the global button once, then replaces its listener on every call. The listener uses
     * this instance's isRun, so the button follows whichever manager called this last.
     */
    private void  ShowPublicButton(){
		//  显示全局音频播放按钮
    	AppMethod.Log("显示全局音频按钮");
		if(publicBtn == null) publicBtn = (Button)tabContext.findViewById(R.id.mediabutton);
		publicBtn.setBackgroundResource(R.drawable.btn_video_stop);
		publicBtn.setVisibility(View.VISIBLE);
		publicBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(isRun){
					pause();
				   publicBtn.setBackgroundResource(R.drawable.btn_video_start);
				}else{
					start();
				   publicBtn.setBackgroundResource(R.drawable.btn_video_stop);  
				}
			}
		 });
	}
   
    
}
