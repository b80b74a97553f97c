/*
 * Sends one request on a worker thread and reports the outcome through an HttpCallback. post
 * stores the URL, parameters and callback in fields, then starts a thread whose run reads them,
 * writes the parameters as a URL-encoded body built by getRequestData, and parses a 200 reply as
 * JSON. Callbacks run on the worker thread, not the caller's.
 */
package com.evnofen.nota.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里在初始的时候需要设置回调；
 */

public class HtpPostUtil {
    public String weburl;
    public JSONObject jsonObject=new JSONObject();
    public HttpCallback<String> htpCallback;

    //请求失败
    public void FailCallBack(String info){
        // Needs htpCallback to be set, which post does before starting the worker.
        htpCallback.onFailed(info);
    }
    /**
     * 使用内部类来实现获取接口的数据的逻辑；
     */
    private Thread postThread=new Thread(){
        @Override
        public void run()
        {
            // Declared outside the try so the finally block can disconnect whatever was opened.
            HttpURLConnection connection = null;
            try
            {
                URL url = new URL(weburl);
                Log.i("HttpPost", "url=" + weburl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setUseCaches(false);//不用缓存
                connection.setRequestProperty("MyProperty", "this is me!");   //自定义属性
                connection.setDoOutput(true);   //打开向服务器提交数据功能
                // Each limit is 2000 ms; reaching either throws an IOException that ends in
                // onFailed.
                connection.setConnectTimeout(2000);   //设置连接超时时间
                connection.setReadTimeout(2000);//设置读取数据超时时间
                //向服务器提交请求参数
                OutputStream os = connection.getOutputStream();
                String sendString = getRequestData(jsonObject, "utf-8").toString();
                Log.i("getRequestData", "senddata=" + sendString);
                // The body is URL-encoded and so plain ASCII, which the platform default charset
                // of getBytes leaves unchanged.
                os.write(sendString.getBytes());
                os.flush();
                os.close();
                //向服务器提交东西,结束---------------


                //接收服务器数据
                if (connection.getResponseCode() == 200)
                {
                    InputStream inputStream = connection.getInputStream();//如果连续连接是否会导致问题，因为input没有关闭。
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int inRead = 0;
                    while ((inRead = inputStream.read()) != -1)
                    {
                        byteArrayOutputStream.write(inRead);
                    }
                    // Decodes the collected bytes with the platform default charset.
                    String res = byteArrayOutputStream.toString();
                    try
                    {
                        JSONObject rejason = new JSONObject(res);  //服务器返回的json数据
                        Log.i("HttpPost", "获得的数据如下=" + res );
                        // get returns the stored object, so only a string "100" matches; a numeric
                        // 100 goes to onFailed, and a missing key reaches onFailed through the
                        // JSONException branch.
                        if(rejason.get("code").equals("100")){
                            // A nested object or array in "data" is passed on as its JSON text.
                            htpCallback.onSuccess(rejason.get("data").toString());
                        }else{
                            FailCallBack(rejason.get("data").toString());

                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        FailCallBack("解析返回jason出错");
                    }
                }else{
                    // Every status other than 200 gives this same fixed message, and the reply
                    // body is not read.
                    FailCallBack("网络连接错误");
                    Log.i("HttpPost", "connection.getResponseCode() 失败");
                }

            } catch (MalformedURLException e)
            {
                FailCallBack(e.toString());
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
                FailCallBack(e.toString());
            } finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }

        }
    };

    //jsonobject转化为字符串；
    public  StringBuffer getRequestData(JSONObject map, String encode) {
        // Builds a form body: {"a":"1","b":"x y"} becomes a=1&b=x+y, with pairs in the order
        // keys() yields them.
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        Iterator<String> iterator=map.keys();//自带的迭代器
        String key;
        String value;
        //遍历取值
        while (iterator.hasNext()){
            try {
                key = iterator.next();
                value = map.getString(key);

                stringBuffer.append(URLEncoder.encode(key, encode)).append("=").append(URLEncoder.encode(value, encode));
                stringBuffer.append("&");
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                // A failing pair is reported through the callback and the loop goes on to the next
                // key, so the request is still sent.
                FailCallBack("JSONObject出错"+e.toString());
            }
        }
        // Guards the empty case, where there is no trailing & to drop.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length()-1);    //将最后一个&符号删除
        }
        return stringBuffer;
    }

    //初始化
    public void post(String weburl,JSONObject jsonObject, HttpCallback<String> htpCallback){
        // Set before the thread starts because run reads these fields only when it begins.
        this.htpCallback=htpCallback;
        this.jsonObject=jsonObject;
        this.weburl=weburl;
        // postThread serves only as a Runnable here; wrapping it in a new Thread lets each call
        // start afresh, since one Thread object can be started only once.
        new Thread(postThread).start();
    }

}
