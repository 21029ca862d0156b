/*
 * Bridges page JavaScript to the hosting screen. An instance is registered on a WebView under the
 * name "MyJS", and each @JavascriptInterface method does one of three things: starts a system
 * intent directly, reads or writes the shared Config settings, or packs its arguments into a
 * Message and posts it to the host activity's handler. JavaScript calls arrive on a WebView
 * background thread, so anything that touches views is routed through those handlers. One class
 * serves both MyActivity and PopActivity, and each method casts the stored activity to the type it
 * expects, so a page must call only the methods that match its host screen.
 */
package com.belrovex.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MyJS {
	
    private WebView webView;
    private Activity activity;
	/**
	 * Always the same object as activity, since both are set together in the constructor; the
	 * methods use the two interchangeably.
	 */
	Activity my;
	private Class<?> c;
	
	
	public WebView getWebView() {
		return webView;
	}
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
	public MyJS(Activity self, Class<?> cls) {
		super();
		this.activity = self;	
		this.my=self;
		this.c = cls;
	}
	/**
	 * Back-key modes read by PopActivity.doFinish: FINISH closes the screen, BACK steps the
	 * WebView history back by a count, and TO_URL closes the screen and hands a URL to the main
	 * activity.
	 */
	public static final int BACK_TYPE_FINISH = 1;
	public static final int BACK_TYPE_BACK = 2;
	public static final int BACK_TO_URL = 3;
	
	/**
	 * Message 10 is handled later on the UI thread by the host's handler. Throws
	 * ClassCastException if the host is a PopActivity.
	 */
	@JavascriptInterface
	public void quit(){
		//把这个实例的窗口关掉
		((MyActivity)activity).handler.sendEmptyMessage(10);
	}
	
	/**
	 * PopActivity's handler maps 10 to quit(), which finishes the popup.
	 */
	@JavascriptInterface
	public void popquit(){
		//把这个实例的窗口关掉
		((PopActivity)activity).handler.sendEmptyMessage(10);
	}
	
	@JavascriptInterface
	public void call(String phone){
		// ACTION_DIAL only opens the dialer with the number filled in; the call is not placed, and
		// phone is appended after tel: without escaping.
		Intent intent=new Intent();
	    intent.setAction(Intent.ACTION_DIAL);
	    intent.setData(Uri.parse("tel:"+phone));
	    activity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void sendSms(String phone, String content){
		// SENDTO with an smsto: URI targets messaging apps, and the body text travels in the
		// sms_body extra.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);  
        sendIntent.setData(Uri.parse("smsto:"+phone));  
        sendIntent.putExtra("sms_body", content);  
        activity.startActivity(sendIntent);  
	}
	
	@JavascriptInterface
	public void shareMe(String title, String desc, String appname) {
		
		// The existence check means the asset is copied only on the first call, and later calls do
		// nothing.
		File f = new File("/mnt/sdcard/icon.png");
		if(!f.exists()) {
			try {
				File path = new File("/mnt/sdcard/");
				if(!path.exists()) {
					path.mkdirs();
				}
				InputStream fis = this.my.getResources().getAssets().open("icon.png");//打开assets中的图标文件
				FileOutputStream fos = new FileOutputStream(new File("/mnt/sdcard/icon.png"));//实例化FileOutputStream ,参数是创建的文件的路径
				// Copies in 512-byte chunks; read returns -1 at end of stream, which stops the
				// loop.
				byte[] buffer = new byte[512];
		        int count;
		        while((count = fis.read(buffer)) > 0){//循环从输入流读取 buffer字节
		        	fos.write(buffer, 0, count);//将读到的字节写入到文件
		        }			        
		        fos.close();//关闭输出流
		        fis.close();
			} catch(Exception e) {
				// Failures are printed and swallowed, so the JavaScript call returns normally
				// either way.
				e.printStackTrace();
			}
		}
	}


	@JavascriptInterface
	public void getPicture(String picStyle, String funcname) {
		Message msg = new Message();
		msg.what = 110;
		msg.obj = funcname;
		// A non-numeric picStyle throws NumberFormatException here, before anything is posted; the
		// same holds for the three methods below.
		msg.arg1 = Integer.parseInt(picStyle);
		((MyActivity)my).handler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void takePicture(String picStyle, String funcname) {
		Message msg = new Message();
		// 110, 120, 130 and 140 select pick-picture, take-picture, pick-video and take-video in
		// the host's handler, with the callback name in obj.
		msg.what = 120;
		msg.obj = funcname;
		msg.arg1 = Integer.parseInt(picStyle);
		((MyActivity)my).handler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void getVideo(String videoLength, String funcname) {
		Message msg = new Message();
		msg.what = 130;
		msg.obj = funcname;
		msg.arg1 = Integer.parseInt(videoLength);
		((MyActivity)my).handler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void takeVideo(String videoLength, String funcname) {
		Message msg = new Message();
		msg.what = 140;
		msg.obj = funcname;
		msg.arg1 = Integer.parseInt(videoLength);
		((MyActivity)my).handler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void setUserid(final String userid) {
		
		Log.i("tag","setuserid:" + userid);
		
		// Stored under the key userid, where getUserid and alipay read it back.
		Config.getInstance().saveSetting("userid", userid);
	}
	
	@JavascriptInterface
	public String getUserid() {
		return Config.getInstance().getSetting("userid");
	}
	
	@JavascriptInterface
	public void download(final String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		my.startActivity(it);
	}	
	
	@JavascriptInterface
	public void getWifiStatus(String functionName) {
		Message msg = new Message();
		// Asynchronous overload: the host's handler is left to look up the status and call back
		// funcname's counterpart, functionName.
		msg.what = 103;
		msg.obj = functionName;
		((MyActivity)my).handler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public String getWifiStatus() {
		// Returns wifi when the active network is connected over Wi-Fi, other when it is connected
		// over any other type, and disconnected when there is no active network or it is in any
		// other state, such as CONNECTING.
		ConnectivityManager connectionManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        String networkState = "disconnected";
        if (networkInfo == null)
        {
        	networkState = "disconnected";
        }
        else
        {
        	NetworkInfo.DetailedState stateCode = networkInfo.getDetailedState();
        	if(stateCode == NetworkInfo.DetailedState.CONNECTED)
        	{
	        	if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
	        	{
	        		networkState = "wifi";
	        	}
	        	else
	        	{
	        		networkState = "other";
	        	}
        	}
        	else
        	{
        		networkState = "disconnected";
        	}
        	
        }
        
        return networkState;
	}
	
	@JavascriptInterface
	public void popBackIsFinish() {
		((PopActivity)my).setBackType(MyJS.BACK_TYPE_FINISH);
	}
	
	/**
	 * doFinish passes -n to goBackOrForward, so n=2 goes back two pages.
	 */
	@JavascriptInterface
	public void popBackIsBack(int n) {
		((PopActivity)my).setBackType(MyJS.BACK_TYPE_BACK,n);
	}
	
	@JavascriptInterface
	public void backIsFinish() {
		((MyActivity)my).setBackType(MyJS.BACK_TYPE_FINISH);
	}
	
	@JavascriptInterface
	public void backIsBack(int n) {
		((MyActivity)my).setBackType(MyJS.BACK_TYPE_BACK,n);
	}
	
	/**
	 * Throws ClassCastException when the host is a PopActivity, which uses popBackToUrl instead.
	 */
	@JavascriptInterface
	public void backToUrl(String url) {
		((MyActivity)my).setBackUrl(url);
	}
	
	@JavascriptInterface
	public void setResumeRefresh(boolean status){
		((MyActivity)my).setResumeRefresh(status);
	}
	
	/**
	 * Always goes to the main activity held in Config, whichever screen made the call.
	 */
	@JavascriptInterface
	public void popWin(String url) {
		((MyActivity)Config.getInstance().mainActivity).popWin(url);
	}
	
	@JavascriptInterface
	public void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Pins the intent to the stock browser component; startActivity throws
		// ActivityNotFoundException on devices without it.
		it.setClassName("com.android.browser", 
				"com.android.browser.BrowserActivity");
		my.startActivity(it);
	}

	@JavascriptInterface
	public void popBackToUrl(String url) {
		((PopActivity)my).backToUrl(url);
	}
	
	/**
	 * The stored user id is put in front of the page's arguments before they are forwarded to the
	 * main activity.
	 */
	@JavascriptInterface
	public void alipay(String ordercode, String title, String desc, String fee, 
			String notifycode, String goback) {
		((MyActivity)Config.getInstance().mainActivity).alipay(getUserid(), ordercode, title, desc, fee, goback);
	}
	
	/**
	 * No-argument overload that hands sharing to the main activity, unlike the three-argument one
	 * that only copies the icon.
	 */
	@JavascriptInterface
	public void shareMe() {
		((MyActivity) Config.getInstance().mainActivity).shareMe();
	}
}
