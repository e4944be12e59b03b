/*
 * Builds the app's main screen: a three-page swipe pager (favourites, channel grid, city info)
 * kept in step with a horizontal button gallery, plus a top bar with a city switch button, an
 * auto-audio toggle and a weather readout. onCreate inflates the pages, loads the current city on
 * a background thread and, when online, starts a second thread that joins the first before
 * fetching weather for that city. Results reach the views through a Handler created with the
 * activity, so the posted updates run on the main thread. Returning from the city picker reloads
 * the channel grid, city label and weather, and flags the city info page for a refresh.
 */
package cn.net.torsalix.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.ButtonGalleryAdapter;
import cn.net.torsalix.android.adapter.ChannelAdapter;
import cn.net.torsalix.android.adapter.LeziyouPagerAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.TouchLight;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.view.CityInfoView;
import cn.net.torsalix.android.view.FavView;
import cn.net.torsalix.android.view.LeziyouViewPager;
import cn.net.torsalix.android.webapi.WeatherDataApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteTypeActivity extends ParentActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Gallery of three text buttons whose selected item mirrors the current pager page.
     */
    private Gallery buttonGallery;
    private ButtonGalleryAdapter galleryAdapter;
    private TextView tempBt;
    /**
     * Filled by ButtonGalleryAdapter and read back by boxed Integer position to recolour the
     * gallery labels.
     */
    private Map<Object, TextView> buttonMap;
    private GridView gridView;
    private ChannelAdapter channelAdapter;
    /**
     * Set to 1 after a city switch and handed to CityInfoView on the next visit to page 2, then
     * reset to 0.
     */
    private int ischange = 0;
    /**
     * Created during construction on the main thread, so every Runnable posted here runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private List<Map<String, Object>> itemList;
    /**
     * Backing list shared with channelAdapter; it is refilled in place so the adapter keeps the
     * same reference.
     */
    private List<Channel> chList;
    private View searchBt;
    private Button imgBt;
    /**
     * Written by the getCity thread and read by the weather thread, the weather clicks and the
     * weather channel item.
     */
    private City city;
    /**
     * The weather thread joins this, so it must be created and started before showWeatherOnTop
     * runs.
     */
    private Thread getCity;
    private String currentInfo;
    private String currentTemp;
    ColorStateList color_yellow;
    ColorStateList color_white;
    private Button btn_autoaudio;
    /**
     * True means audio plays automatically; mirrored in AppConfig under AUTO_MAP_AUDIO as "1" or
     * "0".
     */
    private boolean autoaudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在整个activity里都没有标题栏
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.first_main);
        buttonGallery = (Gallery) findViewById(R.id.bt_grallery);
        String[] strs = new String[]{ "我的收藏", "城市导游", "旅游资讯" };
        buttonMap = new HashMap<Object, TextView>();
        galleryAdapter = new ButtonGalleryAdapter(strs, this, buttonMap);
        buttonGallery.setAdapter(galleryAdapter);
        btn_autoaudio = (Button) findViewById(R.id.btn_autoaudio);
        Resources res = getBaseContext().getResources();
        color_white = res.getColorStateList(R.color.white);
        color_yellow = res.getColorStateList(R.color.yellow);
        // Marks the first resume so onResume forces the middle page and then removes the key.
        AppCache.put("isSpec", "0");
        buttonGallery
                .setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
                    @Override
                    //判断选中的是哪个button变换颜色
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Walks every gallery position, painting the selected one yellow and the
                        // rest white; positions with no view in the map are skipped.
                        for (int i = 0; i < galleryAdapter.getCount(); i++) {
                            tempBt = (TextView) buttonMap.get(i);
                            if (tempBt != null) {
                                if (position != i) {
                                    tempBt.setTextColor(color_white);
                                } else {
                                    tempBt.setTextColor(color_yellow);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            tempBt = (Button) parent.getChildAt(i);
                            tempBt.setTextColor(color_white);
                        }
                    }
                });
        autoaudio = true;
        btn_autoaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag, saves it as "0" or "1" and redraws the button
                // background.
                if (autoaudio) {
                    AppConfig.getInstance().setStore("AUTO_MAP_AUDIO", "0");
                    autoaudio = false;
                    setAutoAudioBackground();
                } else {
                    AppConfig.getInstance().setStore("AUTO_MAP_AUDIO", "1");
                    autoaudio = true;
                    setAutoAudioBackground();
                }
            }
        });

        String store = AppConfig.getInstance().getStoreValue("AUTO_MAP_AUDIO");
        // Only a stored "0" turns auto audio off; a missing, empty or any other value leaves the
        // default of true.
        if (!AppMethod.isEmpty(store) && store.equals("0")) {
            autoaudio = false;
        }
        setAutoAudioBackground();
        // InitViewPager has to run before initNoteTypeView because it creates listViews, whose
        // index 1 is the channel grid page.
        InitViewPager();
        // Starts the getCity thread, which showWeatherOnTop later joins, so this call must stay
        // ahead of the weather fetch.
        InitChangeCityView();
        this.initNoteTypeView(listViews.get(1));
        //天气
        if (!AppCache.isOffLine()) {
            this.showWeatherOnTop();
        }
    }

    /**
     * Runs the network fetch on a new thread, waits there for the city, then posts the texts and
     * click handlers to the UI thread.
     */
    private void showWeatherOnTop() {
        if (!AppCache.isOffLine()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits for the city that InitChangeCityView's thread is setting.
                        getCity.join();
                        JSONObject jsonArray = WeatherDataApi
                                .getWeatherByCityId(city.getId());
                        Log.w("调试", "天气  " + JSON.toJSONString(jsonArray));
                        // On any failure above, currentInfo and currentTemp keep their earlier
                        // values (null on the first run), yet the UI update below is still posted.
                        currentInfo = jsonArray
                                .getString("currentInfo");
                        currentTemp = jsonArray
                                .getString("currentTemp");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted outside the try, so the labels get set and their click listeners
                    // attached even when the fetch failed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                TextView infoTv = (TextView) findViewById(R.id.topbar_weather_temp);
                                TextView tempTv = (TextView) findViewById(R.id.topbar_weather_info);
                                infoTv.setText(currentTemp);
                                tempTv.setText(currentInfo);
                                // Both weather labels open WeatherActivity for the city held in
                                // the city field when they are tapped.
                                infoTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(NoteTypeActivity.this, WeatherActivity.class);
                                        intent.putExtra("CITYID", city.getId());
                                        startActivity(intent);

                                    }
                                });
                                tempTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(NoteTypeActivity.this, WeatherActivity.class);
                                        intent.putExtra("CITYID", city.getId());
                                        startActivity(intent);

                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            new Thread(runnable).start();
        }

    }

    /**
     * Picks the allow or unallow drawable from the current autoaudio flag; called after every flag
     * change.
     */
    private void setAutoAudioBackground() {
        if (autoaudio) {
            btn_autoaudio.setBackgroundResource(R.drawable.btn_autoaudio_allow);
        } else {
            btn_autoaudio
                    .setBackgroundResource(R.drawable.btn_autoaudio_unallow);
        }
    }

    /**
     * Called from onCreate and again after a city switch; each call makes and starts a fresh
     * getCity thread and rebinds the button listeners.
     */
    private void InitChangeCityView() {
        try {
            // 城市切换
            imgBt = (Button) findViewById(R.id.spBt_id);
            imgBt.setText("乐自游-切换城市");
            // AppCache.getCity runs off the UI thread. The city field it sets is later read by the
            // weather fetch, which waits for this thread, and the weather clicks.
            getCity = new Thread() {
                @Override
                public void run() {
                    try {
                        city = AppCache.getCity();
                        // The label stays at the default switch-city text when no city is cached.
                        if (city != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    imgBt.setText("乐自游-"
                                            + city.getName().toString());
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            imgBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled for 2000 ms after a click so fast repeated taps
                    // cannot open the picker more than once.
                    imgBt.setEnabled(false);
                    Intent intent = new Intent(NoteTypeActivity.this,
                            SelectCity.class);
                    intent.putExtra("selectCity", "1");
                    // Request code 4 is the city picker; onActivityResult reloads grid, city and
                    // weather when it returns.
                    startActivityForResult(intent, 4);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgBt.setEnabled(true);
                        }
                    }, 2000);
                }
            });
            // 点击选中出现的背景图片
            click_bg = (ImageView) findViewById(R.id.click_back);
            // btn的触屏变暗事件
            imgBt.setOnTouchListener(new TouchLight());
            // Started last, after the listeners are bound, so that getCity is already assigned
            // when the weather thread joins it.
            getCity.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LeziyouViewPager mPager; // viewpager对象
    private List<View> listViews; // Tab页面列表
    private ImageView click_bg;
    Animation animation = null; // 动画
    /**
     * Page last selected in the pager; 1 is the channel grid, which the screen opens on.
     */
    private int currentPageIndex = 1;

    private void InitViewPager() {
        mPager = (LeziyouViewPager) findViewById(R.id.vPager); // 页卡内容
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        // The add order fixes the page indexes: 0 favourites, 1 channel grid, 2 city info.
        listViews.add(mInflater.inflate(R.layout.fav_content, null));
        listViews.add(mInflater.inflate(R.layout.note_type, null));
        listViews.add(mInflater.inflate(R.layout.city_info, null));
        mPager.setAdapter(new LeziyouPagerAdapter(listViews)); // 设置adapter
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 切换后的监听
    }

    /**
     * Keeps the gallery, currentPageIndex and the lazily refreshed pages in step with pager
     * swipes.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.w("", arg0 + "----" + arg2);
        }

        @Override
        // 切换界面时，动态更改
        public void onPageSelected(int arg0) {
            Log.w("arg0", arg0 + "----");
            // Moves the gallery to the same index so the label colours follow the swipe.
            buttonGallery.setSelection(arg0, true);
            switch (arg0) {
                case 0:
                    currentPageIndex = 0;
                    // The favourites page is rebuilt only when the favourites changed.
                    FavView.getInstance(NoteTypeActivity.this, listViews.get(arg0));
                    break;
                case 1:
                    currentPageIndex = 1;
                    break;
                case 2:
                    currentPageIndex = 2;
                    // Passes the ischange flag and then clears it, so only the first visit to the
                    // city page after a switch sees 1.
                    CityInfoView.getCityInstance(listViews.get(arg0),
                            NoteTypeActivity.this, ischange, mPager);
                    ischange = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds the grid and search button found in the given page to this activity's click handlers,
     * then fills the grid.
     */
    private void initNoteTypeView(View leziyouview) {// 初始化界面
        gridView = (GridView) leziyouview.findViewById(R.id.personalGridview);
        gridView.setOnItemClickListener(this);
        searchBt = (Button) leziyouview.findViewById(R.id.searchBt);
        searchBt.setOnClickListener(this);
        showGridView();// 显示gridView
    }

    /**
     * Creates a new empty list and adapter each time, so a reload after a city switch starts from
     * an empty grid.
     */
    private void showGridView() {// 初始化頻道列表
        chList = new ArrayList<Channel>();
        channelAdapter = new ChannelAdapter(this, chList, gridView);
        gridView.setAdapter(channelAdapter);

        new Thread() {
            @Override
            public void run() {
                try {
                    Long cityId = AppCache.getCurrentCityId();
                    List<Channel> cList = AppCache.getFirstChannelList(cityId);
                    // A null or empty result leaves the grid as it is; otherwise the shared list
                    // is replaced and sorting and the refresh happen in a post to the UI thread.
                    if (cList != null && cList.size() > 0) {
                        chList.clear();
                        chList.addAll(cList);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                sortByOrderID(chList);
                                channelAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.run();
    }

    /**
     * Sorts in place by ascending int orderId, e.g. orderIds 3, 1, 2 become 1, 2, 3.
     * Collections.sort is stable, so equal orderIds keep their loaded order.
     */
    private void sortByOrderID(List<Channel> chList) {// 根据orderid排序
        Collections.sort(chList, new Comparator<Channel>() {
            @Override
            public int compare(Channel object1, Channel object2) {
                if (object1.getOrderId().intValue() > object2.getOrderId().intValue())
                    return 1;
                else if (object1.getOrderId().intValue() < object2.getOrderId().intValue())
                    return -1;
                else
                    return 0;
            }
        });
    }

    @Override
    protected void onResume() {
        // The isSpec key is only present on the resume right after onCreate, so this branch runs
        // once: it selects the middle page, locks the gallery and removes the key.
        if (AppCache.get("isSpec") != null) {
            this.buttonGallery.setSelection(1);
            this.buttonGallery.setEnabled(false);
            this.mPager.setCurrentItem(1);
            Log.w("mPager", AppCache.get("isSpec") + "");
            AppCache.remove("isSpec");
        } else {
            Log.w("ff", "null");
        }
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long i) {
        // position indexes chList directly, which is valid because chList is the list the grid
        // adapter shows.
        Channel channel = chList.get(position);
        Intent intent = new Intent();
        switch (channel.getChannelType()) {
            // Channel type 8 opens the weather screen for the loaded city instead of a channel
            // list.
            case 8:
                intent.setClass(NoteTypeActivity.this, WeatherActivity.class);
                intent.putExtra("CITYID", city.getId());
                startActivity(intent);
                break;
            default:
                Long id = channel.getId();
                String name = channel.getChannelName();
                // Every other channel type opens ChannelListActivity with the channel's id, name,
                // show type, channel type and title tag as extras.
                intent.setClass(NoteTypeActivity.this, ChannelListActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("title", name);
                intent.putExtra("SHOWTYPE", channel.getShowType());
                intent.putExtra("CHANNELTYPE", channel.getChannelType());
                intent.putExtra("TITLETAG", channel.getTitleTag());
                startActivity(intent);
                break;
        }
    }

    //点击返回按钮 弹出确认框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, even if the dialog fails to build; the exit only happens
        // through the confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // The dialog is built on the parent activity's context, so this screen is expected
                // to run inside a host activity.
                AlertDialog.Builder finishDialog = new AlertDialog.Builder(getParent());
                finishDialog.setMessage("确定退出乐自游吗？");
                finishDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                NoteTypeActivity.super.exit();
                            }
                        });
                finishDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                finishDialog.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.w("currentCity", AppCache.getCurrentCityId() + "-------------");
        // Reloads the grid and restarts the city thread first, then shows the middle page and
        // fetches weather, which joins the new getCity thread.
        if (requestCode == 4) {//切换城市
            try {
                this.showGridView();
                InitChangeCityView();
                ischange = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPager.setCurrentItem(1);
            this.showWeatherOnTop();
        } else if (requestCode == -1) {
            mPager.setCurrentItem(2);
        } else if (requestCode == 1) {
            Log.w("result", "resultOk" + this.currentPageIndex);
            //重新加载 收藏页面
            if (this.currentPageIndex == 0) {
                FavView.getInstance(this, listViews.get(0));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the search button is handled; other views that reach this listener are ignored.
        switch (view.getId()) {
            case R.id.searchBt:
                this.startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                break;
        }
    }
}
