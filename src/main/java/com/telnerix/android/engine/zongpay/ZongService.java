/*
 * Runs one blocking POST and reports the outcome only through messageHandler, which delivers it on
 * that handler's own thread. run builds the form pairs from requestParams and executes the post
 * through the given HttpClient. A 200 body is parsed with XmlResponseParser. Each run ends by
 * sending a single message, filled either by the try block or by the catch.
 */
package com.telnerix.android.engine.zongpay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telnerix.android.engine.utils.LoggerUtils;
import com.telnerix.android.engine.xml.XmlResponseParser;
import com.telnerix.android.engine.xml.pojo.flow.ZongRespond;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One request to the flow server: posts the params form-encoded (UTF-8), parses the XML answer and
 * hands the result to the handler: MSG_RESPONSE or MSG_INVENTORY with a ZongMessage (an inventory
 * answer also carries its raw XML under KEY_SERIAL_XML), or MSG_ERROR with a text.
 */
public class ZongService implements Runnable {

    /**
     * The receiver tells outcomes apart by msg.what: a parsed answer, a parsed inventory answer,
     * or a failure carrying a text in msg.obj.
     */
    public static final int MSG_RESPONSE = 1;
    public static final int MSG_INVENTORY = 2;
    public static final int MSG_ERROR = 3;

    public static final String KEY_SERIAL_XML = "serialxml";

    private static final String LOG_TAG = ZongService.class.getSimpleName();
    private static final LoggerUtils logger = LoggerUtils.getInstance();

    private final HttpClient httpClient;
    private final Handler messageHandler;
    private final String url;
    private final HashMap<String, String> requestParams;
    /**
     * Selects MSG_INVENTORY over MSG_RESPONSE, and makes run attach the raw response bytes.
     */
    private final boolean forInventory;

    public ZongService(HttpClient httpClient, Handler messageHandler, String url,
            HashMap<String, String> requestParams, boolean forInventory) {
        this.httpClient = httpClient;
        this.messageHandler = messageHandler;
        this.url = url;
        this.requestParams = requestParams;
        this.forInventory = forInventory;
    }

    public void run() {
        // Obtained before the try so that the catch block can fill and send the same message.
        Message msg = Message.obtain();
        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : requestParams.entrySet()) {
                // Params with a null value are left out of the form entirely rather than sent
                // empty.
                if (e.getValue() != null)
                    pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = httpClient.execute(post);
            int status = response.getStatusLine().getStatusCode();
            // The body is read in full whatever the status; the bytes are kept because an
            // inventory answer passes them on unparsed.
            byte[] body = EntityUtils.toByteArray(response.getEntity());
            logger.debug(LOG_TAG, url, "HTTP", Integer.toString(status));

            // A non-200 status skips parsing, and a parser result of null is treated the same way.
            // For example, a 500 becomes MSG_ERROR with "Payment server error (HTTP 500)".
            ZongRespond respond = (status == HttpStatus.SC_OK) ? new XmlResponseParser().parse(new ByteArrayInputStream(body)) : null;
            if (respond == null) {
                msg.what = MSG_ERROR;
                msg.obj = "Payment server error (HTTP " + status + ")";
            } else {
                msg.what = forInventory ? MSG_INVENTORY : MSG_RESPONSE;
                msg.obj = new ZongMessage(respond);
                if (forInventory) {
                    Bundle data = new Bundle();
                    // The exact bytes received are passed on, so the receiver can parse or store
                    // the XML again.
                    data.putByteArray(KEY_SERIAL_XML, body);
                    msg.setData(data);
                }
            }
        } catch (Throwable t) {
            // Throwable: the platform XML parser may fail with an Error where it has no native part
            logger.error(LOG_TAG, "ZongService.run " + url, t);
            // Network, encoding and parse failures all end here with one generic text; the details
            // go only to the log.
            msg.what = MSG_ERROR;
            msg.obj = "Payment server not reachable";
        }
        // Sent from whatever thread runs run; the Handler then delivers it on its own Looper's
        // thread.
        messageHandler.sendMessage(msg);
    }
}
