/* Stand-in for the AppsFlyer attribution SDK (not served on Maven Central): each call is logged. */
package com.appsflyer;

public final class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String PRICE = "af_price";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String CURRENCY = "af_currency";
}
