/*
 * Plays a phone under Robolectric for both the interactive start and the tests. The constructor
 * resets shared static state and starts a PortalServer on the port of the app's domain, and launch
 * builds the activity that an intent names. The other methods act as the user, the WebView page or
 * other apps, most ending with idle so that the main looper runs what they caused. Intents that
 * the app starts are drained into started, and the last ACTION_GET_CONTENT is kept for picked to
 * answer. screen reads the state back as text and empties started; close must end each session.
 */
package com.tellenix.portal.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tellenix.portal.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import portalserver.PortalServer;

/** The phone that the app runs on under Robolectric: it launches the launcher activity from the
 * manifest, lets time pass, plays the user, the page and other apps, and tells what the screen
 * shows. The start and the tests both drive the app through it. */
public class Phone {
    /** The key that the portal and the maker's other apps are signed with. */
    public static final Signature MAKER_KEY = new Signature("4d414b4552");
    /**
     * All package, resource and shadow lookups go through this application.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listening on the port of R.string.domain, so the URLs the app builds from that string reach
     * it; close stops it.
     */
    public final PortalServer server;
    /**
     * Set by launch; deliver reuses controller and activity while the activity is not finishing.
     */
    public ActivityController<? extends Activity> controller;
    public Activity activity;
    /** The activities that the app has started, oldest first, drained by each screen. */
    public final List<Intent> started = new ArrayList<>();
    /** What the page's file input got back, once the gallery answered. */
    public String pickedForPage;
    /**
     * The last ACTION_GET_CONTENT intent that collectStarted saw, which picked answers; null until
     * the app asks for content.
     */
    private Intent forResult;
    /**
     * How many entries of RecordingWebView.posts screen has printed; posts is emptied in the
     * constructor, so both start at 0 together.
     */
    private int postsShown;

    public Phone() throws Exception {
        // With frames paused, they wait for the looper's clock to move, which idle and waitMs do.
        ShadowChoreographer.setPaused(true);
        // The billing store and the Play services status are static and would outlive a session,
        // so each is set to a known start.
        BillingClient.reset();
        GooglePlayServicesUtil.setStatus(ConnectionResult.SUCCESS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a phone, the public folders lie in the external storage directory.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // Each session has new folders: the FileProvider must not keep the last one's roots.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // posts is static and shared between sessions, so it is emptied to match postsShown
        // starting at 0.
        RecordingWebView.posts.clear();
        // The app's own package gets MAKER_KEY, the same key that install gives other apps, so
        // signature checks between them match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {MAKER_KEY};
        // A domain without a port gives -1 from Uri.getPort.
        server = new PortalServer(Uri.parse(app.getString(R.string.domain)).getPort());
        server.start();
    }

    /** Ends the session: a splash still counting is ended, so that nothing of it runs later. */
    public void close() throws InterruptedException {
        // Only a WebViewActivity still showing its splash is cancelled; the 50 ms wait runs the
        // looper before the server stops.
        if (activity instanceof com.tellenix.portal.unig.WebViewActivity && activity.findViewById(R.id.splash_view).isShown()) {
            ((com.tellenix.portal.unig.WebViewActivity) activity).splashCancel = true;
            waitMs(50);
        }
        server.stop();
    }

    /** No network: the phone has no active connection. */
    public void noNetwork() {
        ShadowConnectivityManager cm = shadowOf((android.net.ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE));
        // A null active network info is what ConnectivityManager reports when there is no
        // connection.
        cm.setActiveNetworkInfo(null);
    }

    /** The user taps the app's icon: the MAIN/LAUNCHER activity of the manifest starts. */
    public Activity launch() throws Exception {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) throws Exception {
        // The class is loaded from the intent's component, so the intent must name one; without
        // it, getComponent gives null and this throws.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the activity is live on
        // return.
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Time passes: the main looper runs what falls due, while the app's threads run for real. */
    public void waitMs(long ms) throws InterruptedException {
        // Each round sleeps for real up to 10 ms and moves the looper clock 10 ms, so the app's
        // threads and the main looper both see time pass. There is always at least one round, even
        // for 0. For example, waitMs(25) sleeps 10, 10 and about 5 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(Math.min(10, Math.max(0, end - System.currentTimeMillis())));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            collectStarted();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets time pass until the condition holds, for 10 s at the most. */
    public boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before any wait, so one already true returns at once; after 10 s
        // of real time without it, the result is false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            waitMs(10);
        }
        return true;
    }

    public View view(String idName) {
        // Looks the id up by name in the app's package; an unknown name gives id 0.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        return activity.findViewById(id);
    }

    public void tap(String idName) {
        // performClick calls the click handling directly, without touch events; idle then runs
        // what the click posted.
        view(idName).performClick();
        idle();
    }

    public void touch(String idName, boolean down) {
        View v = view(idName);
        // A single DOWN or UP event at (1,1) at time 0, with no move or cancel, so a press is a
        // down call followed by an up call.
        MotionEvent event = MotionEvent.obtain(0, 0, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(event);
        idle();
    }

    public void back() {
        // Both DOWN and UP are sent, as a real key press gives them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The dialog on screen, or null. */
    public Dialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // ShadowDialog keeps the latest dialog after it is dismissed, so isShowing decides; a
        // dialog behind a newer one is not found.
        return latest != null && latest.isShowing() ? latest : null;
    }

    public void press(String which) {
        // Any word but positive or negative means the neutral button.
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /** The user answers the pending permission request. */
    public void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Granting in the shadow application too makes later permission checks agree with the
        // answer; a denial leaves earlier grants in place.
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // One result per requested permission goes straight to the activity, all granted or all
        // denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    public WebView webView() {
        return (WebView) view("webView1");
    }

    public String url() {
        return webView().getUrl();
    }

    /** The page navigates: the app's WebViewClient decides, and the WebView loads when let. */
    @SuppressWarnings("deprecation")
    public void link(String url) {
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // As in a real WebView, the URL loads only when the client returns false; on true the app
        // has handled it and the current URL stays.
        if (!client.shouldOverrideUrlLoading(webView(), url)) {
            webView().loadUrl(url);
        }
        idle();
    }

    /** The current page finishes loading. */
    public void loaded() {
        // Progress 100 comes before onPageFinished, in the order a WebView reports them, for the
        // current URL.
        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 100);
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url());
        idle();
    }

    public void progress(int percent) {
        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), percent);
        idle();
    }

    @SuppressWarnings("deprecation")
    public void fail() {
        // The older onReceivedError form, with a host-lookup error for the current URL; what the
        // page then shows is the app's choice.
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url());
        idle();
    }

    public void download(String url, String mimeType, String contentDisposition) {
        // The user agent is the WebView's own and the content length is -1, unknown;
        // contentDisposition may be null.
        shadowOf(webView()).getDownloadListener().onDownloadStart(url, webView().getSettings().getUserAgentString(),
                contentDisposition, mimeType, -1);
        idle();
    }

    /** A file input of the page asks for a file. */
    public void choose() {
        // Cleared first, so screen shows only an answer to this request; the callback writes
        // "null" for a null answer, so a cancel differs from no answer yet.
        pickedForPage = null;
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), uris -> {
            pickedForPage = uris == null ? "null" : java.util.Arrays.toString(uris);
        }, null);
        idle();
    }

    /** The gallery answers the app's request: a picture's URI, or null when cancelled. */
    public void picked(String uri) {
        // Collecting first makes sure that forResult holds the latest content request; a cancel is
        // sent as RESULT_CANCELED with no data.
        collectStarted();
        Intent data = uri == null ? null : new Intent().setData(Uri.parse(uri));
        shadowOf(activity).receiveResult(forResult, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
    }

    /** The portal site sets a cookie for its domain, as a login does. */
    public void cookie(String nameValue) {
        CookieManager.getInstance().setCookie(app.getString(R.string.cookie_url), nameValue);
    }

    /** Another app of the portal's maker, signed with its key, with a launcher activity is on the phone. */
    public void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        // The same key as the portal's, so the app treats the package as the maker's.
        info.signatures = new Signature[] {MAKER_KEY};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher activity is named after the package with .MainActivity, and its
        // MAIN/LAUNCHER filter lets getLaunchIntentForPackage find it.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Another app opens the portal with these string extras. */
    public void open(Map<String, String> extras) throws Exception {
        // The same launch intent as the icon gives, so a running launcher activity gets it through
        // onNewIntent.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        deliver(intent);
    }

    /** The user taps a push notification carrying these extras. */
    public void push(Map<String, String> extras) throws Exception {
        Intent intent = new Intent(app, com.tellenix.portal.unig.NotificationIntentActivity.class);
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        // The notification activity is set up, and the activity it starts next is taken from its
        // shadow and delivered as the system would.
        Activity notification = Robolectric.buildActivity(com.tellenix.portal.unig.NotificationIntentActivity.class, intent).setup().get();
        Intent next = shadowOf(notification).getNextStartedActivity();
        idle();
        deliver(next);
    }

    /** The launcher activity runs once (singleTask): a running one gets the intent in onNewIntent. */
    private void deliver(Intent intent) throws Exception {
        // A finishing activity counts as gone, so the intent starts a new one through launch.
        if (activity != null && !activity.isFinishing()) {
            controller.newIntent(intent);
            idle();
        } else {
            launch(intent);
        }
    }

    /** Runs what is due; a frame is let pass too, since a pending layout holds the queue back. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        collectStarted();
    }

    private void collectStarted() {
        Intent intent;
        // Drains the shadow application's queue in order, taking each intent once. Only the last
        // ACTION_GET_CONTENT is kept, so an earlier request can no longer be answered by picked.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
            if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                forResult = intent;
            }
        }
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A PNG of the window. */
    public void shot(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height are kept at least 1, since Bitmap.createBitmap rejects 0, as for a
        // window not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the screen shows, and what happened since the last screen. */
    public String screen() {
        // Idle first, so the text shows what the last command caused.
        idle();
        StringBuilder s = new StringBuilder();
        s.append("url: ").append(url()).append('\n');
        List<String> posts = RecordingWebView.posts;
        // postsShown carries over between calls, so each post is printed by one screen only.
        for (; postsShown < posts.size(); postsShown++) {
            s.append("post: ").append(posts.get(postsShown)).append('\n');
        }
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        s.append("texts: ").append(texts).append('\n');
        // Each of these ids must be in the current activity's views, or v is null and
        // getVisibility throws.
        for (String id : new String[] {"splash_view", "progress_bar_wrapper", "header", "goleague", "goMypage", "goMenu",
                "level1", "level2", "level3", "level4", "sc1", "sc2", "sc3", "sc4", "sc5", "sc6",
                "sc21", "sc22", "sc23", "sc24", "sc25", "sc26"}) {
            View v = view(id);
            // getVisibility looks at the view alone, so a visible view under a hidden parent is
            // still listed, unlike in texts, which uses isShown.
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            s.append("  ").append(id).append(" alpha=").append(v.getAlpha());
            if (v instanceof ImageView) {
                ImageView image = (ImageView) v;
                s.append(" image=").append(drawableName(image.getDrawable()));
                // Any color filter is reported as dark; its color is not read.
                s.append(" filter=").append(image.getColorFilter() == null ? "none" : "dark");
            }
            s.append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            s.append("dialog: ").append(dialogText(dialog)).append('\n');
        }
        if (toast() != null) {
            s.append("toast: ").append(toast()).append('\n');
        }
        // Collected again, so intents started during the idle above are listed too, before started
        // is emptied.
        collectStarted();
        for (Intent intent : started) {
            s.append("started: ").append(describe(intent)).append('\n');
        }
        started.clear();
        if (pickedForPage != null) {
            s.append("page file input got: ").append(pickedForPage).append('\n');
        }
        s.append("finished: ").append(activity.isFinishing()).append('\n');
        return s.toString();
    }

    private void texts(View v, List<String> out) {
        // A view not shown stops the walk for its whole subtree; empty texts are left out, and
        // texts come depth first, parent before children.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public String drawableName(Drawable drawable) {
        if (drawable == null) {
            return "none";
        }
        // A drawable built in code has no resource id (0 or less), so it is named by its class
        // instead.
        int id = shadowOf(drawable).getCreatedFromResId();
        return id <= 0 ? drawable.getClass().getSimpleName() : app.getResources().getResourceEntryName(id);
    }

    public static String dialogText(Dialog dialog) {
        StringBuilder s = new StringBuilder();
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            // The result is the title in brackets and the message, then each visible button's text
            // in parentheses, in positive, negative, neutral order. For example, title A, message
            // B and buttons OK and Cancel give "[A] B (OK) (Cancel)". Newlines become a backslash
            // and n, so a dialog takes one line.
            s.append('[').append(shadow.getTitle()).append("] ").append(shadow.getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    s.append(" (").append(button.getText()).append(')');
                }
            }
        } else {
            // Other dialogs show only their class name.
            s.append(dialog.getClass().getSimpleName());
        }
        return s.toString().replace("\n", "\\n");
    }

    public static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        // An intent without an action begins with null.
        s.append(intent.getAction());
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        if (intent.getComponent() != null) {
            s.append(' ').append(intent.getComponent().flattenToShortString());
        }
        if (intent.getExtras() != null) {
            Map<String, Object> extras = new TreeMap<>();
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                // Extras are sorted by key through the TreeMap; a String[] is printed element by
                // element, since arrays print no contents by default.
                extras.put(key, value instanceof String[] ? java.util.Arrays.toString((String[]) value) : value);
            }
            s.append(' ').append(extras);
        }
        return s.toString();
    }
}
