/* Stand-in for the AppsFlyer attribution SDK (not served on Maven Central): each call is logged. */
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String START_TRIAL = "af_start_trial";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
}
