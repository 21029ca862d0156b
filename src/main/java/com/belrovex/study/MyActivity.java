/*
 * Hosts the app's web UI in a WebView and acts as its native bridge. Page script, through the
 * objects registered with addJavascriptInterface, asks for media, back-key behaviour, pop-up
 * windows, payment or sharing, and the activity answers by running a JavaScript snippet it keeps
 * in globalFuncName. Nearly all UI work goes through the handler's message codes, so worker
 * threads that upload media or download an update post a code instead of touching views. Picked or
 * captured media return through onActivityResult by request code, are uploaded with a hand-built
 * multipart POST over a raw socket, and the returned address replaces the placeholder p1 in the
 * stored snippet. On start it also launches MessageService and a background version check that can
 * lead to downloading and opening a new package.
 */
package com.belrovex.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MyActivity extends Activity {
    /**
     * Set to this in onCreate so anonymous listeners, threads and the handler can reach the
     * activity without qualifying this.
     */
    MyActivity self;
    WebView wv;
    EditText address;
    /**
     * Spinner shown by message 1001 whenever loadurl starts a page and hidden by message 1002 when
     * page progress reaches 100.
     */
    ProgressDialog pd;
	/**
	 * Created anew by showWaitDialog for each update download; doDownloadTheFile and the download
	 * failure path cancel it, so it must exist before a download thread finishes.
	 */
	ProgressDialog dialog;
	ProgressDialog updatePd;
    Config config;
    int screenW,screenH;
	/**
	 * Multipart boundary used both in the Content-Type header and in the part separators built by
	 * upload2; the two must match.
	 */
	static final String BOUNDARY = "xktp2014";
	/**
	 * Start address chosen in onCreate; the camera upload thread later writes the upload result
	 * into this same field.
	 */
	String url;

	/**  UMENG 相关 */
	UmengSdkPubs USP;
	/**
	 * Set by shareMe so that the next onActivityResult is forwarded to the share SDK's SSO handler
	 * instead of the media flow; cleared once that result is handled.
	 */
	boolean startShared =false;
	
    /**
     * Created during construction on the main thread, so it is bound to the main looper; worker
     * threads send it codes so that every view and dialog change runs on the UI thread.
     */
    public Handler handler = new Handler() {
    	 public void handleMessage(Message msg) {
             super.handleMessage(msg);
             switch (msg.what) {
             // Codes 110 to 140 come with the JavaScript callback in obj and the upload type byte
             // in arg1; a null callback means no picker is opened.
             case 110:
            	 globalFuncName =(String) msg.obj;
            	 Log.i("tag", "getPicture:"+globalFuncName);
            	 if(globalFuncName!=null)
                	 {
                		 pictureType = msg.arg1;
                		 self.getPicture();
                	 }
            	 break;
             case 120:
            	 globalFuncName =(String) msg.obj;
            	 Log.i("tag", "takePicture:"+globalFuncName);
            	 if(globalFuncName!=null)
                	 {
                		 self.takePicture();
                		 pictureType = msg.arg1;
                	 }
            	 break;
             case 130:
            	 globalFuncName =(String) msg.obj;
            	 Log.i("tag", "getVideo:"+globalFuncName);
            	 if(globalFuncName!=null)
                	 {
            		 	pictureType = msg.arg1;
                		 self.getVideo();
                	 }
            	 break;
             case 140:
            	 globalFuncName =(String) msg.obj;
            	 Log.i("tag", "takeVideo:"+globalFuncName);
            	 if(globalFuncName!=null)
                	 {
            		 	pictureType = msg.arg1;
                		 self.takeVideo();
                	 }
            	 break;
            	 case 150:
            		 // Stores the address for later back-key handling as well as loading it now.
            		 backUrl =(String) msg.obj;
                	 Log.i("tag", "backToUrl:"+backUrl);
                	 if(backUrl!=null)
                    	 {
                    		 self.loadurl(wv,backUrl);
                    	 }
                	 break;
                 case 1:
                     showUpdateDialog();
                     break;
                 case 2:
                     // Version check runs on a new thread because MyAutoUpdate.checkNewFile is
                     // called off the UI thread here; a positive result comes back as code 1 to
                     // show the dialog.
                     Log.d(getClass().getName(), "check new version..........");
                     // just check file version
                     try{
                    	 new Thread(){
                         	public void run() {
                         		MyAutoUpdate au = new MyAutoUpdate(self);
                         		if(au.checkNewFile()){
                         			handler.sendEmptyMessage(1);
                         		}
                         	}
                         }.start();
                     }catch(Exception e){
                    	 Log.i("update", e.toString());
                     }
                	 break;
                 case 3:
                	 self.updatePd.hide();
                	 break;
                 case 4:
                	 // start download file
                	 new Thread(){
                      	public void run() {
                      		try {
                      			doDownloadTheFile(MyAutoUpdate.strURL);
							} catch (Exception ecc) {
								Log.i("exception", "exception:"+ecc.toString());
								runOnUiThread(new Runnable() {
									public void run() {
										dialog.cancel();
										Toast.makeText(self, "新版本下载失败！", Toast.LENGTH_SHORT).show();
									}
								});
							}
                      	}
                      }.start();
                	 break;
                 case 1001:
                	 pd.show();
                	 break;
                 case 1002:
                	 pd.hide();
                	 break;
                 case 11:
                	 // Runs the stored callback, which by now has had p1 replaced with a quoted
                	 // result, for example a snippet with p1 becomes one with 'the-url' in its
                	 // place.
                	 wv.loadUrl("javascript:"+globalFuncName);
                	 break;
                 case 103:
                	 // Fills the p1 placeholder in the snippet sent with the message with the
                	 // current wifi status in quotes, then runs it in the page.
                	 wv.loadUrl("javascript:"+((String) msg.obj).replaceAll("p1", "'"+new MyJS(self,MyActivity.class).getWifiStatus()+"'"));
                	 break;
                 case 10: // quit
                	 quit();
                	 break;
                 }
    	 }
    };
    String globalFuncName;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware acceleration flag and the no-title feature are requested before setContentView,
        // which is required for requestWindowFeature to take effect.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);  
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.self = this;
        setContentView(R.layout.main);

        /** UMENG 相关 */
		USP = new UmengSdkPubs();
		USP.setActivity(this);
		
        config = Config.getInstance(this);
        // Records that the app has been installed and run, and hands the activity to Config so
        // other code can reach it.
        config.saveSetting("installed","1");
        config.setActivity(self);
        screenH = config.screenH;
        screenW = config.screenW;   
        address  = (EditText)findViewById(R.id.address);
        // Hidden address bar: Enter loads the typed text only when it has at least 10 characters,
        // then hides the bar; the key is consumed either way, so a short entry does nothing and no
        // newline is inserted.
        address.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					String url = address.getText().toString();
					if(url.equals("")||url.length()<10){
						
					}else{
					self.loadurl(wv, url);
					address.setVisibility(View.GONE);
					}
					ret = true;
					
				}
				return ret;
			}
		});
        
        pd = new ProgressDialog(self);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在加载内容，请稍候！");
        updatePd = new ProgressDialog(self);
        updatePd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        updatePd.setMessage("正在检查是否有新版本，请稍候！");
        
        
        initWebview();
        url = "http://www.study-site.example/index.aspx";
        
        Bundle b = this.getIntent().getExtras();
        if(b!=null)
        {
        	url = b.getString("url");
        	if(url!=null)
        	{
        		if(!url.startsWith("http://"))
        		{
        			url = "http://"+url;
        		}
        	}
        	
        }
        
        loadurl(wv, url);
        
    	Intent intent = new Intent(this, MessageService.class);
        startService(intent);
        // start update check
        handler.sendEmptyMessage(2);
    }
    @SuppressLint("JavascriptInterface")
	public void initWebview()
    {
    	wv = (WebView) findViewById(R.id.wv);
    	// Cache mode is set twice in this method; the later LOAD_DEFAULT call is the one in
    	// effect.
    	wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
    	wv.getSettings().setJavaScriptEnabled(true); 
    	wv.getSettings().setSupportMultipleWindows(true) ;
    	wv.getSettings().setAllowFileAccess(true);
    	wv.getSettings().setDomStorageEnabled(true);
    	wv.getSettings().setSavePassword(false);
    	wv.getSettings().setSaveFormData(false); 
    	// Exposes this activity's public methods to page script under the name android, alongside
    	// the MyJS object registered at the end of this method.
    	wv.addJavascriptInterface(this, "android");  
    	wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    	 wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    	 wv.getSettings().setDomStorageEnabled(true);
    	 wv.getSettings().setDatabaseEnabled(true);
    	 
		 // Web databases and the app cache share one directory inside the app's private files
		 // folder.
		 String dbPath = getFilesDir().getAbsolutePath() + Config.PRIVATE_PATH;
    	
		 wv.getSettings().setDatabasePath(dbPath);
		 wv.getSettings().setAppCachePath(dbPath);
		 wv.getSettings().setAppCacheEnabled(true);
		 
    	  // Clears only the in-memory cache; false leaves the disk cache in place.
    	  wv.clearCache(false);
    	
    	wv.setWebViewClient(new WebViewClient(){

  		  @Override
  		public boolean shouldOverrideUrlLoading(WebView view, String url) {
  			
  			boolean ret = false;
  			if(url!=null&&!url.equals(""))
				{
  				Log.i("tag", url);
				 if(url.toLowerCase().indexOf(".mp4")>0)
  				  {
  					  Intent intent = new Intent(Intent.ACTION_VIEW);  
  				        Uri uri = Uri.parse(url);  
  				        intent.setDataAndType(uri, "video/mp4");  
  				        self.startActivity(intent);
  				  }
				 else
					 if(url.toLowerCase().indexOf(".flv")>0)
		  				  {
		  					  Intent intent = new Intent(Intent.ACTION_VIEW);  
		  				        Uri uri = Uri.parse(url);  
		  				        intent.setDataAndType(uri, "video/flv");  
		  				        self.startActivity(intent);
		  				  }
				  else
				  {
					  view.loadUrl(url);
				  }
  				ret= true;
				}
  			return ret;
  			}
    	  @Override
    	  public void onReceivedError(WebView view, int errorCode,
    	  String description, String failingUrl) {
    	  // Any load error replaces the page with the local error page named by Config.ERROR.
    	  view.stopLoading();
    		view.loadUrl(Config.ERROR);
    	  }
    	 
           @Override
           public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        	handler.cancel();// 证书无效时不加载

        	}
           
    	  });
    		
    		wv.setWebChromeClient(new WebChromeClient()     
    	    {     
    	        
    	        @Override     
    	        public void onReceivedTitle(WebView v, String title)     
    	        {     
    	        }
    	        @Override
    	        public void onProgressChanged(WebView view, int progress)	    {
    	                // Pairs with the 1001 message sent by loadurl: the loading spinner hides
    	                // only when progress reaches 100.
    	                if(progress==100){
    	                        handler.sendEmptyMessage(1002);
    	                }
    	                super.onProgressChanged(view, progress);
    	        }
    	    });
    		// Second bridge object; it is given the WebView so it can act on the page itself.
    		MyJS jsI = new MyJS(this,MyActivity.class);
        	jsI.setWebView(wv);
        	wv.addJavascriptInterface(jsI, "MyJS");
    }
    
    /**
     * Every navigation made from native code passes through here so the spinner is shown first; it
     * stays up until onProgressChanged reports 100.
     */
    public  void loadurl(WebView view,String url){
    	handler.sendEmptyMessage(1001);
    	view.loadUrl(url);
    	}
    public void reloadIndex(String url)
    {
    	// Drops the back/forward list before loading, so the back key cannot step into pages
    	// visited before this reload.
    	wv.clearHistory();
    	loadurl(wv,url);
    }
    
    /**
     * Opens the image gallery; the result comes back to onActivityResult with request code 1. The
     * empty return value is fixed.
     */
    String getPicture(){
    	Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	startActivityForResult(i, 1);
    	return "";
    }
    String takePicture(){
    	
    	// Camera capture without an output location, so the result carries only a small bitmap in
    	// the data extra, read under request code 2.
    	Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
    	startActivityForResult(getImageByCamera, 2);

		return "";
    }
    
    /**
     * Records at low quality for at most 60 seconds; the result shares request code 3 with
     * getVideo.
     */
    String takeVideo(){
  	  Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
  	  int quality =0;  // 设置视频的质量, 0 为低质量
  	  int durationLimit = 60; // 限制视频时间长度（秒）
  	  intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,  
  	  quality);  
  	  intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);  
  	  startActivityForResult(intent, 3);
  	  return "";
    	
    }
   
    /**
     * Lets any app that supplies video content answer; the result reuses request code 3, so picked
     * and recorded video take the same upload path.
     */
    String getVideo(){
         Intent intent = new Intent();  
         intent.setAction(Intent.ACTION_GET_CONTENT);  
   	  	intent.setType("video/*");
   	  	this.startActivityForResult(intent, 3);
   	  	return "";
    }
    /**
     * Targets the named sound recorder component directly with request code 5; onActivityResult
     * has no branch for 5, so an OK result falls to the default case.
     */
    String takeVoice(){
         Intent intent = new Intent();  
  	      intent.setAction(Intent.ACTION_GET_CONTENT);  
 	      intent.setType("audio/amr");  

 	      intent.setClassName("com.android.soundrecorder", "com.android.soundrecorder.SoundRecorder");  
 	      this.startActivityForResult(intent, 5);
    	return "";
    }
    /** 上传的文件类型，作为一个字节写在文件数据之前 */
    int pictureType; 
    /**
     * Scales uniformly so the width becomes s and height keeps the aspect ratio; for a 1080 by
     * 1920 image and s of 720 the rate is about 0.667, giving 720 by 1280.
     */
    Bitmap loadBitmap(Bitmap bitmapOrg,float s)
	 {
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			float rate = s / width;

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(rate, rate);

			// 得到新的图片
			Bitmap bmp = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
					matrix, true);
			 
			return bmp;

		}
    /**
     * Scales width and height independently, so the aspect ratio is not kept; a 400 by 300 image
     * sized to 200 by 200 uses factors 0.5 and about 0.667.
     */
    Bitmap loadBitmap(Bitmap bitmapOrg,int sw,int sh)
	 {
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			// 计算缩放比例
			float scaleHeight=0,scaleWidth = 0; 
			scaleWidth =  ((float) sw) / width;
			scaleHeight = ((float) sh) / height;

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// 得到新的图片
			Bitmap bmp = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
					matrix, true);

			return bmp;

		}
    /**
	 * 通过 socket 上传文件到服务器
	 * @param name 表单字段 name 的值
	 * @param files 需要上传的文件
	 * @return 响应中找到的 http 地址，没有则为空串
	 */
   public String upload2(String name,List<File> files) {
	   // Stays empty unless a response line contains an address, and is returned even when an
	   // exception interrupts the upload.
	   String imgurl ="";
		  try { 
		   
		   StringBuilder sb = new StringBuilder();
		   sb.append("\r\n--" + BOUNDARY + "\r\n");
		   sb.append("Content-Disposition: form-data; name=\"name\"\r\n");
		   sb.append("\r\n");
		   sb.append(name + "\r\n");
		   
		   byte[] preFile = sb.toString().getBytes();  // File part Head
		   byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线
		  
		   // Plain connection on port 80; reads wait up to 50 seconds before failing into the
		   // catch below.
		   Socket line = new Socket("www.study-site.example",80);
			   
			   line.setSoTimeout(50000);
			   line.setKeepAlive(true);
			  
			   // proceess file part
			   OutputStream out = line.getOutputStream();
			   BufferedReader br = new BufferedReader(new InputStreamReader(line.getInputStream(),"UTF-8"));
			   
			   long dataLength = 0;
			   // Sums the sizes of all files for the Content-Length header.
			   for(int i = 0;i<files.size();i++)
			   {
				   dataLength +=files.get(i).length();
				   StringBuilder infoStrBuilder = new StringBuilder();
				   infoStrBuilder.append("--" + BOUNDARY + "\r\n");
				   infoStrBuilder.append("Content-Disposition: form-data; name=\"file\"; " + "filename=" + "\"" + files.get(i).getName() + "\"" + "\r\n");
				   infoStrBuilder.append(("Content-Type: application/octet-stream\r\n\r\n"));
			   }
			   StringBuffer headerStrBuffer = new StringBuffer();
			   
			   headerStrBuffer.append("POST /port/http_upfile.aspx HTTP/1.1\r\n");
			   headerStrBuffer.append("Host: www.study-site.example\r\n");
			   headerStrBuffer.append("User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;)\r\n");
			   headerStrBuffer.append("Accept: */*\r\n");
			   headerStrBuffer.append("Accept-Language: zh-cn\r\n");
			   headerStrBuffer.append("Accept-Charset: utf-8\r\n");
			   headerStrBuffer.append("Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n");
			   // With one file the body written below is one type byte plus the file, so the
			   // header value matches it exactly; a 2048-byte file gives 2049.
			   headerStrBuffer.append("Content-Length: " + ( dataLength +1));
			   headerStrBuffer.append("\r\n");
			   // Connection: Close makes the server end the stream after its reply, which is what
			   // lets the readLine loop below finish.
			   headerStrBuffer.append("Connection: Close\r\n\r\n");
			   
			   
			   Log.i("header", headerStrBuffer.toString());
			
			   out.write(headerStrBuffer.toString().getBytes());
			   
			   byte[] buffer = new byte[2048];
			   for(int i = 0;i<files.size();i++)
			   {
				   StringBuilder infoStrBuilder = new StringBuilder();
				   infoStrBuilder.append("--" + BOUNDARY + "\r\n");
				   infoStrBuilder.append("Content-Disposition: form-data; name=\"file\"; " + "filename=" + "\"" + files.get(i).getName() + "\"" + "\r\n");
				   infoStrBuilder.append(("Content-Type: application/octet-stream\r\n\r\n"));
				   
				   // 文件类型字节，后跟文件原始数据
				   byte [] pta =  {(byte) pictureType};
				   out.write(pta);
				   
				   InputStream in = new FileInputStream(files.get(i));
				   int len = 0;
				   while((len=in.read(buffer))!=-1){
					   out.write(buffer,0,len);
				   }
				   in.close();
			   }
			   // wait result
			   out.flush();
			   String tmp;
			   while (( tmp = br.readLine())!=null)   // receive LF/CR
			   {
				   Log.i("tag", "response:"+tmp);
				   int p = tmp.indexOf("http://");
				   if(p>=0) imgurl = tmp.substring(p);
			   }
			   br.close();
			   out.close();
		  
		} catch (Exception e) {
		   e.printStackTrace();
		  }
		  Log.i("tag", "response:"+imgurl);
			return imgurl;

	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            	super.onActivityResult(requestCode, resultCode, data);
			//如果是授权返回的就表现第三方客户端sso
			    if (startShared) {
		    		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
					UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
					if(ssoHandler != null){
					  ssoHandler.authorizeCallBack(requestCode, resultCode, data);
					}
					startShared = false;
				}
				 else{
		    	 // A cancelled or failed pick still answers the page: p1 is replaced with '0' and
		    	 // the callback is run, so the script can tell a cancel from a result.
		    	 if(resultCode!=Activity.RESULT_OK)
		    	 {
		    		 if(globalFuncName!=null)
		        	 {
		    			 globalFuncName = globalFuncName.replaceAll("p1", "'0'");
		    		  Log.i("tag", globalFuncName);
		    		  handler.sendEmptyMessage(11);
		        	 }
		    		 return;
		    	 }
		            switch (requestCode) {
		                    case 1://相册选取照片
		                           
		                           //获取返回的uri
		                            Uri uri = data.getData();
		                            ContentResolver cr = this.getContentResolver();

		                                //查询返回的uri数据
		                            Cursor cursor = cr.query(uri, null, null, null, null);

		                                cursor.moveToFirst();

		                                //获取图片id字段
		                                String imgNo = cursor.getString(0);

		                                //获取图片路径字段
		                                final String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

		                                //获取图片大小字段
		                                String imgSize = cursor.getString(2);

		                                //获取图片名字字段
		                                final String imgName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

		                                Log.i("tag", imgNo+":"+imgPath+":"+imgSize+":"+imgName);

		                                //关闭此cursor
		                                cursor.close();
		                                
		                                // Upload runs off the UI thread because it does blocking
		                                // network I/O; the result reaches the page through handler
		                                // code 11. An empty upload result sends no callback at
		                                // all.
		                                new Thread(){
			                               	public void run() {
			                               		List<File> files = new Vector<File>();
		                               	         files.add(new File(imgPath));
		                               	      
		                                         String url = self.upload2(imgName, files);
		                                         if(url!=null&&!url.equals(""))
		                                         {
		                                        	globalFuncName = globalFuncName.replaceAll("p1", "'"+url+"'");
		   		                                	  Log.i("tag", globalFuncName);
		   		                                	handler.sendEmptyMessage(11);
		                                         }
			                               	}
		                                 }.start(); 

		                            break;
		                    

		                    case 2:// 摄像头    返回值  
		                    		
		                            // Without mounted external storage the capture is dropped and
		                            // the page's callback is never run.
		                            String sdStatus = Environment.getExternalStorageState();  
		                			if(!sdStatus.equals(Environment.MEDIA_MOUNTED))  // 检测sd是否可用
		                			{  
		                				  Log.v("TestFile",  "SD card is not avaiable/writeable right now.");  
		                				  return;  
		                			}  
		                			
		                            	Bitmap photo;
		                            	Bundle bundle = data.getExtras();
		                            	   // The data extra holds the camera's thumbnail; it is
		                            	   // shrunk to screen width only when wider than the
		                            	   // screen.
		                            	   photo = (Bitmap) bundle.get("data");    //获取缩略图的data数据
		                            	   if(photo.getWidth()>screenW) photo = loadBitmap(photo,screenW);
		                            	   
		                            	   FileOutputStream b = null;
		                            	   File file = new File("/mnt/sdcard/"); 
		                            	   
		                            	   if(!file.exists())
		                            	   {
		                            		   file.mkdirs();
		                            	   }
		                            	   
		                            	   String fileName = "";
		                            	    SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmmss"); 
		                                    Date date = new Date(); 
		                                    // File name is the capture time as 14 digits in
		                                    // yyyyMMddHHmmss form with a .jpg suffix, so two
		                                    // captures in the same second share a name.
		                                    fileName = dfs.format(date);
		                                    fileName = "/mnt/sdcard/"+fileName+".jpg" ;
		                            	   try {  
		                            			 
		                            	        b = new FileOutputStream(fileName);  
		                            	        // JPEG at quality 100; the upload thread starts
		                            	        // after compress returns, and the stream is flushed
		                            	        // and closed in the finally block.
		                            	        photo.compress(Bitmap.CompressFormat.JPEG, 100, b);  // 把数据写入文件   
		                            	        final String fileName0 = fileName;
		                            	        new Thread(){
				                               	public void run() {
				                               		List<File> files = new Vector<File>();
		                               	         files.add(new File(fileName0));
		                               	      
		                                         url = self.upload2("", files);
		                                         if(url!=null&&!url.equals(""))
		                                         {
		                                        globalFuncName = globalFuncName.replaceAll("p1", "'"+url+"'");
		   		                                Log.i("tag", globalFuncName);
		   		                                handler.sendEmptyMessage(11);
		                                         }
				                               	}
		                                         }.start(); 

		                            	   } catch (Exception e) {  
		                            	   e.printStackTrace();  
		                            	   } finally {  
		                            	   try {  
		                            	   b.flush();  
		                            	   b.close();  
		                            	   } catch (Exception e) {  
		                            	   e.printStackTrace();  
		                            	   }  
		                            	   } 
		                            	   
		                            break;
		                        
		                    case 3:// 选取或录制的视频
		                    	
		                    	 Uri uriVideo = data.getData();  
		                    	 Cursor cursor1 = getContentResolver().query(uriVideo, null, null, null, null);  
		                    	 // Uploads only when the provider returns a row; the DATA column
		                    	 // gives the file path to send.
		                    	 if (cursor1.moveToNext()) {  
		                    	 /*  _data：文件的绝对路径 */  
		                    	 final String strVideoPath = cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.DATA));  
		                    	 new Thread(){
		                         	public void run() {
		                         		List<File> files = new Vector<File>();
		                     	         files.add(new File(strVideoPath));
		                     	      
		                                 String url = self.upload2("", files);
		                                 if(url!=null&&!url.equals(""))
		                                 {
		                                globalFuncName = globalFuncName.replaceAll("p1", "'"+url+"'");
		   		                        Log.i("tag", globalFuncName);
		   		                        handler.sendEmptyMessage(11);
		                                 }
		                         	}
		                         }.start(); 
		                    	 }
		                    	 cursor1.close();

		                            break;
		                    // Result of the payment screen started by alipay: on status 1 the page
		                    // loads the notify address built from the returned user id, order
		                    // number, status and URL-encoded log number; any other status does
		                    // nothing.
		                    case 9999: // 支付宝客户端
		                    	 String status = data.getStringExtra("status");
		                            String order = data.getStringExtra("order_number");
		                            String logNumber = data.getStringExtra("log_number");
		                            String userid =  data.getStringExtra("userid");
		                            if(status.equals("1"))
		                            {
		                        		try {
		                        			String notifyUrl = "http://www.study-site.example/onlinepay/AliPay/notify_url.aspx?userid="+userid+"&ordernumber="+order+"&status="+status+"&lognumber="+URLEncoder.encode(logNumber,"utf-8");
		                        			 Log.i("tag", notifyUrl);
		                        			loadurl(wv, notifyUrl);
		                        		} catch (Exception e) {
		                        		}
		                            }
		                    	break;
		                    default:
		                            break;
		            }
				 }

    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Menu item id 0 reveals the hidden address bar; onOptionsItemSelected matches on that id.
    	menu.add(0, 0, 1, "地址栏");
        return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case 0:
			address.setVisibility(View.VISIBLE);
			break;
		}
		// Returns true for every item, so the selection is treated as handled even for ids other
		// than 0.
		return true;
	}
    
    public void showWaitDialog()
    {
    	 // A new dialog replaces the field each time, so the download code cancels the one shown
    	 // for the current download.
    	 dialog = new ProgressDialog(self);
    dialog.setMessage("等待下载...");
    dialog.setIndeterminate(true);  
    dialog.setCancelable(true);  

    dialog.show();   
    }

    public void showUpdateDialog(){
		Log.i("aaa", "showUpdateDialog");
		new AlertDialog.Builder(self).setTitle(R.string.app_name).setIcon(
				R.drawable.ic_launcher).setMessage("检查到有新的版本下载，是否更新？").setPositiveButton(
				"更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Code 4 is handled only after this click returns, since both run on the
						// UI thread, so showWaitDialog has already set dialog when the download
						// thread starts.
						updateIgnored = false;
						handler.sendEmptyMessage(4); // start download
						showWaitDialog();
					}
				}).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						updateIgnored = true;
						dialog.cancel();
					}
				}).show();
	}
    // 下载新版本 apk 并打开安装
    private void doDownloadTheFile(String strPath) throws Exception {
		Log.i("update", "getDataSource()");
		// A non-network address only logs and returns, leaving the wait dialog open.
		if (!URLUtil.isNetworkUrl(strPath)) {
			Log.i("update", "getDataSource() It's a wrong URL!");
		} else {
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			Log.i("update", "connected...");
			// Always downloads to the same name in the private files folder, replacing any earlier
			// package.
			File myTempFile = new File(getFilesDir(), "study.apk");
			String currentTempFilePath = myTempFile.getAbsolutePath();
			Log.i("update", "temp file created..." + currentTempFilePath);
			FileOutputStream fos = new FileOutputStream(myTempFile);
			byte buf[] = new byte[1024];
			try {
			do {
				int numread = is.read(buf);
				// The first read returning zero or less ends the copy: streams are closed, the
				// file is made readable, and it is opened for install.
				if (numread <= 0) {
					
					Log.i("update", "getDataSource() Download  ok...");
					dialog.cancel();
					dialog.dismiss();
					// 安装下载完的文件
					String type = MyAutoUpdate.getMIMEType(myTempFile);        
			        Uri uri=Uri.fromFile(myTempFile);
			        try {
						fos.flush();
						fos.close();
						is.close();
						myTempFile.setReadable(true, false); // 安装程序可以读取，别的应用改不了私有目录里的文件
					} catch (Exception ex) {
						Log.e("update", "getDataSource() error: " + ex.getMessage(),ex);
					}
			        openFile(type,uri);					       
					break;
				}
				fos.write(buf, 0, numread);
			} while (true);
			} catch (IOException e) {
				fos.close();
				is.close();
				throw e;
			}
			
		}

	}
    
    private void openFile(String type,Uri uri) {  
        Intent intent = new Intent();  
            // NEW_TASK lets the viewer for the package's MIME type start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            intent.setAction(android.content.Intent.ACTION_VIEW);  
            intent.setDataAndType(uri, type);  
            self.startActivity(intent); 
    }
    
     boolean updateIgnored = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back is always consumed. BACK_TO_URL reloads backUrl when set; otherwise history is used
		// unless the type is BACK_TYPE_FINISH, and with no history the quit prompt opens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pd.dismiss();
			 wv.stopLoading();
			 if(backType==MyJS.BACK_TO_URL)
			 {
				 if(backUrl!=null&&!backUrl.equals(""))
				 {
					 loadurl(wv,backUrl);
				 }
			 }
			 else
				// dont include history back
			if(wv.canGoBack()&&backType!=MyJS.BACK_TYPE_FINISH)
			{
				// From an address containing login.php the view steps back two entries so the
				// login page is skipped; otherwise it goes back backStep entries.
				if(wv.getUrl().indexOf("login.php")>0)
					wv.goBackOrForward(-2);
				 else
				wv.goBackOrForward(-backStep);
			}
			else
			{
				quit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void quit(){
		// Each dialog may not exist yet, hence the null checks before dismissing.
		if(pd!=null) pd.dismiss();
		if(updatePd!=null) updatePd.dismiss();
		if(dialog!=null) dialog.dismiss();
		AlertDialog alert = new AlertDialog.Builder(self)
		.setTitle("退出")
		.setMessage("退出？")
		.setPositiveButton("确定", 
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						// On confirm the WebView is destroyed before finish; cancel keeps
						// everything running.
						wv.destroy();
						dialog.cancel();
						self.finish();
					}
				})  
				.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.cancel();
							}
						}).create();
		alert.show();              
	}
	//backtype==1 不按历史返回， backtype== 2 默认的返回， backtype==3 返回到自定义地址
	public int backType=MyJS.BACK_TYPE_BACK;
	public void setBackType(int t)
	{
		backType = t;
	}
	public int backStep =1;
	/**
	 * Also sets how many history entries onKeyDown steps back, for example 2 skips one page.
	 */
	public void setBackType(int t,int backstep)
	{
		backType = t;
		backStep = backstep;
	}
	public String backUrl ="";
	/**
	 * Switches back handling to loading this address, so later back presses load it instead of
	 * using history.
	 */
	public void setBackUrl(String url)
	{
		backType = MyJS.BACK_TO_URL;
		backUrl = url;
	}
	/**
	 * When true, onResume reloads the current page each time the activity returns to the
	 * foreground.
	 */
	public boolean resumeRefresh = false;
	public void setResumeRefresh(boolean b)
	{
		resumeRefresh = b;
	}
	
	public void popWin(String url)
	{
		Intent it = new Intent();
    	it.setClass(this, PopActivity.class);
    	it.putExtra("url", url);
    	startActivity(it);
	}
	
	/**
	 * Passes the order data to APActivity; the result returns with request code 9999 and is
	 * handled in onActivityResult. funcname travels in the url extra.
	 */
	public void alipay(String userid,String order,String title,String desc,String fee,String funcname)
    {
    	Intent it = new Intent();
    	it.setClass(this, APActivity.class);
    	it.putExtra("orderNumber", order);
    	it.putExtra("orderTitle",title);
    	it.putExtra("orderDesc", desc);
    	it.putExtra("fee", fee);
    	it.putExtra("url", funcname);
    	it.putExtra("userid", userid);
    	
    	startActivityForResult(it, 9999);
    	
    }

	public void shareMe()
	{
		USP.setShareContent("这是标题", "这是内容", "http://www.study-site.example", "http://www.study-site.example/web/img/logo.png");
        USP.postShare();
        // Set after posting so the next activity result, the share SDK's authorisation return,
        // goes to its SSO handler.
        startShared=true;
	}

	 @Override
     public void onResume() {
             super.onResume();
             if(resumeRefresh)
             {
            wv.reload();
             }
     }

     @Override
     public void onPause() {
             super.onPause();
     }
}
