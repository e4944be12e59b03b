/*
 * Shows one SpecMes item inside a WebView page loaded from the app's assets, with data flowing
 * through a JavaScript bridge. The page calls getData on the object registered as
 * "specMesInfoService". Java then reads the "id" intent extra, fetches the item through
 * SpecMesDataApi and hands it to putSpecMesInfo. That method serializes the item to JSON and runs
 * a page function with it on the UI thread. Phone numbers in the content are rewritten to call
 * back into toCallAction, which opens the dialer, and each view is recorded through
 * ContentCountDao.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.ContentFormatter;
import cn.net.torsalix.android.dao.ContentCountDao;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.ContentCount;
import cn.net.torsalix.android.domain.SpecMes;
import cn.net.torsalix.android.webapi.SpecMesDataApi;

import com.alibaba.fastjson.JSON;

public class SpecMesInfoActivity extends FrameActivity implements View.OnClickListener{

	 private WebView webView;
	 /**
	  * Created during construction on the main thread, so runnables posted from bridge methods,
	  * which WebView invokes off the UI thread, execute where the WebView may be touched.
	  */
	 private  Handler handler =  new Handler();
	@Override
	protected void init(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spec_mes_info);
		
		webView = (WebView) findViewById(R.id.webView_id);
	
		WebSettings webSettings = webView.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		
	    webView.setVerticalScrollBarEnabled(false);  
	
	    Button moduleTopLeftBtn = (Button) this.findViewById(R.id.module_top_left);
		moduleTopLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SpecMesInfoActivity.this.finish();

			}
		});
		TextView topTitle = (TextView) this.findViewById(R.id.module_top_title);
		topTitle.setText("旅游资讯");

		Button moduleTopRightBtn = (Button) this.findViewById(R.id.module_top_right);
		moduleTopRightBtn.setVisibility(View.GONE);
		
	    webView.loadUrl("file:///android_asset/www/spec_mes_info.html");
	    // The page reaches this object as window.specMesInfoService, the same name putSpecMesInfo
	    // embeds into formatted content for phone links.
	    webView.addJavascriptInterface(new Object() {  
	    	
	    	public void getData() {
	    		try {
		    		// The id arrives as a string extra and is parsed to a long; a non-numeric
		    		// value throws NumberFormatException, which the catch below only prints.
		    		Bundle extras = getIntent().getExtras();
		    		if(extras != null){
		    			 
		    			 String id = extras.getString("id");
		    			 if(id!=null){
		    				 SpecMes  mesDetail =SpecMesDataApi.getSpecMes4O(Long.parseLong(id));
		    					 putSpecMesInfo("showSMInfo", mesDetail);	 
		    			 }
		    			 ContentCount contentCount =new ContentCount();
		    			 contentCount.setObjId(Long.valueOf(id));
		    			 contentCount.setType(ContentCount.MESS_CONTENT_TYPE);
		    		     ContentCountDao contentCountDao =DaoFactory.getContentCountDao();
		    			 contentCountDao.savaOrUpdate(contentCount);
		    			
		    		}
	    		} catch (Exception e) {
	    			e.printStackTrace();
				}
	    	}
	    	
	        public void toCallAction(String callNo){  
	        	SpecMesInfoActivity.this.callAction(callNo);
	        }  
	        
	        // Reuses getSpecMes4O with cp as the id and sends the result to the page's getCMList
	        // function instead of showSMInfo.
	        public void getCMListMore(Long cp){  
	        	
	        	SpecMesInfoActivity.this.putSpecMesInfo("getCMList", SpecMesDataApi.getSpecMes4O(cp));	        	
	        }  
	        
	        public void closeProgressBar(){  
	        	Message msgMessage =new Message();
	        	msgMessage.what=264;
	        	xHandler.sendMessage(msgMessage);
	        }  
	        
	    }, "specMesInfoService");  
		
	}

	/**
	 * Changes the content of the passed object in place. For example, jsMethod "showSMInfo" with
	 * JSON {"id":5} loads "javascript:showSMInfo({"id":5})"; a JSON object is a valid JavaScript
	 * literal, so it needs no extra quoting.
	 */
	private void putSpecMesInfo(final String jsMethod,SpecMes specMes){

		specMes.setContent(ContentFormatter.formatCallContent(specMes.getContent(),"window.specMesInfoService.toCallAction"));
		final String  jsonString  = JSON.toJSONString(specMes);
		handler.post(new Runnable(){
             public void run(){
          	      webView.loadUrl("javascript:"+jsMethod+"("+jsonString+")");
             }        	 
         });
	}
	 @Override
	 public void onClick(View v) {
	  }
	 private void  callAction(String callNo){
		 // ACTION_DIAL only opens the dialer with the number filled in, so the user still confirms
		 // the call.
		 Intent homeIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+callNo));  
	     startActivity(homeIntent);
	 }
	 
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	// A repeat count of 0 finishes on the first press only, ignoring key auto-repeat; the
	  	// superclass still receives the event.
	  	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	  		this.finish();
	  	}
	      return super.onKeyDown(keyCode, event);
	  } 
}
