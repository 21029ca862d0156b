/*
 * Polls a server about every ten minutes for a new message for the stored user id and shows each
 * one as a status-bar notification that opens MyActivity. onCreate starts a worker thread running
 * mTask. The volatile run flag and the ConditionVariable are shared with that thread; the variable
 * acts as a sleep that onDestroy can cut short. The time of the last completed poll is kept in the
 * "lastmessagetime" setting and sent with the next request.
 */
package com.belrovex.study;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class MessageService extends Service {
    private NotificationManager mNM;
    private ConditionVariable mCondition;

    /**
     * Shared singleton; onCreate gives it the application context before the worker reads
     * settings.
     */
    Config config = Config.getInstance();

    /**
     * Volatile because onDestroy clears it on the main thread while the worker reads it on every
     * loop.
     */
    volatile boolean run = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        config.context = getApplicationContext();
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Thread notifyingThread = new Thread(null, mTask, "NotifyingService");
        mCondition = new ConditionVariable(false);
        notifyingThread.start();
        Log.i("tag","MessageService start....");
        run = true;
    }

    @Override
    public void onDestroy(){
        // Removes the notification by the same id used to post it, then opens the condition so a
        // worker blocked in its ten-minute wait wakes up.
        mNM.cancel(R.layout.main);
        mCondition.open();
        run = false;
    }

    /**
     * Posts under the fixed id R.layout.main, so a new message replaces the previous notification
     * instead of adding another.
     */
    private void showNotification(int iconId, String text, String url) {
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(iconId, null, System
                .currentTimeMillis());

        // The notification disappears once tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent it = new Intent(this, MyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putInt("pageIndex", 2);
        // CLEAR_TOP reuses an existing MyActivity in the task and closes the activities above it;
        // the extras carry the url and the page to show.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtras(bundle);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // latest url is delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this, "示例网消息通知", text, contentIntent);
        mNM.notify(R.layout.main, notification);

    }

    private Runnable mTask = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            while(run){
                String uid = config.getSetting("userid");

                // Without a user id the loop first waits up to ten minutes, then still makes the
                // request with an empty uid.
                if(uid.equals("")){
                    mCondition.block(10*60*1000);
                }

                String tt = config.getSetting("lastmessagetime");
                // The first poll uses the current time in seconds, so it asks only for messages
                // from now on.
                if(tt.equals("")){
                    tt = Long.toString(new Date().getTime()/1000);
                }

                String url = "http://www.study.example/port/http_msg.aspx?uid=" + uid + "&last=" + tt;
                String msg = getHttpString(url);
                if(msg!=null && !msg.equals("")){
                    int p1 = msg.indexOf("<<<");
                    int p2 = msg.indexOf(">>>");
                    // Takes the text between the first "<<<" and the first ">>>": for
                    // "ok<<<XYZ>>>", p1 = 2 and p2 = 8, so substring(5, 8) is "XYZ". That text is
                    // Base64-decoded and turned into a string with the default charset.
                    if(p1>=0 && p2>0){
                        String str = msg.substring(p1+3,p2);
                        if(str.length()>0){
                            showNotification(R.drawable.ic_launcher, new String(Base64.decode(str,Base64.DEFAULT)),"http://www.study.example/index.aspx");
                        }
                    }
                }

                // Null means the request failed, so the timestamp advances only after a completed
                // request, even one that carried no message.
                if(msg!=null) config.saveSetting("lastmessagetime",Long.toString(new Date().getTime()/1000));

                // block returns after the timeout or as soon as the condition is opened.
                mCondition.block(10*60*1000);   //十分钟检查一次
            }
        }
    };

    /**
     * Unlike the other body readers, this one returns null when the request fails with an
     * IOException. The poll loop relies on that null to decide whether to advance the timestamp.
     */
    public String getHttpString(String url){
        URL myFileUrl = null;

        String str = "";
        try {
            Log.d("tag",url);
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String cset = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();

            cset = conn.getContentType();
            if(cset!=null && cset.toLowerCase().indexOf("utf-8")!=-1){
                cset = "utf-8";
            }else{
                cset = "GBK";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader( conn.getInputStream(),cset));
            while(true){
                String line = br.readLine();
                if (line == null){
                    break;
                }
                str += line;
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            str = null; // 请求失败
        }
        Log.i("tag","charset:"+ cset +" str:"+str);

        return str;
    }
}
