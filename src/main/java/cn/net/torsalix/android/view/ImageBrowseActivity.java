/*
 * Full-screen image viewer with a thumbnail Gallery and one large ImageView that can be dragged
 * with one finger and pinch-zoomed with two through an image matrix. The image names come from the
 * "imgs" string-array extra. Each one is shown from a local file path and downloaded from its web
 * URL when that file is missing. The adapter downloads every missing image on a background thread
 * and then refreshes the gallery. Selecting a thumbnail shows its local file or starts a single
 * download whose completion posts LOADIMG, which is displayed only if that position is still
 * selected.
 */
package cn.net.torsalix.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.PathManager;
import cn.net.torsalix.android.common.UnitChange;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageBrowseActivity extends Activity implements View.OnTouchListener{
	private ImageView imageView;
	private Gallery imGallery;
	private RelativeLayout view;
	private BaseAdapter gralleryAdapter;
	private DisplayMetrics dm;
	private String[] imgList;
	
	
	
	/**
	 * The transform applied to imageView. It holds both the one-time centring offset and every
	 * drag and zoom.
	 */
	Matrix matrix = new Matrix();
    // 第一次移动，保存上一次移动的结果  
	Matrix savedMatrix = new Matrix();

    // 起点位置  
        PointF start = new PointF();  
        // 两手指移动时的中点位置  
        PointF mid = new PointF();  
        float oldDist;  



       
	
	private final static double ZOOM_IN_SCALE = 1.25;
	private final static double ZOOM_OUT_SCALE = 0.8;
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	private int zoom_level = 0;
	
    /**
     * Static, so it is shared by all instances of the activity. It gates the one-time centring
     * translation and is reset in onResume.
     */
    private static Boolean isFirst = true;
    /**
     * Static position of the gallery item last selected. Finished downloads are compared against
     * it to discard stale results.
     */
    private static int index = 0;
    private static final int LOADIMG = 0x100;
    
    // 不移动模式
    static final int          NONE          = 0;
    // 移动模式
    static final int          DRAG          = 1;
    // 缩放模式  
    static final int          ZOOM          = 2;
    int mode = 0;  
    
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case LOADIMG:
                int tempIndex = (Integer)msg.obj;
                // A download started for an earlier selection arrives with a different index and
                // is ignored.
                if(index == tempIndex)
                {
                    String localImg = PathManager
                            .getImgLocalPath(imgList[index]);
                    File file = new File(localImg);
                    if (file != null && file.exists() && file.isFile()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(localImg);
                        imageView.setImageBitmap(bitmap);
                        if(isFirst){
                            // Centres the image horizontally with a fixed top offset of 100 px.
                            // For example, a 720 px screen and a 400 px bitmap give (720-400)/2 =
                            // 160. A bitmap wider than the screen gives a negative offset.
                            matrix.postTranslate((dm.widthPixels - bitmap.getWidth()) / 2,
                                    100);
                            imageView.setImageMatrix(matrix);
                        }
                        isFirst = false;
                    }
                }
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {           
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.img_bro);
        imageView = (ImageView) findViewById(R.id.img_id);
       
        imGallery = (Gallery) findViewById(R.id.gra);
        // The activity needs the "imgs" extra; getExtras() and the array are used without checks.
        imgList = getIntent().getExtras().getStringArray("imgs");
        view = (RelativeLayout)findViewById(R.id.rl_id);
        gralleryAdapter = new ImgGralleryAdapter(imgList, this);
        imGallery.setAdapter(gralleryAdapter);
       
        
        dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        imGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
            	index = arg2;
            	
        		String localImg = FileUtil.getImgLocalPath(imgList[arg2]);

                File file = new File(localImg);
                if (file != null && file.exists() && file.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(localImg);
                    imageView.setImageBitmap(bitmap);      
                    if(isFirst){
                        // Centres the image in the height left above the gallery. For example, a
                        // 1280 px screen, a 200 px gallery and a 600 px bitmap give
                        // (1280-200-600)/2 = 240.
                        matrix.postTranslate((dm.widthPixels - bitmap.getWidth()) / 2,
                                (dm.heightPixels - imGallery.getHeight() - bitmap.getHeight()) / 2);
                        imageView.setImageMatrix(matrix);
                        Log.w("bitmap", bitmap.getWidth()+"----"+imGallery.getWidth() + imGallery.getHeight());
                    }
                    
                    
                    // Cleared only after a bitmap was shown, so when the file is missing the
                    // centring stays pending for the downloaded image.
                    isFirst = false;
                }else{
                	// Passes the position just stored in index, so the handler can tell whether
                	// this item is still selected when the download finishes.
                	downLoadImg(imgList[arg2], index);
                }
                
               
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
                
            }
        });
        
        imageView.setOnTouchListener(this);   
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }
    
    public void putImg(int arg2){
        
    }
    
    
    @Override
    protected void onResume() {
       // postTranslate adds to the translation matrix already holds, so the next centring is
       // applied on top of the existing transform.
       isFirst = true;
        super.onResume();
    }
    
    private class ImgGralleryAdapter extends BaseAdapter{
        /**
         * Caches one ImageView per position, and only once its local file existed. Positions
         * without a file get a new placeholder view on each getView call until the file appears.
         */
        private Map<Integer,Object> map  = new HashMap<Integer,Object>();
        public String[] imgs;
        public Context context;
        
        
        /**
         * Bound to the thread that builds the adapter, and used to run notifyDataSetChanged on
         * that thread after the background download finishes.
         */
        private Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            };
 
        };
        
        public ImgGralleryAdapter(String[] imgs,Context context) {
            this.imgs = imgs;
            this.context = context;
            downLoadImg();
        }

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return  position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView)map.get(position);
            if(imageView == null){
               imageView = new ImageView(context);
               imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); 
               imageView.setPadding(1, 2, 1, 2); 
               // Each thumbnail is a fixed 200 x 150 dip, converted to pixels for the current
               // screen.
               imageView.setLayoutParams(new Gallery.LayoutParams(UnitChange.dipToPx(200, context),UnitChange.dipToPx(150, context)));
               imageView.setBackgroundResource(R.drawable.img_none);
               String src = FileUtil.getImgLocalPath(imgs[position]);
               File file = new File(src);
               if(file != null && file.exists() && file.isFile()){
                   Bitmap bitmap = BitmapFactory.decodeFile(src);
                   imageView.setImageBitmap(bitmap);
                   map.put(position, imageView);
               }
            }
            return imageView;
        }
        
        /**
        *缓存全部图片
        */
       public void downLoadImg(){
   		new Thread() {
       		
       		public void run() {
       			// A null or empty list starts no download and triggers no refresh.
       			if (imgs == null || imgs.length < 1) {
       			} else  {
       				for (String src : imgs) {
   						// 如果本地没有则加载网络上的文件
   						String webSrc = PathManager.getImagePathUrl(src);
   						String localSrc = PathManager.getImgLocalPath(src);
   						File file = new File(localSrc);
   						// A failed download is printed, and the loop moves on to the next image.
   						if (file == null || !file.isFile()) {
   							try {
   								FileUtil
   										.downloadForCache(webSrc,
   												localSrc);
   							} catch (IOException e) {
   								e.printStackTrace();
   							}
   						}
   					}
       				// Notifies once, after the whole list has been processed, so getView retries
       				// the files that are now present.
       				handler.post(new Runnable() {
						@Override
						public void run() {
							ImgGralleryAdapter.this.notifyDataSetChanged();
						}
					});
       			}
       		};
       		
       	}.start();
       }  
    }
    
    /**
     * The index parameter is the position at the time of the request, not the static field. When
     * the download throws, no message is sent and the large image stays unchanged.
     */
    public void downLoadImg(final String src,final int index){
		new Thread() {
			public void run() {

				String localSrc = PathManager
						.getImgLocalPath(src);
				try {
					FileUtil
							.downloadForCache(PathManager.getImagePathUrl(src),
									localSrc);
					Message message = handler.obtainMessage();
					message.what = LOADIMG;
					message.obj = index;
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

    private static final String TAG = "Touch";
    
    
    @Override    
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v; 
       // Masking the action exposes the pointer-down and pointer-up actions of a second finger.
       switch (event.getAction() & MotionEvent.ACTION_MASK) { 
       // 主点按下 
       case MotionEvent.ACTION_DOWN: 
               savedMatrix.set(matrix); 
           start.set(event.getX(), event.getY()); 
                Log.d(TAG, "mode=DRAG");
               mode = DRAG; 
               break; 
           
       // 副点按下 
       case MotionEvent.ACTION_POINTER_DOWN: 
        oldDist = spacing(event); 
        Log.d(TAG, "oldDist=" + oldDist); 
               // Zoom starts only when the two fingers are more than 10 px apart, which keeps
               // oldDist from being near zero as a divisor. Otherwise the mode stays DRAG.
               if (oldDist > 10f) { 
                savedMatrix.set(matrix); 
                midPoint(mid, event); 
                   mode = ZOOM; 
                Log.d(TAG, "mode=ZOOM"); 
               } 
               break; 

       // 移动事件 
       case MotionEvent.ACTION_MOVE:
           if (mode == DRAG) { 
            //单点触控   
            matrix.set(savedMatrix); 
            // Example: a press at (100,200) and a move to (130,180) translate the snapshot by
            // (30,-20).
            matrix.postTranslate(event.getX() - start.x, event.getY() -start.y); 
            Log.w("w-h", (event.getX() -start.x) + "--"+  (event.getY() -start.y));
           } else if(mode == ZOOM){
            //双点触控
            float newDist = spacing(event); 
            Log.d(TAG, "newDist=" + newDist); 
            if (newDist > 10f) { 
                matrix.set(savedMatrix); 
                // Example: fingers 100 px apart at the start and 200 px apart now give a scale of
                // 2, centred on the starting midpoint.
                float scale = newDist / oldDist; 
                matrix.postScale(scale, scale, mid.x, mid.y);
            }
           } 
           break; 

       // 抬起事件 
       case MotionEvent.ACTION_UP: 
       case MotionEvent.ACTION_POINTER_UP: 
               // Lifting either finger ends the gesture, so the finger still down does nothing
               // until a new press.
               mode = NONE; 
               Log.d(TAG, "mode=NONE");
               break;
       }
       // 设置ImageView的Matrix 
       view.setImageMatrix(matrix); 
       // Returning true keeps the rest of the gesture's events coming to this listener.
       return true;
    }
    
    // 触碰两点间距离 
    private float spacing(MotionEvent event) { 
       // Straight-line distance between the first two pointers, for example 3 and 4 px apart give
       // 5. Two pointers must be down.
       float     x   = event.getX(0) - event.getX(1); 
       float     y   = event.getY(0) - event.getY(1); 
       return FloatMath.sqrt(x * x + y * y); 
    } 

    // 取手势中心点 
    private void midPoint(PointF point, MotionEvent event) { 
       // Averages the two pointer positions to get the zoom pivot.
       float x = event.getX(0) + event.getX(1); 
       float y = event.getY(0) + event.getY(1); 
       point.set(x / 2, y / 2); 
    }  
}
