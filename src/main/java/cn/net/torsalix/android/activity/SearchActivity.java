/*
 * Search screen where a typed keyword, a spoken one or a tapped tag opens ChannelListActivity with
 * the "keyword" extra. A background thread asks the server for tags of the cached current city and
 * falls back to LeziyouConstant.defaultCityTags when it gets null. It then feeds up to ten tags
 * into the KeywordsFlow on the UI thread. Voice input goes through the platform speech recognizer
 * and puts the first candidate into the edit box.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.view.KeywordsFlow;
import cn.net.torsalix.android.webapi.CityDataApi;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SearchActivity extends ParentActivity implements View.OnClickListener {

	private KeywordsFlow keywordsFlow;

	private String keyword;

	private EditText editText;

	private Button searchBt;
	
	private Button btnSpeak;
	
	/**
	 * Request code that onActivityResult matches to accept recognizer results.
	 */
	private static final int REQUEST_SECCESS = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.search);

		keywordsFlow = (KeywordsFlow) findViewById(R.id.alt_key);
		TextView title = (TextView) findViewById(R.id.module_top_title);
		this.searchBt = (Button) findViewById(R.id.searchCom);
		this.btnSpeak = (Button)findViewById(R.id.btn_speek);
		this.searchBt.setOnClickListener(this);
		this.btnSpeak.setOnClickListener(this);
		this.editText = (EditText) findViewById(R.id.searchId);
		title.setText("搜索");
		((Button)findViewById(R.id.module_top_right)).setVisibility(View.GONE);
		Button btn_left = (Button) findViewById(R.id.module_top_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();

			}
		});
		keywordsFlow.setDuration(800L);
		// Taps on floating tags come back to onClick and are handled by its final TextView branch.
		keywordsFlow.setOnItemClickListener(this);

		new Thread() {

			@Override
			public void run() {
				
				CityDataApi api = new CityDataApi();

				// The worker writes the public keywords field, and the UI runnable reads it later.
				keywords = api.getSearchTags(AppCache.getCity().getId());
				
				if (keywords == null) {
					
					keywords = LeziyouConstant.defaultCityTags;
				
				}
				
				// Guards against an empty array from either the server or the default tags.
				if (keywords != null && keywords.length > 0) {

					 runOnUiThread(new Runnable() {

						@Override
						public void run() {

							feedKeywordsFlow(keywordsFlow, keywords);
							keywordsFlow.go2Show(1);
						}
					});

				}
				
			}

		}.start();
	}

	 public String[] keywords;

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		
		// Upper bound on how many tags are shown.
		int randomIndex = 10;
		
		Iterator<Integer> it = null;
		
		// The set holds indices into arr, never more than ten of them.
		HashSet<Integer> randomSet = getRandomUnrepeatNum(arr.length);
		
		it = randomSet.iterator();
		
		String tmp = null;
		
		// 关键字不足10个时只取已有的
		for (int i = 0; i < randomIndex && it.hasNext(); i++) {
			
			tmp = arr[it.next()];
			
			keywordsFlow.feedKeyword(tmp);
		}
	}

	/**
	 * Keeps drawing random integers in [0, min) until all min distinct values are present, so the
	 * result is exactly 0..min-1. For example, len 25 gives min 10 and {0..9}, and len 4 gives
	 * {0,1,2,3}, so only the first ten tags can ever be picked.
	 */
	public static HashSet<Integer> getRandomUnrepeatNum(int len) {
		
		int max = 10;
		
		int min = len < max ? len : max;
		
		HashSet<Integer> foo = new HashSet<Integer>();
		
		while (true) {
			
			foo.add((int) (Math.random() * min));
			
			if (foo.size() == min)
				break;
		}
		
		return foo;
	}

	@Override
	public void onClick(View v) {
		
		Log.w("btn",v.getId()+"");
		
		// Buttons are TextViews too, so the two id checks must come before the generic TextView
		// branch.
		if (v.getId() == R.id.searchCom) {

			// The text is passed on as typed, even when it is empty.
			keyword = this.editText.getText().toString();

			Intent intent = new Intent(SearchActivity.this,
					ChannelListActivity.class);
			
			intent.putExtra("keyword", this.keyword);
			
			startActivity(intent);
		
		}else if(v.getId()==R.id.btn_speek){
			
			 try {
		            // If no activity handles speech recognition, startActivityForResult throws,
		            // and the catch shows a toast instead.
		            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
		                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		            startActivityForResult(intent, REQUEST_SECCESS);
		        } catch (Exception e) {
		        	e.printStackTrace();
		            Toast.makeText(getApplicationContext(),
		                    "Sorry！你系统未内置google语音功能，该功能不能使用！",
		                    Toast.LENGTH_LONG).show();
		        }
			
		} else if (v instanceof TextView) {
			this.keyword = ((TextView) v).getText().toString();
			Intent intent = new Intent(SearchActivity.this,
					ChannelListActivity.class);
			intent.putExtra("keyword", this.keyword);
			startActivity(intent);
		}
	}

	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	       
	        if (requestCode == REQUEST_SECCESS && resultCode == RESULT_OK){
	            
	            List<String> candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	            
	            // The recognizer lists its candidates best first, so index 0 is the most likely
	            // phrase.
	            String strData = candidates.get(0);
	            
	            editText.setText(strData);
	            
	            // Moves the cursor to the end of the recognized text.
	            editText.setSelection(strData.length());
	            
	            editText.requestFocus();
	        }
	        
	        super.onActivityResult(requestCode, resultCode, data);
	    }
}
