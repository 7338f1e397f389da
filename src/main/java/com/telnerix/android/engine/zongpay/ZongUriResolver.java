package com.telnerix.android.engine.zongpay;

import android.net.Uri;

import java.net.URI;

/**
 * Resolves the flow server addresses from the service URI given in the payment request, and the
 * price point store of the application.
 */
public class ZongUriResolver {

    /**
     * Entry of a payment flow, relative to the service URI.
     */
    public static final String PROCESSING_PATH = "processing";

    /**
     * Authority of ZongPersistanceProvider is the application's package plus this suffix.
     */
    public static final String AUTHORITY_SUFFIX = ".zongpay";

    private final URI serviceUri;

    /**
     * @param serviceUri the flow server's service URI, e.g. http://host:port/zongpay
     */
    public ZongUriResolver(String serviceUri) {
        this.serviceUri = URI.create(serviceUri.endsWith("/") ? serviceUri : serviceUri + "/");
    }

    public String getZongPayProcessingUri() {
        return serviceUri.resolve(PROCESSING_PATH).toString();
    }

    /**
     * @param actionUrl an action url of the server: absolute, host-absolute ("/...") or relative to
     * the service URI
     */
    public String appendToZongPayServiceUri(String actionUrl) {
        return serviceUri.resolve(actionUrl).toString();
    }

    /**
     * @param appName the application's package name
     * @return the URI of the price point table of ZongPersistanceProvider
     */
    public static Uri getPricePointsContentUri(String appName) {
        return Uri.parse("content://" + appName + AUTHORITY_SUFFIX + "/pricepoints");
    }
}
