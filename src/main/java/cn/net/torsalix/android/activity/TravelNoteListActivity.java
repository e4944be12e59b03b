/*
 * Lists the signed-in member's travel notes in a bundled HTML page and opens one when it is
 * tapped. onCreate registers the screen with ExitApplication, wires the header, shows the spinner,
 * loads travel_note_list.html and exposes a bridge named noteService. The page's getData call runs
 * putWebNoteList, which fetches the notes for the stored MEMBER_ID. It then either passes a list
 * of links to the page's setNoteList or shows a "no records" text. A tapped link comes back
 * through clickOnAndroid, and visitNote opens TravelNoteInfoActivity with that note's title and
 * content. travelNotes holds the last fetched list, so visitNote finds only notes from the latest
 * load.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.TravelNote;
import cn.net.torsalix.android.webapi.TravelNoteDataApi;

import java.util.List;

public class TravelNoteListActivity extends ParentActivity {
    protected static final int INIT_FINISH = 0x108;// HTML5页面初始化加载完毕后
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Written by putWebNoteList on a bridge or background thread and read by visitNote; a failed
     * fetch leaves the previous list in place.
     */
    private List<TravelNote> travelNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shares the note detail screen's layout; the webView_id, circleProgressBar and
        // travel_none views looked up here come from it.
        this.setContentView(R.layout.travel_note_info);
        ExitApplication.getInstance().addActivity(this);
        widgetBind();
        progressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.VISIBLE);
        }
        webView = (WebView) findViewById(R.id.webView_id);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("file:///android_asset/www/travel_note_list.html");
        webView.addJavascriptInterface(new Object() {
            // The id is the number written into each link's toNote(...) call, delivered as a
            // string; null or empty ids are ignored.
            public void clickOnAndroid(String id) {
                Log.d("noteId", id);
                if (id != null && id.length() > 0) {
                    // The same id is cached under "noteId" and used to find the note in
                    // travelNotes.
                    AppCache.put("noteId", Long.valueOf(id));
                    visitNote(Long.valueOf(id));
                }
            }

            public void closeProgressBar() { // 页面加载完毕后执行事件
                Message msgMessage = new Message();
                msgMessage.what = INIT_FINISH;
                xHandler.sendMessage(msgMessage);
            }

            public void getData() {
                putWebNoteList();
            }
        }, "noteService");
    }

    private void widgetBind() {
        // 标题
        TextView top_title = (TextView) this.findViewById(R.id.module_top_title);
        top_title.setText("我的游记");
        // 功能按钮
        Button top_button = (Button) findViewById(R.id.module_top_right);
        top_button.setText("新增");
        top_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TravelNoteListActivity.this, AddTravelNote.class);
                AppMethod.StartActivityWithAnimationEffects(TravelNoteListActivity.this, intent);
            }
        });
        // 返回
        Button top_back = (Button) this.findViewById(R.id.module_top_left);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // The "addfinish" key is not removed here, so once set, every later resume reloads the
        // list on a new thread, off the main thread because the fetch is a network call.
        if (AppCache.get("addfinish") != null) {
            new Thread() {
                public void run() {
                    putWebNoteList();
                }
            }.start();
        }
        super.onResume();
    }

    private void putWebNoteList() {
        // MEMBER_ID is stored as a string and parsed to a Long before the request.
        Long memberId = Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID"));
        try {
            // On an exception the field keeps its earlier value, so the screen shows the last
            // successful list instead of the empty state.
            travelNotes = TravelNoteDataApi.getTravelNotesByMember(memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null and empty are treated alike: hide the spinner, show "no records" and hide the web
        // view. A list shows the web view again.
        if (travelNotes == null || (travelNotes != null && travelNotes.size() < 1)) {
            // The spinner is hidden in the empty case too, since no page callback will follow.
            Message msgMessage = new Message();
            msgMessage.what = INIT_FINISH;
            xHandler.sendMessage(msgMessage);
            xHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView travel_none = (TextView) findViewById(R.id.travel_none);
                    travel_none.setText("当前没有记录！");
                    travel_none.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            });
        } else {
            String content = "";
            for (TravelNote travelNote : travelNotes) {
                String title = travelNote.getTitle();
                // Titles longer than 12 characters become the first 12 plus "..", so a
                // 20-character title shows as 14. Truncating before escaping means an entity such
                // as &amp; is never cut in half.
                if (title.length() > 12) {
                    title = title.substring(0, 12);
                    title = title + "..";
                }
                title = escapeTitle(title);

                // Example: a note with id 7 and title Paris gives <li><a style="height:50px;"
                // href="javascript:toNote(7)" class="font-2">Paris</a></li>. The id goes in
                // unquoted.
                content += "<li><a style=\"height:50px;\" href=\"javascript:toNote("
                        + travelNote.getId() + ")\" class=\"font-2\">" + title
                        + "</a></li>";
            }
            Log.d("content", content);
            // The whole list goes inside single quotes. The fixed markup uses only double quotes,
            // so escapeTitle handles any quote, backslash or line break that a title could bring
            // in.
            final String script = "javascript:setNoteList('" + content + "')";
            // Undoes what the empty branch showed, once there are notes.
            xHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs setNoteList in the page that is already loaded rather than loading a
                    // new document.
                    webView.loadUrl(script);
                    findViewById(R.id.travel_none).setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // 转义标题，避免破坏拼接的 HTML 与 JavaScript 字符串
    private static String escapeTitle(String text) {
        // Example: a<b's becomes a&lt;b&#39;s. Line breaks become spaces because a raw newline
        // would end the string literal passed to setNoteList.
        StringBuilder sb = new StringBuilder(text.length());
        // The builder's initial capacity is only a starting size; each escaped character adds four
        // to five more.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '\\': sb.append("&#92;"); break;
                // A \r\n pair becomes two spaces, one for each character.
                case '\r':
                case '\n': sb.append(' '); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void visitNote(Long noteId) {
        TravelNote travelNote = null;
        // Linear search by id. Long.equals compares values, so a boxed id from the parsed string
        // matches one from the fetched list.
        if (travelNotes != null && travelNotes.size() > 0) {
            for (TravelNote note : travelNotes) {
                if (note.getId().equals(noteId)) {
                    travelNote = note;
                    break;
                }
            }
        }
        // These two keys are what TravelNoteInfoActivity.onCreate reads back.
        Bundle bundle = new Bundle();
        bundle.putString("title", travelNote.getTitle());
        bundle.putString("content", travelNote.getContent());
        Intent intent = new Intent();
        intent.setClass(this, TravelNoteInfoActivity.class);
        intent.putExtras(bundle);
        AppMethod.StartActivityWithAnimationEffects(this, intent);
    }


    /**
     * Handles only INIT_FINISH. Because it is bound to the main thread, the bridge and the reload
     * thread can hide the spinner through it.
     */
    protected Handler xHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_FINISH:
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }

    };
}
