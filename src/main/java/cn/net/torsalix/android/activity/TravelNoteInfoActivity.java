/*
 * Shows one travel note's title and content inside a bundled HTML page. onCreate reads the "title"
 * and "content" extras, fills the header, shows the spinner, loads the asset page and registers a
 * JavaScript bridge named offlineNoteInfoService. When the page calls getData, putNoteInfo turns
 * the two values into JSON and hands them to the page's getNoteInfo function. When the page calls
 * closeProgressBar, an INIT_FINISH message reaches xHandler, which hides the spinner. The bridge
 * methods reach the views only through xHandler, and webView and progressBar are shared between
 * the two paths.
 */
package cn.net.torsalix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.Note;

import com.alibaba.fastjson.JSON;

public class TravelNoteInfoActivity extends ParentActivity {
    private String title;
    private String content;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Message code that xHandler treats as "page finished loading"; on it, the spinner is hidden.
     */
    protected static final int INIT_FINISH = 0x108;// HTML5页面初始化加载完毕后

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.travel_note_info);
        // TravelNoteListActivity.visitNote puts exactly these two keys into the extras.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        content = bundle.getString("content");
        // Runs after title is read, because the header text is built from it.
        widgetBind();
        progressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        webView = (WebView) findViewById(R.id.webView_id);
        WebSettings webSettings = this.webView.getSettings();
        // Needed both for the page to call the bridge and for the javascript: URL that putNoteInfo
        // loads.
        webSettings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("file:///android_asset/www/offline_note_info.html");
        // The page reaches these methods as offlineNoteInfoService.getData() and
        // offlineNoteInfoService.closeProgressBar().
        webView.addJavascriptInterface(new Object() {
            public void getData() {
                putNoteInfo();
            }

            public void closeProgressBar() { // 页面加载完毕后执行事件
                Message msgMessage = new Message();
                msgMessage.what = INIT_FINISH;
                xHandler.sendMessage(msgMessage);
            }
        }, "offlineNoteInfoService");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void widgetBind() {
        // 标题
        TextView top_title = (TextView) this.findViewById(R.id.module_top_title);
        top_title.setText("游记-" + title);
        top_title.requestFocus();
        // 功能按钮
        Button top_button = (Button) findViewById(R.id.module_top_right);
        top_button.setText("新增");
        top_button.setVisibility(View.GONE);
        // 返回
        Button top_back = (Button) this.findViewById(R.id.module_top_left);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void putNoteInfo(){
        Note note = new Note();
        note.setTitle(title);
        note.setContent(content);
        // The JSON goes into the call unquoted, so getNoteInfo receives an object with title and
        // content fields rather than a string.
        final String jsonStr = JSON.toJSONString(note);
        // Bridge calls run off the main thread, so the page is called through xHandler.
        xHandler.post(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:getNoteInfo(" + jsonStr
                        + ")");
            }
        });
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage and posted Runnables may touch views.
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
