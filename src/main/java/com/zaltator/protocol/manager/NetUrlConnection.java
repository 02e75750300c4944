/*
 * Performs blocking HTTP GETs with HttpURLConnection and returns or forwards the response body.
 * readJsonWithHttpUrl returns the body joined by readStream, or null. checkAppUpdate also parses
 * the body into BHUpgrateInfo with Gson and reports the outcome as a Handler message, with what
 * set to success or fail and arg1 set to the caller's check code. Both entry points are static
 * synchronized, so their requests run one at a time across the class. On the Android main thread
 * the network access is rejected, which here ends as a null result or a fail message.
 */
package com.zaltator.protocol.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.scanner.BHFilterModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUrlConnection {

    protected static final String TAG = "NetUrlConnection";

    /**
     * Values for Message.what.
     */
    static final int HTTP_GET_SUCCESS = 1;
    static final int HTTP_GET_FAIL = 2;

    /**
     * Values for Message.arg1, which let one handler tell firmware results from app results.
     */
    static final int CHECK_CODE_FIRMWARE = 16;
    public static final int CHECK_CODE_App = 17;
    /**
     * 连接URL超时时间(ms)
     */
    private static final int CONNECTION_TIME_OUT = 20000;

    /**
     * Socket超时时间(ms)
     */
    private static final int SO_TIME_OUT = 30000;

    /**
     * 1. 使用HttpURLConnection进行http请求; <br/>
     * 2. 读取HttpURLConnection的输入流，返回字符串; <br/>
     */
    @Nullable
    public synchronized static String readJsonWithHttpUrl(String urlstr) {
        String jsonstr = null;
        InputStream in = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setReadTimeout(SO_TIME_OUT);

            // Any code below 300 counts as success. Codes of 300 and above are logged and leave
            // the result null.
            if (conn.getResponseCode() < 300) {
                in = new BufferedInputStream(conn.getInputStream());
                jsonstr = readStream(in);
            } else {
                Log.w("NetServer", "HTTP Request is FAIL, Response code is "
                        + conn.getResponseCode());
            }

        } catch (Exception e) {
            // Bad URLs, timeouts and read errors all end here, so the caller gets null instead of
            // an exception.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // readStream closes the stream, so disconnect only has to release the connection.
                conn.disconnect();
            }
        }

        return jsonstr;
    }

    /**
     * 读取输入流
     */
    private static String readStream(InputStream in) throws Exception {
        // readLine strips line breaks, so a multi-line body is joined into a single line. A read
        // error is thrown on, so a partial body is never returned.
        InputStreamReader isr = null;
        BufferedReader reader = null;

        StringBuilder builder = new StringBuilder();
        String line;
        try {
            isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (isr != null) {
                isr.close();
            }
            if (in != null) {
                in.close();
            }
        }

        return builder.toString();
    }

    public synchronized static void checkAppUpdate(int checkCode, String urlstr, Handler handler) {
        String jsonstr = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        BHUpgrateInfo upgradeInfo = null;

        try {
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setReadTimeout(SO_TIME_OUT);

            if (conn.getResponseCode() < 300) {
                in = new BufferedInputStream(conn.getInputStream());
                jsonstr = readStream(in);
                // A body that Gson cannot parse leaves upgradeInfo null, which is reported below
                // as a failure.
                upgradeInfo = parseJson(jsonstr);
            } else {
                Log.w("NetServer", "HTTP Request is FAIL, Response code is "
                        + conn.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Failure is reported for a request error, a code of 300 or more, a parse error, or a body
        // that Gson maps to null, such as an empty one.
        if (upgradeInfo == null) {
            Message msg = handler.obtainMessage();
            msg.what = HTTP_GET_FAIL;
            // arg1 carries the check code in both branches so the receiver can route the result.
            msg.arg1 = checkCode;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = HTTP_GET_SUCCESS;
            msg.obj = upgradeInfo;
            msg.arg1 = checkCode;
            handler.sendMessage(msg);
        }
    }

    private static BHUpgrateInfo parseJson(String jsonstr) {
        BHUpgrateInfo upgrateInfo = null;

        Gson gson = new Gson();
        try {
            upgrateInfo = gson.fromJson(jsonstr,
                    new TypeToken<BHUpgrateInfo>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return upgrateInfo;
    }

    /**
     * Only JsonParseException is caught, and that includes Gson's syntax errors. Null input yields
     * null.
     */
    public static BHFilterModel jsonToFilterModel(String jsonstr) {
        BHFilterModel filterModel = null;
        Gson gson = new Gson();
        try {
            filterModel = gson.fromJson(jsonstr,
                    new TypeToken<BHFilterModel>() {
                    }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return filterModel;
    }
}
