/*
 * Sends request parameters to server URLs in the background. Each request becomes a ZongService
 * task run on a private single-thread executor, so requests run one at a time in submission order.
 * Root exchanges post caller-supplied parameters to the processing URI. The other two exchanges
 * resolve the message action's trimmed URL against the service URI and build parameters from that
 * action. After closeExchange, later requests are logged and dropped.
 */
package com.telnerix.android.engine.zongpay;

import android.os.Handler;

import com.telnerix.android.engine.utils.HttpClientManager;
import com.telnerix.android.engine.utils.LoggerUtils;
import com.telnerix.android.engine.xml.pojo.flow.ZongAction;
import com.telnerix.android.engine.xml.pojo.flow.ZongParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;

/**
 * This class is responsible for sending data back and forth with server
 */
public class ZongExchange {

    private static final String LOG_TAG = ZongExchange.class.getSimpleName();
    private static final LoggerUtils logger = LoggerUtils.getInstance();
    ZongUriResolver zongUriResolver;
    HttpClient httpClient;
    Handler messageHandler;
    /**
     * A single worker thread means a slow request delays every request queued behind it.
     */
    private final ExecutorService pool;

    public ZongExchange(ZongUriResolver zongUriResolver, Handler messageHandler) {
        pool = Executors.newSingleThreadExecutor();
        this.zongUriResolver = zongUriResolver;
        this.httpClient = HttpClientManager.getClient();
        this.messageHandler = messageHandler;
    }

    /**
     * The handler is copied into each ZongService when it is created, so a new handler reaches
     * only requests made after this call.
     */
    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void closeExchange() {
        // Interrupts the running task and discards queued ones; process checks isShutdown
        // afterwards, so the exchange cannot be reused.
        pool.shutdownNow();
    }

    /**
     * Values come from mapping, not from the param's own value, and only for params flagged as
     * Android whose mapped value is non-null. For example, an eventId "next" and an Android param
     * "pin" mapped to "42" give {_eventId=next, pin=42}.
     */
    private HashMap<String, String> getMapRequestParams(ZongAction action, HashMap<String, String> mapping) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        if (action.getEventId() != null)
            requestParams.put("_eventId", action.getEventId());
        ArrayList<ZongParam> paramList = action.getParamsList();
        if (paramList != null && mapping != null) {
            for (ZongParam param : paramList) {
                if (param.isAndroidParam() && mapping.get(param.getName()) != null) {
                    logger.debug(LOG_TAG, "Request Params", param.getName(), param.getValue(), mapping.get(param.getName()));
                    requestParams.put(param.getName(), mapping.get(param.getName()));
                }
            }
        }
        logger.debug(LOG_TAG, "Request Params", requestParams.toString());
        return requestParams;
    }

    private void process(String url, HashMap<String, String> requestParams, boolean forInventory) {
        ZongService serviceLoader = new ZongService(httpClient, messageHandler, url, requestParams, forInventory);
        logger.debug(LOG_TAG, "Service Loader Created for URL", url);
        try {
            // Submission after shutdown would throw, and the catch below also logs a rejection
            // that races with closeExchange.
            if (!pool.isShutdown()) {
                logger.debug(LOG_TAG, "Pool Running");
                pool.execute(serviceLoader);
                logger.debug(LOG_TAG, "Loader Executed");
            } else {
                logger.debug(LOG_TAG, "Pool Shutdown");
            }
        } catch (Exception e) {
            logger.error(LOG_TAG, "ZongExchange.process", e);
        }
    }

    public void doRootMessageExchange(HashMap<String, String> requestParams) {
        this.process(zongUriResolver.getZongPayProcessingUri(), requestParams, false);
    }

    public void flushMessageExchange(ZongMessage inMessage, HashMap<String, String> mapping) {
        ZongAction action = inMessage.getAction();
        String actionUrl = action.getUrl().trim();
        actionUrl = zongUriResolver.appendToZongPayServiceUri(actionUrl);
        // Identical to doMessageExchange except that the task is created with forInventory set to
        // true.
        this.process(actionUrl, getMapRequestParams(action, mapping), true);
    }

    public void doMessageExchange(ZongMessage inMessage, HashMap<String, String> mapping) {
        ZongAction action = inMessage.getAction();
        String actionUrl = action.getUrl().trim();
        actionUrl = zongUriResolver.appendToZongPayServiceUri(actionUrl);
        this.process(actionUrl, getMapRequestParams(action, mapping), false);
    }
}
