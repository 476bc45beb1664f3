/*
 * Runs StartRun's one test through JUnitCore, so Robolectric's runner sets up the app; it prints
 * each failure's trace and exits with 0 on success and 1 otherwise.
 */
package com.tellenix.portal.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: runs the portal server stand-in and the app under Robolectric, as a phone does,
 * driven by commands on standard input (README). Settings are system properties:
 * portal.noNetwork, portal.minVersion, portal.notice, portal.files. */
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
