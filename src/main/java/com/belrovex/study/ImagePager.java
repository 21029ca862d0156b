/*
 * Shows a full-screen swipeable series of bitmaps and then moves on to MyActivity. At start it
 * shows the images named in the "images" setting, or three bundled drawables, so nothing waits on
 * the network. One worker thread fetches a JSON image list, downloads each file into the private
 * folder, saves the ids and posts message 0 so the UI thread rebuilds the pager. A second thread
 * posts message 999 after fifteen seconds. The skip button, or a click or touch release on the
 * last page, leaves earlier and sets skip so the timer does not open MyActivity again.
 */
package com.belrovex.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ImagePager extends Activity {
    Config config;
    ViewPager mViewPager;
    ImageAdapter mAdapter;
    Button btnSkip;
    /**
     * Set by every manual exit path and checked by message 999, so the fifteen-second timer does
     * nothing once the user has already left.
     */
    boolean skip = false;

    /**
     * Reassigned only by message 0; onCreate hands its first list straight to the adapter without
     * storing it here.
     */
    List<Bitmap> images = new ArrayList<Bitmap>();

    /**
     * Created with the activity on the main thread, so both worker threads post here to touch
     * views. Message 0 means downloaded images were saved; 999 means the timeout has elapsed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.i("tag","update pagers");
                    // A fresh adapter replaces the one from onCreate, and the list is reloaded
                    // from the setting the download thread has just written.
                    mAdapter = new ImageAdapter(ImagePager.this);
                    mViewPager.setAdapter(mAdapter);
                    images = getLocalList();
                    mAdapter.change(images);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 999:
                    if(!skip){
                        Intent it = new Intent();
                        it.setClass(ImagePager.this, MyActivity.class);
                        startActivity(it);
                        finish();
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
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.images);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        //设置在该ViewPager中的ImageAdapter
        mAdapter = new ImageAdapter(this);

        this.config = Config.getInstance(this);

        //设置该ViewPager的OnClickListener
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last page moves on; clicks on earlier pages are ignored.
                if (mViewPager.getCurrentItem() == (mAdapter.getCount() - 1)) {
                    Intent it = new Intent();
                    it.setClass(ImagePager.this, MyActivity.class);
                    startActivity(it);
                    finish();
                    skip = true;
                }
            }
        });

        //设置该ViewPager的OnTouchListener
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mViewPager.getCurrentItem() == (mAdapter.getCount() - 1)) {
                    Intent it = new Intent();
                    it.setClass(ImagePager.this, MyActivity.class);
                    startActivity(it);
                    finish();
                    skip = true;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });

        btnSkip = (Button)findViewById(R.id.skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(ImagePager.this, MyActivity.class);
                startActivity(it);
                finish();
                skip = true;
            }
        });

        config.getSetting("installed");

        mViewPager.setAdapter(mAdapter);
        mAdapter.change(getLocalList());
        mAdapter.notifyDataSetChanged();

        //抓取远程图片
        new Thread() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                try {
                    // Runs off the UI thread because it makes blocking HTTP requests and writes
                    // files; any exception ends the whole pass.
                    JSONArray arry = ImagePager.getRemoteImages();
                    if (arry != null) {
                        String ids = "";
                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject ob = (JSONObject) arry.get(i);
                            // The title is Base64 text holding GBK bytes; it is decoded only for
                            // the log line.
                            String title= new String(Base64.decode(ob.getString("title"), Base64.DEFAULT), "gbk");
                            Log.i("json", title + " " + ob.getString("src"));

                            String url = ob.getString("src");
                            String fname = ob.getString("id");
                            // An id is recorded when its file was already present or was
                            // downloaded now, so the saved list, such as "7;9;", names only files
                            // that exist on disk.
                            if(getHttpBitmap(url,fname)){
                                ids = ids + fname + ";";
                            }
                        }

                        // The setting is overwritten only when at least one image is available, so
                        // a pass where every download fails keeps the previous list.
                        if(!ids.equals("")){
                            config.saveSetting("images",ids);
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        Log.i("json", "null json object");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();


        //启动APP十五秒后转入主页面
        new Thread() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                try {
                    // Fifteen seconds in milliseconds. The message is still posted after a manual
                    // exit, which is why message 999 checks skip.
                    Thread.sleep(15000);
                    handler.sendEmptyMessage(999);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Each id in the "images" setting names a file in the private folder, and each file is decoded
     * and scaled to screen size. An empty setting, or one where no file decodes, falls back to the
     * bundled drawables.
     */
    private List<Bitmap> getLocalList(){
        List<Bitmap> list = new ArrayList<Bitmap>();
        String ids = config.getSetting("images");
        if(ids.equals("")){
            list = getSelfList();
        }else{
            // split drops trailing empty strings, so "7;9;" gives ["7","9"]; the empty check below
            // still covers an input such as "7;;9".
            String[] arry = ids.split(";");
            for(int i = 0 ; i < arry.length ; i++){
                String fname = arry[i];
                if(fname!=null && !fname.equals("")){
                    String tfolder = Config.getInstance().privateSavePath + "/" + Config.PRIVATE_PATH;
                    String tpath = tfolder + "/" + fname;
                    Log.i("tag",tpath);
                    // Ids come from the server, so an id such as "../x" that resolves outside the
                    // folder is skipped instead of read.
                    if(!isInsideFolder(new File(tfolder), new File(tpath))){
                        continue;
                    }
                    // decodeFile yields null for a missing or unreadable file; loadBitmap then
                    // returns null and the entry is dropped.
                    Bitmap bm = BitmapFactory.decodeFile(tpath);
                    bm = loadBitmap(bm,config.screenW,config.screenH);
                    if(bm!=null){
                        list.add(bm);
                    }
                }
            }
            if(list.size()==0){
                list = getSelfList();
            }
        }

        return list;
    }

    /**
     * Each bundled drawable is stretched to screen size, and any that fails to decode is left out.
     */
    private List<Bitmap> getSelfList(){
        List<Bitmap> list = new ArrayList<Bitmap>();

        Resources res = this.getResources();
        Bitmap b1 = loadBitmap(BitmapFactory.decodeResource(res, R.drawable.a1),config.screenW,config.screenH);
        if(b1!=null){
            list.add(b1);
        }

        Bitmap b2 = loadBitmap(BitmapFactory.decodeResource(res, R.drawable.a2),config.screenW,config.screenH);
        if(b2!=null){
            list.add(b2);
        }

        Bitmap b3 = loadBitmap(BitmapFactory.decodeResource(res, R.drawable.a3),config.screenW,config.screenH);
        if(b3!=null){
            list.add(b3);
        }

        return list;
    }

    /**
     * Returns the "data" array only when the body is a JSON object whose "status" is "1". Any
     * other status, a body that is not an object (the cast throws), or any network or parse error
     * gives null.
     */
    public static JSONArray getRemoteImages() {
        JSONArray ret = null;
        try {
            String url = "http://www.study.example/port/http_imglink.aspx";
            Log.i("tag", url);
            String str = getHttpString(url);
            Log.i("tag", str);
            JSONTokener jsonParser = new JSONTokener(str);
            JSONObject obj = (JSONObject) jsonParser.nextValue();
            if (obj == null) {
                ret = null;
            } else {
                if (obj.getString("status").equals("1")) {
                    ret = obj.getJSONArray("data");
                    Log.i("tag", "getTraffic " + ret.length());
                }
            }
        } catch (Exception e) {
            Log.e("getData", e.toString());
        }

        return ret;
    }

    /**
     * Reads the whole body as one string with line breaks removed. The charset is UTF-8 when the
     * Content-Type mentions it, otherwise GBK. On an IOException it logs and returns whatever was
     * collected so far, often the empty string.
     */
    public static String getHttpString(String url) {
        String str = "";

        URL myFileUrl = null;
        String cset = "";
        try {
            Log.d("tag", url);
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // A connect timeout of zero means no connect timeout, so this call waits as long as
            // the connection takes.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();

            cset = conn.getContentType();
            if (cset != null && cset.toLowerCase().indexOf("utf-8") != -1) {
                cset = "utf-8";
            } else {
                cset = "GBK";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), cset));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                str += line;
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("tag", "charset:" + cset);

        return str;
    }

    /**
     * Returns true when the path already exists or mkdirs created it, and false when creation
     * failed.
     */
    boolean createFolder(String strFolder) {
        File file;
        boolean result = false;
        file = new File(strFolder);
        if (file.exists()) {
            result = true;
        } else {
            result = file.mkdirs();
        }
        return result;
    }


    /**
     * Downloads url into a file named filename inside the private folder and reports whether that
     * file is there afterwards. An existing file counts as success with no new request, so each id
     * is fetched once and then reused.
     */
    public boolean getHttpBitmap(String url,String filename) {
        URL myFileUrl = null;

        boolean result = false;

        String path = Config.getInstance().privateSavePath + "/" +Config.PRIVATE_PATH;
        createFolder(path);
        File folder = new File(path);
        path = path + "/" + filename;

        File file = new File(path);
        // A filename that would escape the folder after canonicalisation is rejected before
        // anything is written.
        if(!isInsideFolder(folder, file)){
            return false;
        }
        if(file.exists()){
            result = true;
        }else{
            try {
                myFileUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            FileOutputStream m_fileOutPutStream = null;
            try {
                // Opening the output before connecting creates the file even when the connection
                // then fails; the catch block deletes it in that case.
                m_fileOutPutStream = new FileOutputStream(path);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                // Two-second connect timeout; no read timeout is set here.
                conn.setConnectTimeout(2000);
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) {
                    m_fileOutPutStream.write(buf, 0, len);
                }
                is.close();
                m_fileOutPutStream.close();
                conn.disconnect();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (m_fileOutPutStream != null) m_fileOutPutStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                file.delete(); // 没下载完的文件不留，下次再下
            }

        }

        return result;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, and the file's path must then start
     * with the folder's path. If canonicalisation fails, the file is treated as outside the
     * folder.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            // The trailing separator stops a sibling such as /a/img2/x from matching the base
            // /a/img.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scales each axis separately to exactly sw by sh, so the aspect ratio is not kept; a null
     * input gives null.
     */
    Bitmap loadBitmap(Bitmap bitmapOrg, float sw, float sh) {
        Bitmap bitmap = null;

        if (bitmapOrg == null) {

        } else {
            int width = bitmapOrg.getWidth();
            int height = bitmapOrg.getHeight();
            // For a 480x800 image on a 720x1280 screen, wf = 1.5 and hf = 1.6.
            float wf = sw / width;
            float hf = sh / height;

            Matrix matrix = new Matrix();
            matrix.postScale(wf, hf);
            // The final true turns on filtering while scaling.
            bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        }

        return bitmap;
    }

    /**
     * Scales both axes by the same factor so the width becomes s and the aspect ratio is kept:
     * width 400, height 600 and s = 200 give rate 0.5 and a 200x300 result.
     */
    Bitmap loadBitmap(Bitmap bitmapOrg, float s) {
        Bitmap bitmap = null;

        if (bitmapOrg == null) {

        } else {
            int width = bitmapOrg.getWidth();
            int height = bitmapOrg.getHeight();
            float rate = s / width;

            Matrix matrix = new Matrix();
            matrix.postScale(rate, rate);
            bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        }

        return bitmap;
    }
}
