package com.tellenix.portal.unig;

/**
 * Activityを起動
 */
public class NotificationIntentActivity extends NotificationIntentActivityBase {
}
