/*
 * Pays for the order described by the starting intent's extras, records the outcome on the site,
 * and returns it to the calling activity as this activity's result. The payment and the recording
 * run on a worker thread. Only setting the result and finishing go back to the UI thread.
 */
package com.belrovex.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.PayService;

// 支付宝支付：付款后在站点上记录支付，把结果交回 MyActivity
public class APActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read on the UI thread before the worker starts. Any extra that is missing
        // arrives as null.
        final Intent it = getIntent();
        final String order = it.getStringExtra("orderNumber");
        final String title = it.getStringExtra("orderTitle");
        final String desc = it.getStringExtra("orderDesc");
        final String fee = it.getStringExtra("fee");
        final String userid = it.getStringExtra("userid");

        new Thread() {
            public void run() {
                // The status is "1" when pay reports success and "0" otherwise. The same string
                // goes to the site record and to the result extras.
                String status = new PayService().pay(order, title, fee) ? "1" : "0";
                String logNumber = new Info().getPaylogUrl(userid, order, title, desc, status);
                final Intent data = new Intent();
                data.putExtra("status", status);
                data.putExtra("order_number", order);
                data.putExtra("log_number", logNumber);
                data.putExtra("userid", userid);
                // setResult runs before finish on the UI thread, because a result set after
                // finishing never reaches the caller.
                runOnUiThread(new Runnable() {
                    public void run() {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }.start();
    }
}
