/*
 * Shows a city's hotspots as a paged list that the user can filter by type, tag or keyword and
 * sort by distance, recommendation, popularity or score. The master list `hotspots` comes from
 * AppCache or, when that is empty, from a background thread that reads the local database and then
 * the web API. Each result is posted to the main-thread handler, which builds the adapter on the
 * first batch and refreshes it on later ones. Each filter or sort builds a new hotspotList,
 * refreshHotspot copies its first page into the static temList that the adapter shows, and addItem
 * appends further pages. Distances use the cached location; when none is cached, initGps reads the
 * last known fix and asks for one GPS update, which re-sorts the list when it arrives.
 */
package cn.net.torsalix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.HotspotAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.ConfirmNet;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.common.UnitChange;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.HotspotType;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.webapi.HotspotDataApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HotspotList extends ParentActivity implements View.OnClickListener,
                                                           android.widget.AdapterView.OnItemClickListener {
    /**
     * 每页显示20条
     */
    private static final int SIZEPAGE = 20;
    /**
     * 当前页码
     */
    private int pageSta = 0;
    /**
     * Created fresh in each onResume and handed to AppMethod.releaseBitmap in onDestroy.
     */
    private List<Bitmap> tempBitmaps = null;
    private LocationManager locationManager;
    /**
     * Earth radius in kilometres, so GetDistance returns kilometres.
     */
    private final static double EARTH_RADIUS = 6378.137;
    public Location preLocation;
    private LinearLayout clayout;
    private Button conditionalBt;
    private LinearLayout layout;
    private LinearLayout.LayoutParams params;
    private LinearLayout tagLayout;
    private RelativeLayout relativeLayout;
    /**
     * Handler message code: msg.obj carries a Boolean, true to build the adapter through
     * addHotspot and false to refresh the existing one.
     */
    private static final int PROBAR_HIDDEN = 544;
    /**
     * Handler message code sent at the end of addOrRefreshByCondition to hide the progress
     * overlay.
     */
    private static final int INIT_FINISH = 545;
    public static final int INIT_IMG = 546;
    private MediaPlayer mediaPlayer;
    public EditText searchEt;

    private Button searchCom;
    private LinearLayout searchLayout;

    private CheckBox button1;
    private CheckBox button2;
    private CheckBox button3;
    private CheckBox cb_shopping;
    private CheckBox cb_fun;
    /**
     * Type ids toggled by the five type checkboxes (1 to 3 for button1 to button3, 4 for shopping,
     * 5 for fun) and read by hotspotListFilterByTypes; it is static, so all instances of this
     * activity share it.
     */
    private static List<Long> typeIds;

    private ListView listView;
    /**
     * Rows the adapter displays: a prefix of hotspotList that grows page by page. It is static, so
     * it outlives a single activity instance and is cleared by deleteItem before each new first
     * page.
     */
    private static List<Hotspot> temList = new ArrayList<Hotspot>();

    private HotspotAdapter hotspotAdapter;
    private RelativeLayout progressLayout;
    private TextView Txt_progress;
    private Bitmap bitmap;

    // 根据关键字搜索的默认值
    private int defaultTypeId = 0;

    /**
     * Current filtered and sorted result that paging slices from; search, type, tag and sort
     * actions replace it.
     */
    private List<Hotspot> hotspotList = new ArrayList<Hotspot>();
    /**
     * Master list for the city; every sort reorders it in place and every filter reads from it.
     */
    private List<Hotspot> hotspots;

    private Boolean isCache = false;
    /**
     * End index (exclusive) in hotspotList of the rows already copied into temList; clamped to the
     * list size so subList never runs past the end.
     */
    private static int pageSize = SIZEPAGE;

    private List<Button> tagList = new ArrayList<Button>();
    private Button laodMoreBt;

    /**
     * Footer row holding the load-more button; it is attached only while hotspotList has at least
     * one full page.
     */
    private View loadMoreView;
    /**
     * Index just past the last visible row, saved by onScroll so onScrollStateChanged can tell
     * whether the user reached the bottom.
     */
    private int visibleLastIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCache.put("RUN_MODEL", LeziyouConstant.RUN_MODEL_NAVICAT);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题 从新定制
        setContentView(R.layout.hotspot_list);

        Button btn_back = (Button) this.findViewById(R.id.module_top_left);
        btn_back.setOnClickListener(this);

        Button btn_searchbar = (Button) this.findViewById(R.id.module_top_right);
        btn_searchbar.setOnClickListener(this);

        TextView tv_title = (TextView) this.findViewById(R.id.module_top_title);
        tv_title.setText("");

        searchLayout = (LinearLayout) findViewById(R.id.rl);
        // 0 is the value of View.VISIBLE, so the search bar and the progress overlay start
        // visible.
        searchLayout.setVisibility(0);
        progressLayout = (RelativeLayout) findViewById(R.id.ProgessBar_layout);
        progressLayout.setVisibility(0);

        button1 = (CheckBox) findViewById(R.id.bt1_id);
        button2 = (CheckBox) findViewById(R.id.bt2_id);
        button3 = (CheckBox) findViewById(R.id.bt3_id);
        cb_fun = (CheckBox) findViewById(R.id.cb_fun);
        cb_shopping = (CheckBox) findViewById(R.id.cb_shopping);
        tagLayout = (LinearLayout) findViewById(R.id.tagPanel);
        // Shared layout params for the dynamic tag buttons: wrap-content width and a fixed 29 dp
        // height; showTags later sets their margins.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                UnitChange.dipToPx(29,
                        this));

        conditionalBt = (Button) findViewById(R.id.conditional);
        conditionalBt.setOnClickListener(this);

        layout = (LinearLayout) findViewById(R.id.tag_ll);
        clayout = (LinearLayout) findViewById(R.id.conditonal_ll);

        // 下一页
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        laodMoreBt = (Button) loadMoreView.findViewById(R.id.loadMoreButton);

        // Loads the next page after a one second delay so the "loading" label has time to show;
        // addItem then appends up to 20 more rows from hotspotList.
        laodMoreBt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                laodMoreBt.setText("正在加载中...");
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                addItem(hotspotList);
                                laodMoreBt.setText("查看更多...");
                            }
                        },
                        1000);
            }
        });

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        cb_fun.setOnClickListener(this);
        cb_shopping.setOnClickListener(this);
        mediaPlayer = (MediaPlayer) AppCache.get("mediaPlayer");
        searchEt = (EditText) findViewById(R.id.searchId);
        searchCom = (Button) findViewById(R.id.searchCom);
        searchCom.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView1_id);
        // Seeded with every type id 1 to 5; the checkbox handlers later add or remove ids from
        // this list.
        typeIds = new ArrayList<Long>();
        typeIds.add(1l);
        typeIds.add(2l);
        typeIds.add(3l);
        typeIds.add(4l);
        typeIds.add(5l);

        button1.setButtonDrawable(R.drawable.intrest_no);
        button2.setButtonDrawable(R.drawable.hotel_no);
        button3.setButtonDrawable(R.drawable.foot_no);
        cb_shopping.setButtonDrawable(R.drawable.shopping_noc);
        cb_fun.setButtonDrawable(R.drawable.fun_noc);
        preLocation = (Location) AppCache.get("LOCATION");
        hotspots = (List<Hotspot>) AppCache.get("hotspots");
        // A cached list skips the loading thread; the message is still sent through the handler so
        // the adapter is built in the same way on the main thread.
        if (hotspots != null && hotspots.size() > 0) {
            Message message = new Message();
            message.what = PROBAR_HIDDEN;
            message.obj = new Boolean(true);
            handler.sendMessage(message);
        } else {
            // Loads off the main thread and only talks to the UI through handler messages. The
            // database result, if any, is posted first with isAdd true so the adapter is built at
            // once; the API result is then posted with !isAdd, which refreshes that adapter, or
            // builds it if the database gave nothing. If both sources return nothing, no message
            // is sent and the progress overlay stays visible.
            new Thread() {
                @Override
                public void run() {
                    try {
                        City city = AppCache.getCity();
                        Boolean isAdd = false;
                        hotspots = getHotspotFormDb(city.getId());
                        if (hotspots != null && hotspots.size() > 0) {
                            Message message = handler.obtainMessage();
                            message.what = PROBAR_HIDDEN;
                            isAdd = true;
                            message.obj = isAdd;
                            handler.sendMessage(message);
                        }
                        HotspotDataApi hotspotDataApi = new HotspotDataApi();
                        List<Hotspot> apiHotspots = hotspotDataApi
                                .getHotspotListByCity(city.getId());
                        if (apiHotspots != null && apiHotspots.size() > 0) {
                            hotspots = apiHotspots;
                            Message message = handler.obtainMessage();
                            message.what = PROBAR_HIDDEN;
                            message.obj = !isAdd;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Runs on the main thread from the handler. It copies the master list into hotspotList, builds
     * the adapter (isAdd true) or refreshes the rows (false), then sorts by distance, which
     * refreshes the rows a second time in nearest-first order. It finishes by hiding the progress
     * overlay through INIT_FINISH.
     */
    public void addOrRefreshByCondition(Boolean isAdd) {
        hotspotList.clear();
        hotspotList.addAll(hotspots);
        if (hotspotList != null) {
            if (isAdd) {
                addHotspot(hotspotList);
            }
            else {
                refreshHotspot(hotspotList);
            }
            sortByDistance(defaultTypeId);
        }
        handler.sendEmptyMessage(INIT_FINISH);
    }

    /**
     * Returns an empty list when the DAO throws DBException; otherwise it returns whatever the DAO
     * returns.
     */
    public List<Hotspot> getHotspotFormDb(Long cityId) {
        List<Hotspot> hotspotList = new ArrayList<Hotspot>();
        try {
            hotspotList = DaoFactory.getHotspotDao().getHotspotListByCity(cityId);
        } catch (DBException e) {
            e.printStackTrace();
        }
        return hotspotList;
    }

    @Override
    protected void onResume() {
        // The media player is shared through AppCache; while it exists it is restarted on resume
        // and relativeLayout, once set, is shown. When the player is absent the layout is hidden.
        mediaPlayer = (MediaPlayer) AppCache.get("mediaPlayer");
        if (mediaPlayer == null && relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
        else if (mediaPlayer != null && relativeLayout != null) {
            relativeLayout.setVisibility(View.VISIBLE);
            mediaPlayer.start();
        }
        tempBitmaps = new ArrayList<Bitmap>();
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            // Hides the overlay so it is not left showing when the user returns from another
            // screen, for example NoteInfoActivity opened from onItemClick.
            progressLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Replaces the shown rows with the first page of hotspotList in an adapter that already
     * exists. The footer is removed first and re-added only when the list holds at least a full
     * page. For example, 12 items give pageSize 12 and no footer, while 30 items show 20 rows plus
     * the footer.
     */
    public void refreshHotspot(List<Hotspot> hotspotList) {
        deleteItem();
        listView.removeFooterView(loadMoreView);
        pageSize = SIZEPAGE;
        if (pageSize > hotspotList.size()) {
            pageSize = hotspotList.size();
        }
        else {
            listView.addFooterView(loadMoreView);
        }
        temList.addAll(hotspotList.subList(0,
                pageSize));
        hotspotAdapter.notifyDataSetChanged();
    }

    /**
     * First-time version of refreshHotspot: it fills temList in the same way, but then creates the
     * adapter over temList and installs the click and scroll listeners. The handler calls it only
     * for the first batch of data.
     */
    public void addHotspot(List<Hotspot> hotspotList) {
        deleteItem();
        pageSize = SIZEPAGE;
        if (pageSize > hotspotList.size()) {
            pageSize = hotspotList.size();
        }
        else {
            listView.addFooterView(loadMoreView);
        }
        temList.addAll(hotspotList.subList(0,
                pageSize));
        hotspotAdapter = new HotspotAdapter(this,
                temList, listView);
        listView.setAdapter(hotspotAdapter);
        listView.setOnItemClickListener(this);
        // 设置滚动监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // totalItemCount includes the footer, so it equals hotspotList.size() + 1 once every
            // row is shown. For example, with 45 hotspots after three pages the count is 46, so a
            // toast appears and the footer is removed.
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount;
                Log.w("totalItemCount",
                        totalItemCount + "==" + HotspotList.this.hotspotList.size());
                if (totalItemCount == HotspotList.this.hotspotList.size() + 1) {
                    Toast.makeText(HotspotList.this, "数据全部加载完!",
                            Toast.LENGTH_SHORT).show();
                    listView.removeFooterView(loadMoreView);
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // A fling that ends with the last row visible loads the next page, using the same
                // one second delay as the footer button.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        && visibleLastIndex == view.getCount()) {
                    laodMoreBt.setText("正在加载中...");

                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    addItem(HotspotList.this.hotspotList);
                                    laodMoreBt.setText("查看更多...");
                                }
                            },
                            1000);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Data actions wait until the list adapter has been built.
        if (hotspotAdapter == null && id != R.id.module_top_left && id != R.id.module_top_right
                && id != R.id.list_id && id != R.id.taglist && id != R.id.conditional) {
            return;
        }
        switch (id) {
            // 返回
            case R.id.module_top_left:
                // Sends a synthetic back-key press so the back button follows the same path as the
                // hardware key, which finishes the activity.
                KeyEvent kev = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, kev);
                break;

            // 搜索
            case R.id.module_top_right:
                // 显示搜索框
                if (searchLayout.getVisibility() != View.VISIBLE) {
                    searchLayout.setVisibility(View.VISIBLE);
                }
                else {
                    searchLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.list_id:
                // 列表和地图模式切换
                try {
                    // Checks that the Google Maps add-on library is on the device before opening
                    // the map screen. Without it LeziyouMap cannot load, so the user gets a toast
                    // instead.
                    Class.forName("com.google.android.maps.MapActivity");
                } catch (Exception e) {
                    Toast.makeText(
                            HotspotList.this,
                            "Sorry! 由于你的手机无内置Google地图，google地图不可用",
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(this, LeziyouMap.class);
                AppMethod.StartActivityWithAnimationEffects(this, intent);
                break;
            case R.id.taglist:
                // Opening the condition panel also hides the tag bar layout; closing it leaves the
                // tag bar as it is.
                if (clayout.getVisibility() != View.VISIBLE) {
                    layout.setVisibility(View.GONE);
                    clayout.setVisibility(View.VISIBLE);
                }
                else {
                    clayout.setVisibility(View.GONE);
                }
                break;
            case R.id.conditional:
                // Only resets the checkbox icons to their unselected images; the checked states
                // and typeIds stay as they are.
                button1.setButtonDrawable(R.drawable.intrest_no);
                button2.setButtonDrawable(R.drawable.hotel_no);
                button3.setButtonDrawable(R.drawable.foot_no);
                cb_shopping.setButtonDrawable(R.drawable.shopping_noc);
                cb_fun.setButtonDrawable(R.drawable.fun_noc);
                break;
            case R.id.searchCom:
                // A blank keyword does nothing. An empty result still goes through refreshHotspot,
                // so the list is cleared and the toast explains why.
                if (!AppMethod.isEmpty(searchEt.getText().toString())) {
                    hotspotList = searchHotspot(searchEt.getText()
                            .toString(), defaultTypeId);
                    if (hotspotList != null) {
                        if (hotspotList.size() == 0) {

                            Toast.makeText(HotspotList.this, "沒有你所搜索的内容",
                                    Toast.LENGTH_SHORT).show();
                        }
                        refreshHotspot(hotspotList);
                    }
                }
                break;
            case R.id.recommendBt:
                sortByRecomm(defaultTypeId);
                break;
            case R.id.byDistance:
                sortByDistance(defaultTypeId);
                break;
            case R.id.popularityBt:
                // Sorting by popularity or by score needs the network, so it is refused while
                // AppCache reports offline mode.
                if (AppCache.isOffLine()) {
                    Toast.makeText(
                            HotspotList.this,
                            "需要联网...",
                            Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                sortByScore(defaultTypeId);
                break;
            case R.id.scoreBt:
                if (AppCache.isOffLine()) {
                    Toast.makeText(
                            HotspotList.this,
                            "需要联网...",
                            Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                sortByCurrentScore(defaultTypeId);
                break;
            case R.id.bt1_id:

                // The list is then filtered to this single type whether the box was just checked
                // or unchecked, and the tag bar is filled with that type's tags.
                if (button1.isChecked()) {
                    typeIds.add(1l);
                    button1.setButtonDrawable(R.drawable.intrest_bd);
                }
                else {
                    button1.setButtonDrawable(R.drawable.intrest_no);
                    // The argument 1l is a long, which cannot widen to int, so this call resolves
                    // to remove(Object) on the boxed Long value, not to remove(int index). The
                    // same applies to the other type cases below.
                    typeIds.remove(1l);
                }
                deleteItem();
                pageSize = SIZEPAGE;
                hotspotList = hotspotSelectByTypeId(hotspots, 1l);
                Log.w("",
                        hotspotList.size() + "");
                refreshHotspot(hotspotList);
                showTags(1l, null);
                layout.setVisibility(View.GONE);
                break;
            // Same flow as bt1_id for type 2; the other cases use type 3 for button3, 5 for fun
            // and 4 for shopping.
            case R.id.bt2_id:
                pageSize = SIZEPAGE;
                if (button2.isChecked()) {
                    typeIds.add(2l);
                    button2.setButtonDrawable(R.drawable.hotel_bd);
                }
                else {
                    button2.setButtonDrawable(R.drawable.hotel_no);
                    typeIds.remove(2l);
                }
                layout.setVisibility(View.GONE);
                deleteItem();
                hotspotList = hotspotSelectByTypeId(hotspots, 2l);
                refreshHotspot(hotspotList);
                showTags(2l, null);

                break;
            case R.id.bt3_id:
                pageSize = SIZEPAGE;
                if (button3.isChecked()) {
                    typeIds.add(3l);
                    button3.setButtonDrawable(R.drawable.foot_bd);
                }
                else {
                    button3.setButtonDrawable(R.drawable.foot_no);
                    typeIds.remove(3l);
                }
                deleteItem();
                hotspotList = hotspotSelectByTypeId(hotspots, 3l);
                refreshHotspot(hotspotList);
                showTags(3l, null);
                layout.setVisibility(View.GONE);

                break;
            case R.id.cb_fun:
                pageSize = SIZEPAGE;
                if (cb_fun.isChecked()) {
                    typeIds.add(5l);
                    cb_fun.setButtonDrawable(R.drawable.fun);
                }
                else {
                    cb_fun.setButtonDrawable(R.drawable.fun_noc);
                    typeIds.remove(5l);
                }
                deleteItem();
                hotspotList = hotspotSelectByTypeId(hotspots, 5l);
                refreshHotspot(hotspotList);
                showTags(5l, null);
                layout.setVisibility(View.GONE);
                break;
            case R.id.cb_shopping:
                pageSize = SIZEPAGE;
                if (cb_shopping.isChecked()) {
                    typeIds.add(4l);
                    cb_shopping.setButtonDrawable(R.drawable.shopping);
                }
                else {
                    cb_shopping.setButtonDrawable(R.drawable.shopping_noc);
                    typeIds.remove(4l);
                }
                deleteItem();
                hotspotList = hotspotSelectByTypeId(hotspots, 4l);
                refreshHotspot(hotspotList);
                showTags(4l, null);
                layout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps hotspots whose name or title tag contains the trimmed keyword, and when typeId is not
     * 0 also the same type id. contains is case-sensitive. For example, " lake " is trimmed to
     * "lake" and matches a name such as "West lake park".
     */
    public List<Hotspot> searchHotspot(String keyWord, int typeId) {
        keyWord = keyWord.trim();
        List<Hotspot> seleList = new ArrayList<Hotspot>();
        if (hotspots != null && hotspots.size() > 0) {
            for (Hotspot hot : hotspots) {
                if (hot.getName().contains(keyWord) ||
                        (hot.getTitleTag() != null && hot.getTitleTag()
                                .contains(keyWord))) {
                    if (typeId != 0) {
                        if (typeId == hot.getHotspotTypeId()) {
                            seleList.add(hot);
                        }
                    }
                    else {
                        seleList.add(hot);
                    }
                }
            }
            return seleList;
        }
        else {
            return seleList;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The progress overlay is shown while the network is checked and hidden again only if the
        // check fails; on success it stays up until onStop hides it.
        progressLayout.setVisibility(View.VISIBLE);
        ConfirmNet confirmNet = new ConfirmNet(HotspotList.this);
        if (!confirmNet.openInternet()) {
            progressLayout.setVisibility(View.INVISIBLE);
        }
        else {
            Intent intent = new Intent(HotspotList.this,
                    NoteInfoActivity.class);
            // position indexes temList, the rows the adapter shows. The selected note and its id
            // are passed to NoteInfoActivity through AppCache rather than through the Intent.
            AppCache.put("selectNote", new Note(temList
                    .get(position)));
            AppCache.put("noteId", temList.get(position).getId());
            AppMethod.StartActivityWithAnimationEffects(this, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) finishes the activity. Held-down repeats and
        // all other keys return false and are left to other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 处理数据加载完成的消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROBAR_HIDDEN:
                    Boolean isAdd = (Boolean) msg.obj;
                    addOrRefreshByCondition(isAdd);
                    break;
                case INIT_FINISH:
                    progressLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Appends the next page of hotList to temList. pageSize grows by 20 and is clamped to the list
     * size, and the slice runs from the old end to the new end. For example, with 45 items the
     * first call copies indices 20 to 40; the next computes 60, clamps to 45 and copies 40 to 45.
     * A later call computes 65 and copies the empty slice 45 to 45.
     */
    private void addItem(List<Hotspot> hotList) {
        pageSta = 0;
        pageSize = pageSize + SIZEPAGE;
        int spageSize = pageSize;
        if (pageSize > hotList.size()) {
            pageSize = hotList.size();
        }
        Log.w("pageSize",
                pageSize + "--" + spageSize + "hotspotsize"
                        + hotList.size());
        temList.addAll(hotList.subList(
                spageSize - SIZEPAGE,
                pageSize));

        Log.w("pageSize", spageSize + "");
        // 重新加载数据
        hotspotAdapter.notifyDataSetChanged();
    }

    private void deleteItem() {
        // The adapter was built over temList, so clearing it empties the visible list at the next
        // notifyDataSetChanged.
        temList.clear();
    }

    /**
     * 人气，按 count 降序排序
     */
    private void sortByScore(int type) {
        Collections.sort(hotspots, new Comparator() {

            @Override
            public int compare(Object hot1, Object hot2) {
                Hotspot ob1 = (Hotspot) hot1;
                Hotspot ob2 = (Hotspot) hot2;
                // Descending by count: a larger count sorts first, and equal counts compare as 0.
                return ob1.getCount().intValue() < ob2.getCount().intValue() ? 1
                        : ob1.getCount().intValue() > ob2.getCount().intValue() ? -1
                                : 0;
            }
        });
        hotspotList = hotspotSelectByTypeId(hotspots, (long) type);
        refreshHotspot(hotspotList);
    }

    /**
     * 评分，按当前评分降序排序
     */
    private void sortByCurrentScore(int type) {
        Collections.sort(hotspots, new Comparator() {

            @Override
            public int compare(Object hot1, Object hot2) {
                Hotspot ob1 = (Hotspot) hot1;
                Hotspot ob2 = (Hotspot) hot2;

                // Descending by current score, compared as int values, so scores with the same
                // integer part count as equal.
                return ob1.getCurrentScore().intValue() < ob2.getCurrentScore().intValue() ? 1
                        : ob1.getCurrentScore().intValue() > ob2
                                .getCurrentScore().intValue() ? -1
                                : 0;
            }
        });
        hotspotList = hotspotSelectByTypeId(hotspots, (long) type);
        refreshHotspot(hotspotList);
    }

    /**
     * 评论，按评论数降序排序
     */
    private void sortByEvaCount(int type) {
        Collections.sort(hotspots, new Comparator() {

            @Override
            public int compare(Object hot1, Object hot2) {
                Hotspot ob1 = (Hotspot) hot1;
                Hotspot ob2 = (Hotspot) hot2;
                // Descending by evaluation count, with the same tie rule as the other comparators.
                return ob1.getEvaCount().intValue() < ob2.getEvaCount().intValue() ? 1
                        : ob1.getEvaCount().intValue() > ob2.getEvaCount().intValue() ? -1 : 0;
            }
        });

        hotspotList = hotspotSelectByTypeId(hotspots, (long) type);
        refreshHotspot(hotspotList);
    }

    /**
     * 设置景点距离当前位置的距离
     */
    public void setDistance(List<Hotspot> hotspots, Location location) {
        // Does nothing when the location is null, so each hotspot keeps whatever distance it
        // already had. Hotspots missing a latitude or longitude are also left unchanged.
        if (hotspots != null && location != null) {
            for (Hotspot hotspot : hotspots) {
                if (hotspot.getLongitude() != null
                        && hotspot.getLatitude() != null) {
                    hotspot.setDistance(GetDistance(hotspot.getLatitude(),
                            hotspot.getLongitude(), location.getLatitude(),
                            location.getLongitude()));
                }
            }
        }

    }

    private double rad(double d) {
        // Converts degrees to radians; for example, 180 becomes π.
        return d * Math.PI / 180.0;
    }

    /**
     * 根据经纬度获取距离（公里）
     */
    public double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine great-circle distance. For two points on the equator one degree of longitude
        // apart: a = 0, b ≈ 0.017453, sin(b/2)² ≈ 7.615e-5, the square root is about 0.0087265,
        // and 2·asin of that ≈ 0.017453 rad, times 6378.137 ≈ 111.32 km.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
    }

    public void initGps() {
        String provider = Context.LOCATION_SERVICE;
        locationManager = (LocationManager) this
                .getSystemService(provider);

        // Prefers the last GPS fix and falls back to the last network fix; both can be null on a
        // device that has never located itself.
        Location location = locationManager.getLastKnownLocation(
                LocationManager.NETWORK_PROVIDER);
        Location gpsLocation = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (gpsLocation != null) {
            location = gpsLocation;
        }
        // 5秒、10米的定位间隔
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                5000,
                10,
                listener);
        // sortByDistance calls initGps when no location is cached, so this nested call sorts again
        // as soon as a last known fix is found. It always uses type 0, meaning all types.
        if (location != null) {
            AppCache.put("LOCATION", location);
            sortByDistance(0);
        }
    }

    @Override
    protected void onDestroy() {
        AppMethod.releaseBitmap(tempBitmaps);
        if (locationManager != null) {
            // Unregisters the GPS listener so no location callback reaches this activity after it
            // is destroyed.
            locationManager.removeUpdates(listener);
        }
        super.onDestroy();
    }

    private LocationListener listener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // 位置变化时
            AppCache.put("LOCATION", location);
            sortByDistance(defaultTypeId);
            locationManager.removeUpdates(listener);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };

    /**
     * 根据距离排序
     */
    private void sortByDistance(int type) {
        // With no cached location, initGps is started and may sort on its own once it finds a last
        // known fix. This call then goes on with a null location, so setDistance leaves the
        // distances unchanged and the sort below uses the old values.
        Location location = (Location) AppCache.get("LOCATION");
        if (location == null) {
            Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT).show();
            initGps();
        }

        setDistance(hotspots, location);
        Collections.sort(hotspots, new Comparator() {

            @Override
            public int compare(Object hot1, Object hot2) {
                Hotspot ob1 = (Hotspot) hot1;
                Hotspot ob2 = (Hotspot) hot2;
                // Ascending by distance, so the nearest hotspot comes first.
                return ob1.getDistance() > ob2.getDistance() ? 1
                        : ob1.getDistance() < ob2.getDistance() ? -1
                                : 0;
            }
        });
        hotspotList = hotspotSelectByTypeId(hotspots, (long) type);

        refreshHotspot(hotspotList);
    }

    /**
     * 根据置顶排序
     */
    private void sortByRecomm(int type) {
        Collections.sort(hotspots, new Comparator() {

            @Override
            public int compare(Object hot1, Object hot2) {
                Hotspot ob1 = (Hotspot) hot1;
                Hotspot ob2 = (Hotspot) hot2;
                // Descending by the recommend flag, so recommended hotspots come first; ties keep
                // their relative order because Collections.sort is stable.
                return ob1.getIsRecome() < ob2.getIsRecome() ? 1
                        : ob1.getIsRecome() > ob2.getIsRecome() ? -1
                                : 0;
            }
        });
        hotspotList = hotspotSelectByTypeId(hotspots, (long) type);

        refreshHotspot(hotspotList);
    }

    /**
     * 过滤某些类型的景点（组合过滤）
     */
    public List<Hotspot> hotspotListFilterByTypes(List<Hotspot> hotspots) {
        // Keeps hotspots whose type id is in typeIds, comparing the type id as an int with each
        // entry. If typeIds holds the same id twice, a matching hotspot is added twice.
        List<Hotspot> temps = new ArrayList<Hotspot>();
        for (Hotspot hotspot : hotspots) {
            for (long tyid : typeIds) {
                if (hotspot.getHotspotTypeId().intValue() == tyid) {
                    temps.add(hotspot);
                }
            }
        }
        return temps;
    }

    /**
     * 动态加载标签
     */
    public void showTags(final Long hotspotTypeId, final String defaultTags) {
        HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.top_bar_views);
        // The tag bar is made visible even when the type has no tags; in that case the buttons
        // from an earlier type stay in place.
        hs.setVisibility(View.VISIBLE);
        String[] tags = getHotspotTypeTags(hotspotTypeId);
        if (tags != null && tags.length > 0) {
            // Margins of 3 dp on the left, top and bottom are set on the shared params object, so
            // every tag button built below uses them.
            params.setMargins(
                    UnitChange.dipToPx(
                            3,
                            HotspotList.this),
                    UnitChange.dipToPx(3,
                            this),
                    0,
                    UnitChange.dipToPx(3,
                            this));
            tagLayout.removeAllViews();
            tagList.clear();
            for (final String s : tags) {
                Button tag = new Button(this);
                tag.setLayoutParams(params);
                tag.setBackgroundResource(R.drawable.btn_custom_2);
                tag.setText(s);
                tag.setTextColor(Color.WHITE);
                tag.setTextSize(14);
                tag.setPadding(
                        UnitChange
                                .dipToPx(3,
                                        HotspotList.this),
                        UnitChange.dipToPx(3,
                                this),
                        0,
                        UnitChange.dipToPx(3,
                                this));
                // Each tag button filters the whole master list by its own tag text, not only the
                // currently selected type, and replaces the shown rows.
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hotspotList = hotspotSelectByTag(
                                hotspots, s);
                        refreshHotspot(hotspotList);

                    }
                });
                tagList.add(tag);
                tagLayout.addView(tag);
            }
            tagLayout.postInvalidate();
        }
    }

    /**
     * 获取景点标签
     */
    public String[] getHotspotTypeTags(Long hotspotTypeId) {
        try {
            // Tags are stored comma-separated. Null is returned when the type is not stored, the
            // string is empty or on DBException.
            HotspotType type = DaoFactory
                    .getHotspotTypeDao()
                    .selectHotspotType(hotspotTypeId);
            String tags = type == null ? null : type.getTags();
            if (tags != null && tags.length() > 0) {
                // split drops trailing empty strings, so "a,b," yields ["a", "b"]; spaces around
                // commas are kept as part of each tag.
                return tags.split(",");
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据景点类型过滤
     */
    public List<Hotspot> hotspotSelectByTypeId(List<Hotspot> hotspots,
                                               Long hotspotTypeId) {
        // Always returns a new list, so callers can hand it to refreshHotspot without touching the
        // master list. Type id 0 copies every hotspot; any other id keeps the hotspots whose type
        // id equals it.
        List<Hotspot> list = new ArrayList<Hotspot>();
        if (hotspotTypeId.equals(0l)) {
            list.addAll(hotspots);
        }
        else {
            for (Hotspot hotspot : hotspots) {
                if (hotspot.getHotspotTypeId().equals(hotspotTypeId)) {
                    list.add(hotspot);
                }
            }
        }
        return list;
    }

    /**
     * 根据景点标签过滤
     */
    public List<Hotspot> hotspotSelectByTag(List<Hotspot> hotspots, String tag) {
        List<Hotspot> list = new ArrayList<Hotspot>();
        for (Hotspot hotspot : hotspots) {
            // Substring match on the title tag; for example, the tag "museum" matches a title tag
            // of "city museum,park". Hotspots without a title tag never match.
            if (hotspot.getTitleTag() != null
                    && hotspot.getTitleTag().contains(tag)) {
                Log.w("titleTag", tag
                        + "==" + hotspot.getTitleTag());
                list.add(hotspot);
            }
        }
        // An empty result triggers a toast, but the list is still returned so the caller clears
        // the rows.
        if (list.size() <= 0) {
            Toast.makeText(HotspotList.this, "搜索结果为空", Toast.LENGTH_LONG).show();
        }

        return list;
    }
}
