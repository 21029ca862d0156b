/*
 * Fetches text bodies over HTTP, parses one of them as a JSON result, and sends a payment result
 * to the server, returning its reply. Both request paths go through getHttpString, which returns
 * the body as one string. Parsing therefore depends on its charset choice and on it returning
 * partial or empty text after an error.
 */
package com.belrovex.study;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Info {
    public static final String URL_TRAFFIC = "";

    /**
     * Sends the city and the address, URL-encoded as UTF-8, as query values. It returns the "data"
     * array only when the JSON object has "status" "1"; every other outcome, including any
     * exception, returns null.
     */
    public static JSONArray getTraffic(String city,String currentAddress){
        JSONArray ret = null;

        try{
            String url = "/?c="+ city +"&k=" + URLEncoder.encode(currentAddress,"utf-8");
            Log.i("tag", url);
            String str = getHttpString(url);

            JSONTokener jsonParser = new JSONTokener(str);
            JSONObject obj = (JSONObject)jsonParser.nextValue();
            if(obj==null){
                ret = null;
            }else{
                if(obj.getString("status").equals("1")){
                    ret = obj.getJSONArray("data");

                    Log.i("tag","getTraffic "+ ret.length());
                }
            }
        }catch (Exception e){
            Log.e("getData",e.toString());
        }

        return ret;
    }

    /**
     * Joins the body's lines without separators and reads them as UTF-8 if the Content-Type says
     * so, otherwise GBK. It has no connect timeout and returns partial text on an IOException.
     * cset starts as null, so a failure before the header is read logs charset:null.
     */
    public static String getHttpString(String url){
        String str = "";

        URL myFileUrl = null;
        String cset = null;
        try {
            Log.d("tag",url);
            myFileUrl = new URL(url);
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
        }

        Log.i("tag","charset:"+ cset);

        return str;
    }

    //问题交纳的网址地址
    public String getPaylogUrl(String userid,String order,String title,String desc,String status){
        String ret = "";
        try{

            // title and desc are URL-encoded; userid, order and status are inserted as given.
            String url =  "http://www.study.example/onlinepay/AliPay/call_back_url.aspx?userid="+userid+"&ordernumber=" + order + "&status=" + status + "&title=" + URLEncoder.encode(title,"utf-8") + "&desc=" + URLEncoder.encode(desc,"utf-8");

            Log.i("tag", url);

            String str = getHttpString(url);

            if(str!=null && !str.equals("")){
                // Keeps the text after the first "result:" marker, so "ok result:PAID" gives
                // "PAID". Without the marker the whole body is returned, and an empty body or any
                // exception returns the empty string.
                int p = str.indexOf("result:");
                if(p>=0){
                    str = str.substring(p+("result:".length()));
                }

                ret = str;
            }
        }catch (Exception ex){
            Log.i("Info exception:",ex.toString());
        }

        return ret;
    }
}
