/*
 * Shows a single page, named by the launching intent's url extra, in a WebView and decides what
 * the Back key does. Pages talk back through a MyJS bridge that sets backType, backStep and
 * backUrl here. onKeyDown then calls doFinish, which closes the screen, steps back through
 * history, or closes the screen and sends a URL to the main activity from Config. The handler is
 * the one place where bridge calls and WebView callbacks reach the UI thread: 1001 and 1002 show
 * and hide the loading dialog, 10 finishes, and 102 refreshes the right button.
 */
package com.belrovex.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

@SuppressLint("JavascriptInterface")
public class PopActivity extends Activity {
	PopActivity self;
	WebView wv;
	ProgressDialog updatePd;
	TextView tv_title;
	ListView lv; 
	String url = "";
	String globalFuncName;
	
	TextView navLeftTitle;
	Button btnNavLeft;
	Button btnNavRight;
	Button btnOther;
	
	String rightBtnTitle;
	String rightBtnType;
	String rightBtnFunction;
	
	JSONArray data;
	String category_id = "";
	ProgressDialog pd;
	Config config;
	
	/**
	 * Back closes the screen until a page picks another mode.
	 */
	public int backType = MyJS.BACK_TYPE_FINISH;
	/**
	 * Number of history entries to go back when backType is BACK_TYPE_BACK.
	 */
	public int backStep = 1;
	
	
	/**
	 * Built while the activity is constructed on the main thread, so messages run there; codes not
	 * listed are ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 102:
				rightButton();
				break;
			case 1001:
				pd.show();
				break;
			case 1002:
				pd.hide();
				break;
			case 10:
				quit();
				break;
			}
		}
	};
	
	/**
	 * Read only when backType is BACK_TO_URL.
	 */
	String backUrl = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.main);
        self = this;
        
        config = Config.getInstance();
        
		// The WebView, bridge and dialog must exist before loadurl posts 1001 and starts loading.
		initWebview();		
		
		Bundle bundle = getIntent().getExtras();
		// With no extras there is no page to show, so the screen closes at once.
		if (bundle != null) {
			url = bundle.getString("url");
			if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
		}
		else
		{
			doFinish();
			return;
		}
		loadurl(wv,url);			
    }
	
	public void loadurl(final WebView view, final String url){
		// The dialog is shown before the load starts; onProgressChanged hides it when progress
		// reaches 100.
		handler.sendEmptyMessage(1001);
		view.loadUrl(url);
	}
	
	
    public void initWebview() {
        wv = (WebView)this.findViewById(R.id.wv);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportMultipleWindows(true);

        wv.getSettings().setAllowFileAccess(true);
        // Enable DOM storage
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setSavePassword(false);
        wv.getSettings().setSaveFormData(false);
        // The activity itself is exposed to JavaScript as android, alongside the MyJS bridge added
        // below.
        wv.addJavascriptInterface(this, "android");
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        // false clears only the in-memory cache and keeps disk files.
        wv.clearCache(false);
        
        wv.setWebViewClient(new WebViewClient() {
            // Returning true tells the WebView the app took the navigation. Links containing .mp4
            // or .flv anywhere after the first character, including the query, go to an external
            // player, and every other URL is reloaded into this WebView. A null or empty URL
            // returns false.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
            	// Any navigation hides the list if it is showing.
            	if (lv != null && lv.getVisibility() == View.VISIBLE)
            		lv.setVisibility(View.GONE);
            	
                if (url != null && !url.equals("")) {
                	Log.i("tag", url);            	
                	
                	if(url.toLowerCase().indexOf(".mp4") > 0) {
                		
                		Intent intent = new Intent(Intent.ACTION_VIEW);
                		intent.setDataAndType(Uri.parse(url), "video/mp4");
                		startActivity(intent);
                		
                	}else if (url.toLowerCase().indexOf(".flv") > 0) {
                		
                		Intent intent = new Intent(Intent.ACTION_VIEW);
                		intent.setDataAndType(Uri.parse(url), "video/flv");
                		startActivity(intent);
                    	
                	}else{
	                    view.loadUrl(url);
                	}
                }else {
                	return false;
                }

                return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Any load error replaces the page with the fixed Config.ERROR page.
                Toast.makeText(self, "内容加载出错！", Toast.LENGTH_SHORT).show();
                view.stopLoading();
                view.loadUrl(Config.ERROR);
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate cannot be verified
                handler.cancel();
            }

        });
        
        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                	// Progress 100 marks the end of a load; 1002 hides the loading dialog through
                	// the handler.
                	handler.sendEmptyMessage(1002);
                }
                super.onProgressChanged(view, progress);
            }

            public void onReceivedTitle(WebView v, String title) {
            }
        });
        
        // The bridge gets this activity, so its pop* methods succeed in their PopActivity casts.
        MyJS jsInterface = new MyJS(this,PopActivity.class);
		jsInterface.setWebView(wv);
		wv.addJavascriptInterface(jsInterface, "MyJS"); 
        
        pd = new ProgressDialog(self);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载内容，请稍候！");
    }
    
    public void quit(){
    	self.finish();
    }
    
    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving the window; the same applies in onPause.
        if (pd != null)
        	pd.dismiss();
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        if (pd != null)
        	pd.dismiss();
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The key is consumed even when doFinish only steps back through history.
        	pd.dismiss();
        	wv.stopLoading();
        	doFinish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void setBackType(int t) {
    	backType = t;
    }
    public void setBackType(int t, int n) {
    	backType = t;
    	backStep = n;
    }
    
    public void backToUrl(String url) {
    	backType = MyJS.BACK_TO_URL;
    	backUrl = url;
    }
    
    void doFinish() {
    	// The screen is torn down first, then message 150 carries backUrl to the main activity's
    	// handler.
    	if (backType == MyJS.BACK_TO_URL) {
    		
    		wv.destroy();
    		self.finish();
    		
    		Message msg = new Message();
    		msg.what = 150;
			msg.obj = backUrl;
			((MyActivity)config.mainActivity).handler.sendMessage(msg);
    	}
    	else if (wv.canGoBack() && backType != MyJS.BACK_TYPE_FINISH) {
    		// Reached only when there is history and the mode is not FINISH; with backStep 2 this
    		// is goBackOrForward(-2). With no history the code falls through to closing.
    		wv.goBackOrForward(-backStep);
    	}
    	else {
    		wv.destroy();
    		self.finish();
    	}
    }
	
	public void showRightButton(String type, String title, String function){
		this.rightBtnType = type;
		this.rightBtnTitle = title;
		this.rightBtnFunction = function;
		
		// 102 makes rightButton run on the UI thread with the stored values.
		handler.sendEmptyMessage(102);
	}
	
	public void rightButton() {
		if (btnNavRight == null) return;
	}
}
