package com.tellenix.portal.unig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.common.collect.ImmutableList;
import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBPush;
import com.tellenix.portal.R;
import com.tellenix.portal.download.ContentDownLoadEventListener;
import com.tellenix.portal.download.ContentDownLoader2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click and touch listener for the header and footer controls, the
 * download event listener and the billing purchase, acknowledge and consume listener. All of those
 * callbacks therefore land in methods of this one object and work through its shared fields rather
 * than through separate handler objects.
 */
public class WebViewActivity
        extends Activity
        implements
        View.OnClickListener,
        View.OnTouchListener,
        ContentDownLoadEventListener,
        PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener,
        ConsumeResponseListener
{
    // リクエストパーミッションの識別コード
    private final static int REQUEST_MULTI_PERMISSIONS = 101;
    // アクティビティ
    private Activity _activity;
    // Webビュー
    private WebView _web_view;
    // タグ
    private static final String TAG = "WebViewActivity";
    /**
     * Filled from the black_list string array in onCreate. shouldOverrideUrlLoading compares each
     * navigated URL against it by exact string equality, so a listed URL with an extra query
     * string or trailing slash does not match. A match opens the URL in an external app and
     * finishes this activity.
     */
    protected ArrayList<String> black_list;
    /**
     * Filled from the white_list string array in onCreate. Entries are matched with endsWith
     * against the host of a navigated URL, so a host ending in an entry stays inside the WebView.
     * Hosts matching no entry, and URLs without a host, are handed to an external browser.
     */
    protected ArrayList<String> white_list;
    /**
     * Resource value used as a substring test in shouldOverrideUrlLoading: any URL containing it
     * is opened with ACTION_VIEW outside the app, and this activity finishes.
     */
    protected String google_play;
    /**
     * Base prefix for every page URL below. startLoadWebPage also compares its host with the host
     * of a siteview URL before loading that URL.
     */
    protected String domain;
    /**
     * URL whose cookies checkAuthCookie reads to find the UNISITEUSR user id. An empty result from
     * that lookup is treated throughout as "not logged in".
     */
    protected String cookie_url;
    /**
     * This and the following page URLs are built once in onCreate as domain plus a relative path
     * from string resources, so changing domain changes every page at once.
     */
    protected String top_url;
    protected String app_url;
    protected String shop_url;
    protected String mypage_url;
    protected String myteam_url;
    protected String menu_url;
    protected String end_url;
    /**
     * Gets query parameters appended at the point of use: runApp adds s=2, aid and ins, while the
     * vp case of startLoadWebPage adds aid and s=2.
     */
    protected String vp_url;
    /**
     * Loaded for the auth start code. After that page finishes loading, onPageFinished may hand
     * the login cookie to the package stored in authRunApp.
     */
    protected String auth_url;
    /**
     * startLoadWebPage appends ?aid= followed by the app_id extra when the activity is started
     * with the start_appli code.
     */
    protected String start_url;
    // イベントURL
    protected String event_url;
    // バージョンチェック用URL
    protected String home_vp_url;
    // ダウンロード用URL
    protected String home_dl_url;
    // ダウンロード回数加算URL
    protected String appdl_cnt_url;
    // BBS用URL
    protected String bbs_url;
    protected String home_app_url;
    /**
     * Loaded when the league button in the header is tapped.
     */
    protected String league_url;
    protected String casino_dl_url;
    protected String casino_shop_url;
    // サブスクリプション用フラグ
    protected boolean isSubscribe;
    /**
     * Full product id formed as package name, a dot and the subscription_id resource. inAppBilling
     * and onPurchasesUpdated compare purchase product ids against this and subscriptionWeekID to
     * tell subscriptions from one-time items.
     */
    protected String subscriptionID;
    protected String subscriptionWeekID;
    /**
     * Plain-string copies of the ten one-time product ids, used only by the SkuDetails billing
     * path. innApps2 carries the same ids for the ProductDetails path.
     */
    protected ArrayList<String> innApps;
    // サブスクリプション用データ
    protected String subJson;
    /**
     * URL-encoded signature of the current subscription purchase. Together with subJson and subRid
     * it is pasted unchanged into md=sin form bodies, which is why it is encoded when stored. All
     * three are empty when no subscription purchase was found.
     */
    protected String subSig;
    /**
     * URL-encoded order id of the current subscription purchase, sent as the rid form field
     * alongside subJson and subSig.
     */
    protected String subRid;
    // バージョンチェック状態・結果
    protected volatile int mVerCheckState = 0;
    /**
     * Written by VersionCheckRunnable before it sets mVerCheckState to 2, and read by onCreate
     * only after that state change. It holds the checkVersion codes: 1 ok, -1 update needed, -2
     * check failed, -3 notice, -4 communication error.
     */
    protected int mVerCheckResult = 0;
    // バージョンチェック開始時刻
    private long checkVerTime;
    private long checkIBATime;
    // 認証→起動用変数
    private String authRunApp = null;
    /**
     * Raw cookie string from the most recent checkAuthCookie call, null when the cookie store had
     * none. AsyncPost requests and ContentDownLoader2 receive this value, so they carry whatever
     * the last lookup saw.
     */
    private String cookieData;
    /**
     * Set to true only when onCreate reaches its end. Every early return in onCreate leaves it
     * false.
     */
    private boolean startFlg = false;
    /**
     * Lines of the version-check response after the first line, each followed by the line
     * separator. The -3 dialog in onCreate shows this text.
     */
    protected String mentInfo = null;
    /**
     * Package versionName, sent to the server as ver and unihappver. It stays empty if the package
     * lookup in onCreate fails.
     */
    protected String verstr = "";
    /**
     * Product id of the purchase currently being consumed. consumePurchase sets it before
     * consumeAsync, and onConsumeResponse reads it to pick the revenue value and then clears it.
     */
    protected String consumeSku = "";
    /**
     * Handshake between consumePurchase and onConsumeResponse: 0 while waiting, 1 after a
     * successful consume, 2 after a failed one. It is volatile because it is written by the
     * callback and polled in a loop.
     */
    protected volatile int consumeFlg = 0;
    /**
     * Set to 1 when a purchase result arrives and back to 0 after acknowledgement or consumption.
     * onResume skips the billing refresh while it is 1, so returning from the purchase screen does
     * not start a second query mid-purchase.
     */
    protected int settleCheck = 0;
    protected TextView nameView;
    protected TextView teamView;
    protected ImageView level1;
    protected ImageView level2;
    protected ImageView level3;
    protected ImageView level4;
    /**
     * Footer buttons; onClick maps each to a page, and onTouch darkens each while pressed. The
     * sc21 to sc26 overlays below start transparent and are switched by the mb0 to mb5 header
     * fields.
     */
    protected ImageButton sc1, sc2, sc3, sc4, sc5, sc6;
    protected ImageView sc21, sc22, sc23, sc24, sc25, sc26;
    protected ImageView headerView;
    protected Button leagueButton;
    protected Button mypageButton;
    protected ImageButton menuButton;
    /**
     * Becomes true when the splash is tapped or after three seconds in SplashClearTask. Until then
     * onProgressChanged ignores page progress, so the progress bar stays hidden behind the splash.
     */
    public volatile boolean splashCancel;
    /**
     * Start time for the three-second splash timeout, set in onCreate just before SplashClearTask
     * starts.
     */
    public long splashStartTime;
    /**
     * True when the billing service supports PRODUCT_DETAILS. It is decided in the setup callback
     * and again in onResumePBL, and every purchase, consume and lookup method branches on it.
     */
    protected boolean newPBL;
    /**
     * ProductDetails query list of the ten one-time products; innSbs holds the two subscription
     * products for the same API.
     */
    protected ArrayList<QueryProductDetailsParams.Product> innApps2;
    protected ArrayList<QueryProductDetailsParams.Product> innSbs;
    /**
     * One-time SkuDetails returned by the INAPP query; it stays null until that callback runs, and
     * getSkuDetails then returns null.
     */
    List<SkuDetails> mySkuDetailsList;
    /**
     * Subscription SkuDetails. In the SkuDetails path, onPurchasesUpdated classifies a purchase as
     * a subscription when its first sku appears in this list.
     */
    List<SkuDetails> mySkuSbsDetailsList;


    // スプラッシュ画面表示処理
    private void initSplashView() {
        // The tap listener below only raises splashCancel. Actual hiding happens when
        // SplashClearTask notices the flag and calls clearSplash.
        ImageView spl_img = findViewById(R.id.splash_view);
        spl_img.setVisibility(View.VISIBLE);
        spl_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splashCancel = true;
            }
        });
        TextView verView = findViewById(R.id.verText);
        // Shows the version as Ver:, then the versionName, then rev in parentheses. With an empty
        // verstr only the revision appears.
        verView.setText("Ver:" + verstr + "(" + rev + ")");
    }

    /**
     * Polls splashCancel in the background every millisecond until a tap sets it or three seconds
     * pass, then onPostExecute calls clearSplash on the UI thread.
     */
    private class SplashClearTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            try {
                while (!splashCancel) {
                    // Worked timing: a tap 1200 ms after splashStartTime ends the loop at about
                    // 1200 ms; without a tap the loop ends once the clock passes splashStartTime
                    // plus 3000.
                    if (System.currentTimeMillis() > splashStartTime + 3000) {
                        break;
                    }
                    Thread.sleep(1);
                }
                // Forces the flag true on the timeout path as well, so onProgressChanged starts
                // showing page progress once the splash is gone.
                splashCancel = true;
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }
        @Override
        protected void onPostExecute(Void result) {
            clearSplash();
        }
    }

    /**
     * Hides the splash and version text, waits for the subscription check, and then chooses the
     * first page to show. The choices are: no subscription means an md=cclr post; a subscription
     * without a login cookie means an md=sin post; a login cookie leads to the intent's page, or
     * to md=sin when the intent names none.
     */
    private void clearSplash() {
        ImageView spl_img = findViewById(R.id.splash_view);
        spl_img.setVisibility(View.GONE);
        TextView verView = findViewById(R.id.verText);
        verView.setVisibility(View.GONE);
        try {
            // checkSub is set to 1 only by the subscription purchase queries started in onCreate,
            // so this loop ties the first page to that billing result.
            while (checkSub != 1) {
                Thread.sleep(1);
            }
            // An empty subJson means the subscription query found no purchase, so only the client
            // version is posted.
            if (subJson.length() == 0) {
                String subUrl = getString(R.string.domain) + getString(R.string.google_check_new_url);
                String postStr = "md=cclr&unihappver=" + verstr;
                _web_view.postUrl(subUrl, postStr.getBytes());
            } else {
                String authCookie = checkAuthCookie(cookie_url);
                // An empty return means there is no UNISITEUSR cookie for cookie_url, so the
                // stored subscription data is posted with mreg=0 instead of loading a page.
                if (authCookie.equals("")) {
                    String subUrl = getString(R.string.domain) + getString(R.string.google_check_new_url);
                    // subJson, subSig and subRid were URL-encoded when stored, so they can be
                    // concatenated straight into the form body.
                    String postStr = "md=sin&pd=" + subJson + "&sig=" + subSig + "&rid=" + subRid + "&mreg=0&unihappver=" + verstr;
                    _web_view.postUrl(subUrl, postStr.getBytes());
                } else {
                    // startLoadWebPage returns false when the launching intent has no cnrcd extra.
                    // In that case the subscription data is posted instead, so the WebView never
                    // stays blank.
                    if (!startLoadWebPage()) {
                        String subUrl = getString(R.string.domain) + getString(R.string.google_check_new_url);
                        String postStr = "md=sin&pd=" + subJson + "&sig=" + subSig + "&rid=" + subRid + "&mreg=0&unihappver=" + verstr;
                        _web_view.postUrl(subUrl, postStr.getBytes());
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 画面作成処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* タイトルバー非表示 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /* クッキーマネージャー作成 */
        CookieSyncManager.createInstance(this);
        // Reset so that only a purchase in this run makes onPageFinished start SubscribeRunnable.
        isSubscribe = false;

        try {
            // On failure verstr keeps its empty default, and the version check and server posts
            // then carry an empty version.
            verstr = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        google_play = getString(R.string.google_play);
        domain = getString(R.string.domain);
        cookie_url = getString(R.string.cookie_url);
        top_url = getString(R.string.domain) + getString(R.string.top_url);
        app_url = getString(R.string.domain) + getString(R.string.app_url);
        shop_url = getString(R.string.domain) + getString(R.string.shop_url);
        mypage_url = getString(R.string.domain) + getString(R.string.mypage_url);
        myteam_url = getString(R.string.domain) + getString(R.string.myteam_url);
        menu_url = getString(R.string.domain) + getString(R.string.menu_url);
        end_url = getString(R.string.domain) + getString(R.string.end_url);
        vp_url = getString(R.string.domain) + getString(R.string.vp_url);
        start_url = getString(R.string.domain) + getString(R.string.start_url);
        auth_url = getString(R.string.domain) + getString(R.string.auth_url);
        event_url = getString(R.string.domain) + getString(R.string.event_url);
        home_vp_url = getString(R.string.domain) + getString(R.string.home_vp_url);
        home_dl_url = getString(R.string.domain) + getString(R.string.home_dl_url);
        // ダウンロード回数加算URL
        appdl_cnt_url = getString(R.string.domain) + getString(R.string.appdl_cnt_url);
        // BBS用URL
        bbs_url = getString(R.string.domain) + getString(R.string.bbs_url);
        home_app_url = getString(R.string.domain) + getString(R.string.home_app_url);
        league_url = getString(R.string.domain) + getString(R.string.league_url);
        // 商品・サブスクリプション一覧（ProductDetails用）
        innApps2 = new ArrayList<>();
        // Product ids are the package name, a dot and a resource suffix, so the same resources
        // yield distinct ids for each application package.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_001))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_002))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_003))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_004))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_005))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_006))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_007))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_008))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_009))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.inapp_100))
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        innApps2.add(product);
        // The two subscription products are kept in their own list because ProductDetails queries
        // are issued per product type.
        innSbs = new ArrayList<>();
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.subscription_id))
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        innSbs.add(product);
        product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getPackageName() + "." + getString(R.string.subscription_week_id))
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        innSbs.add(product);


        // 商品・サブスクリプションID一覧（SkuDetails用）
        innApps = new ArrayList<String>();
        innApps.add(getPackageName() + "." + getString(R.string.inapp_001));
        innApps.add(getPackageName() + "." + getString(R.string.inapp_002));
        innApps.add(getPackageName() + "." + getString(R.string.inapp_003));
        innApps.add(getPackageName() + "." + getString(R.string.inapp_004));
        innApps.add(getPackageName() + "." + getString(R.string.inapp_005));
        innApps.add(getPackageName() + "." + getString(R.string.inapp_006));
        innApps.add(getPackageName() + "." + getString(R.string.inapp_007));
        innApps.add(getPackageName() + "." + getString(R.string.inapp_008));
        innApps.add(getPackageName() + "." + getString(R.string.inapp_009));
        innApps.add(getPackageName() + "." + getString(R.string.inapp_100));
        // These two ids are also mixed into the SkuDetails query list in the fallback branch
        // below.
        subscriptionID = getPackageName() + "." + getString(R.string.subscription_id);
        subscriptionWeekID = getPackageName() + "." + getString(R.string.subscription_week_id);
        // Reset here; onPause records the pause time into it.
        intervalTime = 0;
        /* アクティビティ作成 */
        _activity = this;
        // NCMB is initialized before setContentView so that the push tracking call just below can
        // use it.
        NCMB.initialize(this.getApplicationContext(),
                getString(R.string.NCMB_APPLICATION_KEY),
                getString(R.string.NCMB_CLIENT_KEY));
        /* レイアウト表示 */
        setContentView(R.layout.activity_activity_webview);
        Intent intent = getIntent();
        // The pushRun extra with value "1" marks a start from a push notification and is reported
        // with NCMBPush.trackAppOpened. Any other value, or no extra at all, skips the report.
        String pushRun = intent.getStringExtra("pushRun");
        if (pushRun != null) {
            if (pushRun.equals("1")) {
                /* プッシュ通知で開いた場合の処理 */
                NCMBPush.trackAppOpened(intent);
            }
        }
        /* ヘッダー、フッター調整処理 */
        LinearLayout base = findViewById(R.id.base);
        // Runs resizeHeader on every global layout pass. The first pass can see a zero width, and
        // later passes recompute every size from the real width.
        base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeHeader();
            }
        });
        AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        /* レイアウト初期化処理 */
        initializeLayout();
        /* 外部ブラウザ指定ドメイン設定 */
        String[] blackList = _activity.getResources().getStringArray(R.array.black_list);
        // Copied into mutable lists; both are read only by shouldOverrideUrlLoading.
        black_list = new ArrayList<String>(Arrays.asList(blackList));
        /* 使用可能ドメイン設定 */
        String[] whiteList = _activity.getResources().getStringArray(R.array.white_list);
        white_list = new ArrayList<String>(Arrays.asList(whiteList));
        // ネットワークチェック
        if (checkNetwork() != 0) {
            new AlertDialog.Builder(this)
                    .setTitle("ネットワークエラー")
                    .setMessage("ネットワークに接続出来ません。\n電波状態の良い所で起動して下さい。")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        // Below API 33 the storage permissions are asked one at a time with request code 0: write
        // first, then read once write is granted. Each request returns from onCreate, and
        // onRequestPermissionsResult then asks the user to restart.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 拒否されている場合のみ説明
                if (ActivityCompat.shouldShowRequestPermissionRationale(_activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(_activity)
                            .setTitle("パーミッションの追加説明")
                            .setMessage("本アプリでは外部ストレージにアクセスします。")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // パーミッションを取得
                                    ActivityCompat.requestPermissions(_activity,
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            0);
                                }
                            })
                            .setCancelable(false)
                            .show();
                    return;
                } else {
                    // 説明なし
                    // パーミッションを取得
                    ActivityCompat.requestPermissions(_activity,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                    return;
                }
            } else {
                // Reached only when write access is already granted, so the read permission is
                // requested in a second launch.
                if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 拒否されている場合のみ説明
                    if (ActivityCompat.shouldShowRequestPermissionRationale(_activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(_activity)
                                .setTitle("パーミッションの追加説明")
                                .setMessage("本アプリでは外部ストレージにアクセスします。")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // パーミッションを取得
                                        ActivityCompat.requestPermissions(_activity,
                                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                                0);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        return;
                    } else {
                        // 説明なし
                        // パーミッションを取得
                        ActivityCompat.requestPermissions(_activity,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                0);
                        return;
                    }
                }
            }
        }else{
            //画像選択と通知パーミッションのチェック
            ArrayList<String> permissions = new ArrayList<String>();
            // From API 33 on, the missing media-image and notification permissions are gathered
            // and requested together. This branch does not return, so startup continues while the
            // request is pending.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.POST_NOTIFICATIONS);
            }
            if (!permissions.isEmpty()) {
                String[] requestPermissions = permissions.toArray(new String[0]);
                ActivityCompat.requestPermissions(this , requestPermissions , REQUEST_MULTI_PERMISSIONS );
            }
        }
        // Play services must be available. An unrecoverable error ends startup through a closing
        // dialog; a recoverable one shows the platform dialog, whose cancel also finishes, while
        // startup carries on.
        final int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (isAvailable != ConnectionResult.SUCCESS) {
            // 回復できない場合は終了する
            if (!GooglePlayServicesUtil.isUserRecoverableError(isAvailable)) {
                new AlertDialog.Builder(this)
                        .setTitle("サービスエラー")
                        .setMessage("Google Play Servicesがご利用いただけない為、非対応となります。")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialog_ver_chkfaild_button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                return;
            }
            // 可能な場合はダイアログを表示する
            GooglePlayServicesUtil.getErrorDialog(isAvailable, this, 1, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).show();
        }

//BILLING
        checkSub = 0;
        subJson = "";
        subSig = "";
        subRid = "";

        // Registering this activity as listener routes every purchase result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        if (billingClient == null) {
            new AlertDialog.Builder(_activity)
                    .setTitle("認証エラー:01")
                    .setMessage("ご購入情報の取得ができませんでした。\n再起動していただきますようお願い致します。")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        // Setup is asynchronous. Product lists, purchases and checkSub are filled later in this
        // callback chain, not by the time onCreate continues.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    // When PRODUCT_DETAILS is available, newPBL becomes true and the product and
                    // subscription queries run in parallel. Only the subscription chain sets
                    // checkSub.
                    if  (billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK){
                        // ProductDetails APIを使用

                        newPBL = true;
                        final QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(innApps2)
                                        .build();
                        Log.d(TAG , "購入リスト取得");
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                        int responseCode = billingResult.getResponseCode();
                                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                                            // Stored even when null; getProductDetails checks for
                                            // null before searching it.
                                            mMyInnApps = productDetailsList;
                                            if (productDetailsList != null) {
                                                for (ProductDetails productDetails : productDetailsList) {
                                                    // One-time products are read through
                                                    // getOneTimePurchaseOfferDetails; the price is only
                                                    // logged.
                                                    Log.i(TAG, "sku:" + productDetails.getProductId() + " price:" + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                                }
                                            }
                                        } else {
                                            showResponseCode(responseCode);
                                        }
                                    }
                                });

                        // The subscription details query leads on to the subscription purchase
                        // query, whose result sets checkSub.
                        final QueryProductDetailsParams querySubscriptionDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(innSbs)
                                        .build();


                        billingClient.queryProductDetailsAsync(querySubscriptionDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                        int responseCode = billingResult.getResponseCode();
                                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                                            // Kept so that getProductDetails can find subscription
                                            // products for startSbsPurchase.
                                            mMyInnSbs = productDetailsList;
                                            for (ProductDetails productDetails : mMyInnSbs) {
                                                String sku = productDetails.getProductId();
                                                // The offer text stays empty; subscription prices
                                                // are not read here.
                                                String offer = "";
                                                Log.i(TAG,"sbsSku:" + sku + " sbsPrice:" + offer);
                                            }
                                            billingClient.queryPurchasesAsync(
                                                    QueryPurchasesParams.newBuilder()
                                                            .setProductType(BillingClient.ProductType.SUBS)
                                                            .build(),
                                                    new PurchasesResponseListener() {
                                                        @Override
                                                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                                            // On a failed query a closing dialog is shown and
                                                            // checkSub stays 0 in this branch.
                                                            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                                                                new AlertDialog.Builder(_activity)
                                                                        .setTitle("認証エラー:03")
                                                                        .setMessage("ご購入情報の取得ができませんでした。\n再起動していただきますようお願い致します。")
                                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                finish();
                                                                            }
                                                                        })
                                                                        .setCancelable(false)
                                                                        .show();
                                                            } else {
                                                                // No subscription purchase: the fields are emptied
                                                                // and checkSub set, so clearSplash posts only
                                                                // md=cclr.
                                                                if (purchases.isEmpty()) {
                                                                    subJson = "";
                                                                    subSig = "";
                                                                    subRid = "";
                                                                    checkSub = 1;
                                                                } else {
                                                                    // Each purchase overwrites the three fields, so with
                                                                    // several subscriptions the last one in the list
                                                                    // supplies the posted data.
                                                                    for (Purchase purchase : purchases) {
                                                                        String userId = "";
                                                                        try {

                                                                            subJson = URLEncoder.encode(purchase.getOriginalJson(), "UTF-8");
                                                                            subSig = URLEncoder.encode(purchase.getSignature(), "UTF-8");
                                                                            subRid = URLEncoder.encode(purchase.getOrderId(), "UTF-8");
                                                                            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                                                                            if (identifiers != null) {
                                                                                userId = identifiers.getObfuscatedAccountId();
                                                                            }
                                                                            if (userId.equals("")) {
                                                                                userId = purchase.getDeveloperPayload();
                                                                            }
                                                                            writeUID(userId);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                    // Set after the loop even when encoding threw for
                                                                    // some purchase, so clearSplash still proceeds with
                                                                    // whatever the fields hold.
                                                                    checkSub = 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                            );
                                        } else {
                                            showResponseCode(responseCode);
                                        }
                                    }
                                });
                    } else {
                        // SkuDetails APIを使用
                        //inAppBillingクエリ
                        newPBL = false;
                        List<String> skuList = new ArrayList<>();
                        skuList.add(subscriptionID);
                        skuList.add(subscriptionWeekID);

                        skuList.addAll(innApps);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
// Process the result.
                                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                            // After the one-time details arrive, every owned
                                            // one-time purchase is sent through uniIABConsume, so
                                            // purchases left unconsumed by an earlier run are
                                            // confirmed and consumed now.
                                            mySkuDetailsList = skuDetailsList;
                                            if (mySkuDetailsList != null) {
                                                //未処理のInAppBillingを処理
                                                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                                                        new PurchasesResponseListener() {
                                                            @Override
                                                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,@NonNull List<Purchase> list) {
                                                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                                                    for (Purchase purchase : list) {
                                                                        try {
                                                                            // uniIABConsume skips anything not in PURCHASED
                                                                            // state, so pending purchases are left alone.
                                                                            uniIABConsume(purchase);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }

                                                                }
                                                            }
                                                        });
                                            }
                                        }

                                    }

                                });
//サブスクリプション　クエリ
                        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
// Process the result.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            // This subscription path mirrors the ProductDetails
                                            // branch: it stores the encoded purchase data, writes
                                            // the uid and sets checkSub.
                                            mySkuSbsDetailsList = skuDetailsList;
                                            if (mySkuSbsDetailsList != null) {
                                                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                                        new PurchasesResponseListener() {
                                                            // サブスクリプションのクエリ

                                                            @Override
                                                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                                                if (billingResult.getResponseCode()==BillingResponseCode.OK) {
                                                                    if (list.isEmpty()) {
                                                                        subJson = "";
                                                                        subSig = "";
                                                                        subRid = "";
                                                                        checkSub = 1;
                                                                    } else {
                                                                        for (Purchase purchase : list) {
                                                                            String userId = "";
                                                                            try {

                                                                                subJson = URLEncoder.encode(purchase.getOriginalJson(), "UTF-8");
                                                                                subSig = URLEncoder.encode(purchase.getSignature(), "UTF-8");
                                                                                subRid = URLEncoder.encode(purchase.getOrderId(), "UTF-8");
                                                                                AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                                                                                if(identifiers != null){
                                                                                    userId  = identifiers.getObfuscatedAccountId();
                                                                                }

                                                                                if (userId.equals("")) {
                                                                                    userId = purchase.getDeveloperPayload();
                                                                                }
                                                                                writeUID(userId);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                        checkSub = 1;
                                                                    }
                                                                } else {
                                                                    new AlertDialog.Builder(_activity)
                                                                            .setTitle("認証エラー:03")
                                                                            .setMessage("ご購入情報の取得ができませんでした。\n再起動していただきますようお願い致します。")
                                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    finish();
                                                                                }
                                                                            })
                                                                            .setCancelable(false)
                                                                            .show();
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                });

                    }

                } else {
                    // Billing setup failed; a closing dialog is shown, and checkSub is never set
                    // in this run.
                    new AlertDialog.Builder(_activity)
                            .setTitle("認証エラー:02")
                            .setMessage("ご購入情報の取得ができませんでした。\n再起動していただきますようお願い致します。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

            }
        });



        // スプラッシュ画面表示
        initSplashView();

        // スプラッシュ画面非表示処理
        SplashClearTask splashClearTask = new SplashClearTask();
        // The timestamp is taken right before the task starts, so the three-second splash is
        // measured from here.
        splashStartTime = System.currentTimeMillis();

        // Up to API 12 execute is used; newer versions use the thread pool so that this polling
        // task runs alongside the AsyncPost tasks instead of queuing behind them.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            splashClearTask.execute();
        } else {
            splashClearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // バージョンチェックスレッド開始
        Thread thread = new Thread(new VersionCheckRunnable());
        // The check runs on its own thread because checkVersion does blocking network I/O; the
        // loop below polls its state.
        thread.start();
        // バージョンチェックタイムチェック初期化
        checkVerTime = System.currentTimeMillis();
        // onCreate itself polls mVerCheckState every millisecond. States 0 and 1 mean not
        // finished, and anything else means mVerCheckResult is ready. Example: a result after 800
        // ms breaks out normally, while no result by checkVerTime plus 3000 shows error 01 and
        // returns.
        for (; ; ) {
            // バージョンチェック結果待ち
            if (mVerCheckState == 0 || mVerCheckState == 1) {
                try {
                    Thread.sleep(1);
                    long currentTime = System.currentTimeMillis();
                    if (currentTime > (checkVerTime + 3000)) {
                        new AlertDialog.Builder(this)
                                .setTitle("バージョンチェックエラー:01")
                                .setMessage("バージョンチェックが正しく完了しませんでした。\n再起動していただきますようお願い致します。")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(this)
                            .setTitle("バージョンチェックエラー:02")
                            .setMessage("バージョンチェックが正しく完了しませんでした。\n再起動していただきますようお願い致します。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                    return;
                }
            } else {
                // Store page for this package, opened by the update and check-failed dialogs.
                String googlePlayUrl = getString(R.string.home_app_play_store) + getPackageName();
                // Only negative results show a dialog; a result of 1 drops straight to the break
                // and startup completes.
                if (mVerCheckResult < 0) {
                    switch (mVerCheckResult) {
                        // -1 means the server wants a newer version; OK opens the store page and
                        // closes the activity.
                        case -1:
                            // バージョンアップ要求
                            new AlertDialog.Builder(this)
                                    .setTitle(getString(R.string.dialog_ver_new_title))
                                    .setMessage(getString(R.string.dialog_ver_new_message))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.dialog_ver_new_button_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Uri uri = Uri.parse(googlePlayUrl);
                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();
                            break;
                        // -2 means the first response line was not a known code; the user is also
                        // sent to the store page.
                        case -2:
                            // バージョンチェック失敗
                            new AlertDialog.Builder(this)
                                    .setTitle(getString(R.string.dialog_ver_chkfaild_title))
                                    .setMessage(getString(R.string.dialog_ver_chkfaild_message))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.dialog_ver_chkfaild_button_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Uri uri = Uri.parse(googlePlayUrl);
                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();
                            break;
                        // -3 means a notice; the lines after the code line, kept in mentInfo, are
                        // shown before the activity closes.
                        case -3:
                            // お知らせ表示
                            new AlertDialog.Builder(this)
                                    .setTitle("お知らせ")
                                    .setMessage(mentInfo)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.dialog_ver_chkfaild_button_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                            break;
                        // -4 covers communication failures. This case returns, so startFlg stays
                        // false, while -1 to -3 only break and still reach the end of onCreate.
                        case -4:
                            new AlertDialog.Builder(this)
                                    .setTitle("バージョンチェックエラー")
                                    .setMessage("バージョンチェックが正しく完了しませんでした。\n再起動していただきますようお願い致します。")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                            return;
                    }
                }
                // Leaves the polling loop once a result has been handled.
                break;
            }
        }
        startFlg = true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 comes from the one-at-a-time storage requests below API 33, and
        // REQUEST_MULTI_PERMISSIONS from the combined request on newer versions.
        switch (requestCode) {
            case 0:
                // Only the first result is examined because each code-0 request asks for exactly
                // one permission. Granting it still requires a restart, since onCreate returned
                // before billing and the version check started.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 必要なパーミッションが取得された場合の処理を記述します。
                    new AlertDialog.Builder(this)
                            .setTitle("パーミッションチェック")
                            .setMessage("外部ストレージへのアクセスが許可されました。\n再起動してください。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                    return;
                } else {
                    // パーミッションが拒否された場合の処理を記述します。
                    new AlertDialog.Builder(this)
                            .setTitle("パーミッションエラー")
                            .setMessage("外部ストレージへのアクセスが拒否されました。。\nアプリのご利用には外部ストレージへのアクセスが必要です。")
                            .setPositiveButton("設定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // アプリ設定画面を開く
                                    finish();
                                    // The activity finishes first and then opens this package's
                                    // system settings page so the user can grant access there.
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(i);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
            case REQUEST_MULTI_PERMISSIONS:
                // The outcome is taken from the first result alone, and only the storage or media
                // entries show a dialog. Example: media granted and notifications denied shows the
                // restart dialog, while a request for notifications alone shows nothing either
                // way.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 必要なパーミッションが取得された場合の処理を記述します。
                    for (int i = 0; i < permissions.length; i++) {
                        switch (permissions[i]) {
                            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                            case android.Manifest.permission.READ_MEDIA_IMAGES:
                                new AlertDialog.Builder(this)
                                        .setTitle("パーミッションチェック")
                                        .setMessage("外部ストレージへのアクセスが許可されました。\n再起動してください。")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                                return;
                        }
                    }
                } else {
                    for (int i = 0; i < permissions.length; i++) {
                        switch (permissions[i]) {
                            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                            case android.Manifest.permission.READ_MEDIA_IMAGES:
                                // パーミッションが拒否された場合の処理を記述します。
                                new AlertDialog.Builder(this)
                                        .setTitle("パーミッションエラー")
                                        .setMessage("外部ストレージへのアクセスが拒否されました。。\nアプリのご利用には外部ストレージへのアクセスが必要です。")
                                        .setPositiveButton("設定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // アプリ設定画面を開く
                                                finish();
                                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                                startActivity(i);
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                                break;
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Receives the outcome of every launchBillingFlow started here. Subscriptions are posted
        // to the server and acknowledged; one-time items go to uniIABConsume for confirmation and
        // consumption.
        int responseCode = billingResult.getResponseCode();
        // Raised before any branching so that an onResume triggered by closing the purchase screen
        // skips the billing refresh.
        settleCheck = 1;
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            if (newPBL) {
                for (Purchase purchase : purchases) {
                    List<String> ePurchases =  purchases.get(0).getProducts();
                    Log.d(TAG, "一旦purchases.get(0).getProducts():" + ePurchases.get(0));
                    // Matching either subscription id sends the purchase down the subscription
                    // path; anything else is treated as a one-time item.
                    if (ePurchases.get(0).equals(subscriptionID) || ePurchases.get(0).equals(subscriptionWeekID)) {
                        //サブスクリプション
                        try {
                            subJson = URLEncoder.encode(purchase.getOriginalJson(), "UTF-8");
                            subSig = URLEncoder.encode(purchase.getSignature(), "UTF-8");
                            subRid = URLEncoder.encode(purchase.getOrderId(), "UTF-8");
                            // Set before the post so that the next finished page load, the
                            // response to this post, starts SubscribeRunnable once.
                            isSubscribe = true;
                            String subUrl = getString(R.string.domain) + getString(R.string.google_check_new_url);
                            String postStr = "md=sin&pd=" + subJson + "&sig=" + subSig + "&rid=" + subRid + "&mreg=0&unihappver=" + verstr;
                            // The mreg field is fixed at 0 here, whereas toSubData sends the value
                            // supplied by the page.
                            _web_view.postUrl(subUrl, postStr.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // Acknowledgement is requested after the post; its callback clears
                        // settleCheck.
                        handlePurchase(purchase);
                    } else {
                        uniIABConsume(purchase);
                    }
                }
            } else {
                for (Purchase purchase : purchases) {
                    List<String> skus = purchase.getSkus();
                    final String skuSync = skus.get(0);
                    boolean sbsChk = false;
                    // Without ProductDetails, the subscription test is membership of the first sku
                    // in the subscription SkuDetails list loaded at startup.
                    for ( SkuDetails sbsDtl : mySkuSbsDetailsList) {
                        if (sbsDtl.getSku().equals(skuSync)){
                            sbsChk = true;
                            break;
                        }
                    }
                    if (sbsChk) {
                        //サブスク確認
                        try {
                            subJson = URLEncoder.encode(purchase.getOriginalJson(), "UTF-8");
                            subSig = URLEncoder.encode(purchase.getSignature(), "UTF-8");
                            subRid = URLEncoder.encode(purchase.getOrderId(), "UTF-8");
                            isSubscribe = true;
                            String subUrl = getString(R.string.domain) + getString(R.string.google_check_new_url);
                            String postStr = "md=sin&pd=" + subJson + "&sig=" + subSig + "&rid=" + subRid + "&mreg=0&unihappver=" + verstr;
                            _web_view.postUrl(subUrl, postStr.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handlePurchase(purchase);
                    } else {
                        // 商品
                        uniIABConsume(purchase);
                    }
                }
            }
        }
    }

    /**
     * Maps the purchase state to a label and, for a PURCHASED purchase not yet acknowledged, asks
     * Play to acknowledge it. The response arrives in onAcknowledgePurchaseResponse on this
     * activity.
     */
    String handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        String purchaseStateStr = "";

        switch (purchaseState) {
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                purchaseStateStr = "unspecified state";
                break;
            case Purchase.PurchaseState.PURCHASED:
                purchaseStateStr = "purchased";
                if (!purchase.isAcknowledged()) {
                    final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,this);
                }
                break;
            case Purchase.PurchaseState.PENDING:
                purchaseStateStr = "pending";
                break;
            default:
                purchaseStateStr = "error";
                break;
        }
        return purchaseStateStr;
    }

    //acknowledgePurchase
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // Cleared whatever the response code is, so onResume resumes its refresh after any
        // acknowledgement reply.
        settleCheck = 0;
    }
    /**
     * Consumes a confirmed one-time purchase and waits for the result. consumeFlg is reset, the
     * product id recorded for onConsumeResponse, and consumeAsync started; the loop then polls
     * until the callback writes 1 or 2, and the outcome is shown as a toast or dialog.
     */
    private void consumePurchase(Purchase purchase) {
        consumeFlg = 0;
        if (newPBL) {
            List<String> products = purchase.getProducts();
            // Only the first product id is recorded, so onConsumeResponse matches revenue per
            // purchase, not per product line.
            consumeSku = products.get(0);
            final ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams,this);
        } else {
            List<String> skus = purchase.getSkus();
            consumeSku = skus.get(0);
            final ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, this);
        }
        // 消費結果待ち
        while (consumeFlg == 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset here because the consume path ends the purchase round begun in onPurchasesUpdated.
        settleCheck = 0;
        if (consumeFlg == 1) {
            String errStr = "ユニ購入処理が正しく完了しました";
            putToast(errStr);
        } else if (consumeFlg == 2) {
            new AlertDialog.Builder(_activity)
                    .setTitle("アプリ内課金エラー")
                    .setMessage("ユニ購入処理が正しく完了しませんでした。\nアプリを再起動してください。")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        // On success each known one-time product id maps to a fixed JPY revenue logged as a
        // purchase event. Example: consumeSku equal to the package name plus "." plus the
        // inapp_003 value logs 500; an id matching none leaves found false and logs nothing.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // Written first so the waiting loop in consumePurchase can end even if the event
            // logging below fails.
            consumeFlg = 1;
            Map<String, Object> eventValues = new HashMap<String, Object>();
            boolean found = false;
            if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_001))) {
                eventValues.put(AFInAppEventParameterName.REVENUE, 100);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_001));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            } else if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_002))) {
                eventValues.put(AFInAppEventParameterName.REVENUE, 300);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_002));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            } else if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_003))) {
                eventValues.put(AFInAppEventParameterName.REVENUE, 500);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_003));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            } else if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_004))) {
                eventValues.put(AFInAppEventParameterName.REVENUE, 1000);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_004));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            } else if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_005))) {
                eventValues.put(AFInAppEventParameterName.REVENUE, 2000);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_005));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            } else if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_006))) {
                eventValues.put(AFInAppEventParameterName.REVENUE, 3000);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_006));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            } else if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_007))) {
                eventValues.put(AFInAppEventParameterName.REVENUE, 5000);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_007));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            } else if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_008))) {
                eventValues.put(AFInAppEventParameterName.REVENUE, 10000);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_008));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            } else if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_009))) {
                eventValues.put(AFInAppEventParameterName.REVENUE, 20000);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_009));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            } else if (consumeSku.equals(getPackageName() + "." + getString(R.string.inapp_100))) {
                // inapp_100 carries its own amount, 1500, outside the ascending order of the
                // others.
                eventValues.put(AFInAppEventParameterName.REVENUE, 1500);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.inapp_100));
                eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                found = true;
            }
            // Cleared so a later consume cannot reuse this id.
            consumeSku="";
            if (found) {
                AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.PURCHASE, eventValues,new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError(int i, @NonNull String s) {
                    }
                });
            }
        } else {
            consumeSku="";
            // Value 2 makes consumePurchase show the failure dialog.
            consumeFlg = 2;
        }
    }
    /**
     * Linear scan of the one-time SkuDetails by sku. The last match wins, and the result is null
     * when the list has not loaded or holds no match.
     */
    SkuDetails getSkuDetails(String sku) {
        SkuDetails skuDetails = null;
        if (mySkuDetailsList != null) {
            for (SkuDetails mySkuDetails : mySkuDetailsList) {
                if (mySkuDetails.getSku().equals(sku)) {
                    skuDetails = mySkuDetails;
                }
            }
        }
        return skuDetails;
    }
    /**
     * Same scan over the subscription SkuDetails list, used by startSbsPurchase in the SkuDetails
     * path.
     */
    SkuDetails getSkuSbsDetails(String sku) {
        SkuDetails sbsDtl = null;
        if (mySkuSbsDetailsList != null) {
            for (SkuDetails mySkuSbsDtl : mySkuSbsDetailsList) {
                if (mySkuSbsDtl.getSku().equals(sku)) {
                    sbsDtl = mySkuSbsDtl;
                }
            }
        }
        return sbsDtl;
    }



    void startSbsPurchase(String accountid,String profileid  ,String sku) {
        if (newPBL) {
            ProductDetails sbsProdDetails = getProductDetails(sku);
            // Uses the first offer listed for the subscription product as its offer token.
            String offerToken = sbsProdDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            ImmutableList prodDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(sbsProdDetails)
                    .setOfferToken(offerToken)
                    .build()
            );
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(prodDetailsParamsList)
                            .setObfuscatedAccountId(accountid)
                    .build();

            // A non-OK launch is only logged; a successful launch reports its result later through
            // onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(this, flowParams);
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK){
                showResponseCode(responseCode);
            }
        } else {
            SkuDetails skuDetails = getSkuSbsDetails(sku);
            if (skuDetails != null) {
                // The profile id is set to an empty string here rather than to profileid.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(accountid)
                        .setObfuscatedProfileId("")
                        .build();
                billingClient.launchBillingFlow(this, flowParams);
            }
        }
    }

    /**
     * Searches one-time details first and subscription details second, so when both hold the same
     * id the subscription entry is returned. Returns null when neither list is loaded or nothing
     * matches.
     */
    ProductDetails getProductDetails(String sku) {
        ProductDetails detail = null;
        if (mMyInnApps != null) {
            for (ProductDetails mDetails : mMyInnApps) {
                if (mDetails.getProductId().equals(sku)) {
                    detail = mDetails;
                }
            }
        }
        if (mMyInnSbs != null) {
            for (ProductDetails mSbsDetail : mMyInnSbs) {
                if (mSbsDetail.getProductId().equals(sku))
                    detail = mSbsDetail;
            }
        }
        return detail;
    }

    void startPurchase(String accountid,String profileid,String sku) {
        //対象商品の詳細を決定する
        if (newPBL) {
            ProductDetails prodDetails = getProductDetails(sku);
            if (prodDetails != null) {
                // The formatted price is only logged; it does not reach the page.
                String price = prodDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                ImmutableList prodDetailsParamsList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(prodDetails)
                                .build()
                );
                Log.i(TAG, "sku:" + sku + " offer:" + price);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(prodDetailsParamsList)
                                .setObfuscatedAccountId(accountid)
                        .build();
                BillingResult billingResult = billingClient.launchBillingFlow(this, flowParams);
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK){
                    showResponseCode(responseCode);
                }
            }
        } else {
            SkuDetails skuDetails = getSkuDetails(sku);
            if (skuDetails != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(accountid)
                        .setObfuscatedProfileId("")
                        .build();
                billingClient.launchBillingFlow(this, flowParams);
            }
        }
    }

    /**
     * Writes the name of a billing response code to the log; nothing is shown to the user, and
     * unknown codes log a generic marker.
     */
    void showResponseCode(int responseCode) {
        switch (responseCode) {

            case BillingResponseCode.BILLING_UNAVAILABLE:
                Log.d(TAG,"----------BillingResponseCode.BILLING_UNAVAILABLE");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.d(TAG,"----------BillingResponseCode.DEVELOPER_ERROR");
                break;
            case BillingResponseCode.ERROR:
                Log.d(TAG,"----------BillingResponseCode.ERROR");
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.d(TAG,"----------BillingResponseCode.ITEM_ALREADY_OWNED");
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                Log.d(TAG,"----------BillingResponseCode.ITEM_NOT_OWNED");
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                Log.d(TAG,"----------BillingResponseCode.ITEM_UNAVAILABLE");
                break;
            case BillingResponseCode.OK:
                Log.d(TAG,"----------BillingResponseCode.OK");
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                Log.d(TAG,"----------BillingResponseCode.SERVICE_DISCONNECTED");
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                Log.d(TAG,"----------BillingResponseCode.SERVICE_UNAVAILABLE");
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.d(TAG,"----------BillingResponseCode.USER_CANCELED");
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.d(TAG,"----------BillingResponseCode.FEATURE_NOT_SUPPORTED");
                break;
            case BillingResponseCode.NETWORK_ERROR:
                Log.d(TAG,"----------BillingResponseCode.NETWORK_ERROR");
                break;
            default:
                Log.d(TAG,"不明");
                break;
        }
    }



    /**
     * ネットワークチェック
     *
     * @return 0:ネットワークOK
     * -1:ネットワーク未接続
     * -2:ネットワークNG
     */
    public int checkNetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no default network at all and yields -1, as opposed to -2
        // for a known but not-connected one.
        if (activeNetwork == null) return -1;
        if (activeNetwork.isConnected()) {
            return 0;
        } else {
            return -2;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a purchase is between onPurchasesUpdated and its acknowledgement or
        // consumption, so the refresh cannot run beside it.
        if (settleCheck == 0){
            onResumePBL();
        }
    }
    /**
     * Refreshes billing data on resume. With PRODUCT_DETAILS it only reloads mMyInnApps; without
     * it, owned one-time purchases are queried and sent through uniIABConsume again.
     */
    protected void onResumePBL() {
        // Null when onCreate returned before creating the client, for example after a network or
        // permission early return.
        if (billingClient == null) {
            return;
        }
        if  (billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK){
            // Recomputed on each resume, so the API choice tracks what the service reports now.
            newPBL = true;
            final QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(innApps2)
                            .build();
            Log.d(TAG, "購入リスト取得");
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                            int responseCode = billingResult.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                mMyInnApps = productDetailsList;
                                if (productDetailsList != null) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        Log.i(TAG, "sku:" + productDetails.getProductId() + " price:" + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                    }
                                }
                            } else {
                                showResponseCode(responseCode);
                            }
                        }
                    });
        }else{
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,@NonNull List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                for (Purchase purchase : list) {
                                    try {
                                        uniIABConsume(purchase);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Flushes WebView cookies to storage on pause so the login cookie read by checkAuthCookie
        // persists.
        CookieSyncManager.getInstance().sync();
        // Only written here and in onCreate.
        intervalTime = System.currentTimeMillis();
    }

    /**
     * インテント処理
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because startLoadWebPage reads its extras from getIntent.
        setIntent(intent);
        startLoadWebPage();
    }

    /**
     * インテント戻り値受け取り
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // FILE_CHOOSER_REQUEST_CODE marks the gallery started by onShowFileChooser;
        // mFilePathCallback holds the WebView callback waiting for the result.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
//写真からの復帰
                mFilePathCallback.onReceiveValue(new Uri[]{intent.getData()});
            } else {
//キャンセル
                mFilePathCallback.onReceiveValue(null);
            }
            // Cleared so the next onShowFileChooser stores a fresh callback.
            mFilePathCallback = null;
        }
    }

    /**
     * キーイベント処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key up by stepping back through WebView history. Only with no history
        // left does the default handling run.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (_web_view.canGoBack()) {
                _web_view.goBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 汎用ボタンクリック処理
     *
     * @param view 対象イメージボタン
     */
    @Override
    public void onClick(View view) {
        /* イメージボタン処理 */
        if (view == sc1) {
            // Each footer or header control loads its page into the same WebView; views not listed
            // are ignored.
            _web_view.loadUrl(top_url);
        } else if (view == sc2) {
            _web_view.loadUrl(app_url);
        } else if (view == sc3) {
            _web_view.loadUrl(mypage_url);
        } else if (view == sc4) {
            _web_view.loadUrl(myteam_url);
        } else if (view == sc5) {
            _web_view.loadUrl(shop_url);
        } else if (view == sc6) {
            _web_view.loadUrl(bbs_url);
        } else if (view == menuButton) {
            /* MENUボタン処理 */
            _web_view.loadUrl(menu_url);
        } else if (view == leagueButton) {
            /* リーグボタン処理 */
            _web_view.loadUrl(league_url);
        } else if (view == mypageButton) {
            /* マイページボタン処理 */
            _web_view.loadUrl(mypage_url);
        }
    }

    /**
     * 汎用タッチイベント処理
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Darkens the pressed image with a translucent black filter (alpha 100 of 255) on down and
        // removes it on up. Returning false lets the click still reach onClick.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageView) view).setColorFilter(Color.argb(100, 0, 0, 0));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            ((ImageView) view).setColorFilter(null);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /* 課金サービス接続終了 */
        if (billingClient != null) {
            // The billing connection is closed only when it was created; onCreate can return
            // before that.
            billingClient.endConnection();
        }
    }

    /**
     * レイアウト初期化処理
     */
    protected void initializeLayout() {
        /* メインWebViewを入れる */
        _web_view = findViewById(R.id.webView1);
        /* JavaScriptを有効にする */
        _web_view.getSettings().setJavaScriptEnabled(true);
        /* WebViewのユーザーエージェントにUniGをつける */
        String userAgent = _web_view.getSettings().getUserAgentString();
        // Prefixes the stock user agent with UniG so every WebView request carries that marker;
        // the value is then copied into the http.agent system property.
        _web_view.getSettings().setUserAgentString("UniG" + userAgent);
        /* ユーザーエージェント再設定 */
        System.setProperty("http.agent", _web_view.getSettings().getUserAgentString());
        /* auth情報チェック */
        checkAuthCookie(cookie_url);
        /* ページ全体を画面幅に合わせる */
        _web_view.getSettings().setLoadWithOverviewMode(true);
        // Together with overview mode, lays out pages at their viewport width and then fits them
        // to the screen width.
        _web_view.getSettings().setUseWideViewPort(true);
        /* WebViewClientの設定 */
        _web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cleared before starting the thread so the flag raised by one purchase causes
                // exactly one procSubscribe run.
                if (isSubscribe) {
                    isSubscribe = false;
                    Thread thread = new Thread(new SubscribeRunnable());
                    thread.start();
                }
                // authRunApp is set by the auth start code. After the login page finishes, the
                // cookie user id is passed to that package only when its signature matches this
                // app's.
                if (authRunApp != null) {
                    //認証後のアプリ連動起動（このアプリと同じ署名のアプリにだけCookieを渡す）
                    String authCookie = checkAuthCookie(cookie_url);
                    // Both conditions are needed: a non-empty UNISITEUSR cookie and a signature
                    // match. Otherwise the pending launch is dropped.
                    if (!authCookie.equals("") && getPackageManager().checkSignatures(getPackageName(), authRunApp) == PackageManager.SIGNATURE_MATCH) {
                        Intent sender = getPackageManager().getLaunchIntentForPackage(authRunApp);
                        // Cleared before launching so a later page finish cannot start the app
                        // again.
                        authRunApp = null;
                        sender.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sender.putExtra("unisiteusr", authCookie);
                        sender.putExtra("server", getString(R.string.server));
                        sender.putExtra("host", getString(R.string.api_url));
                        startActivity(sender);
                        WebViewActivity.this.finish();
                    } else {
                        authRunApp = null;
                    }

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failing page with the bundled error page.
                view.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /* URLチェック処理 */
                if (checkURL(url)) {
                    return true;
                }
                /* intent用変数 */
                Intent intent = null;
                /* ブラックリストチェック */
                for (String black_url : black_list) {
                    // Exact string match, so the same page with a different query string is not
                    // caught here.
                    if (url.equals(black_url)) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        break;
                    }
                }
                /* メールリンクチェック */
                if (url.startsWith("mailto:")) {
                    // A mailto link becomes a SENDTO intent even if the URL was also in the black
                    // list, because this assignment comes after the list check.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                }
                /* マーケットのリンクチェック */
                else if (url.contains(google_play)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                if (intent != null) {
                    startActivity(intent);
                    WebViewActivity.this.finish();
                    return true;
                }
                /* コンテンツURLチェック */
                final String check_domain = getString(R.string.check_domain);
                // getHost returns null for URLs without an authority, and such URLs skip the white
                // list and are opened externally.
                String host = Uri.parse(url).getHost();
                /* コンテンツドメインはWebView内で表示 */
                if (check_domain.equals(host)) {
                    return false;
                }
                /* 許可ドメインチェック */
                if (host != null) {
                    for (String white_url : white_list) {
                        // Suffix match, so subdomains of a listed host also stay inside the
                        // WebView.
                        if (host.endsWith(white_url)) {
                            return false;
                        }
                    }
                }
                /* 強制的に外部ブラウザ */
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });
        /* WebChromeClientの設定 */
        _web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is ignored while the splash is up. Afterwards the bar follows page
                // progress and its wrapper is hidden at 100.
                if (splashCancel) {
                    View progress_bar_wrapper = findViewById(R.id.progress_bar_wrapper);
                    ProgressBar progress_bar = findViewById(R.id.progress_bar);
                    progress_bar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progress_bar_wrapper.setVisibility(View.GONE);
                    } else {
                        progress_bar_wrapper.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored until onActivityResult delivers the picked image or null; returning true
                // tells the WebView that the callback will be answered.
                mFilePathCallback = filePathCallback;
// ギャラリーを表示するIntentを作成
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
// ギャラリーを表示
                startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
                return true;
            }

        });
        /* DownloadListenerの設定 */
        _web_view.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
// SDカードが存在しなければダイアログ表示
                if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                    new AlertDialog.Builder(_activity)
                            .setTitle("ダウンロードエラー")
                            .setMessage("SDカードが存在しないか、利用できない状態です。\nSDカードをご確認下さい。")
                            .setPositiveButton("OK", null)
                            .show();
                    return;
                }
                // ファイル名をContent-DispositionまたはURLから取得
                String fileName;
                // Without Content-Disposition the file name is the last path segment of the URL;
                // for example a URL ending in /files/b.pdf gives b.pdf.
                if (contentDisposition == null) {
                    String[] fileNames = url.split("/", 0);
                    fileName = fileNames[fileNames.length - 1];
                } else if (contentDisposition.length() == 0) {
                    String[] fileNames = url.split("/", 0);
                    fileName = fileNames[fileNames.length - 1];
                } else {
                    // With Content-Disposition the name is the text after the last equals sign,
                    // with quotes removed; for example filename="a.zip" gives a.zip.
                    String[] fileNames = contentDisposition.split("=", 0);
                    fileName = fileNames[fileNames.length - 1];
                    fileName = fileName.replaceAll("\"", "");
                }
                // Only builds the downloader and shows a confirmation dialog; the fetch starts
                // when the user presses OK.
                contentDownLoad(url, fileName, mimeType, userAgent);
            }
        });
        /* イメージボタン処理 */
        setImageButton();
    }

    /**
     * ネイティブ連携URL処理
     *
     * @param link リンク文字列
     * @return true:処理済み false:未処理
     */
    public boolean checkURL(String link) {

        if (link.startsWith("nativeif://")) {
            String[] schemFrag = link.split(":\\/\\/", 0);
            String[] itemFrag = schemFrag[1].split("\\?", 0);
            /* アプリ起動処理 */
            if (itemFrag[0].equals("runapp")) {
                // Parameters are split on & before URL-decoding. Five values run the app with
                // debug "0" and six pass the sixth as debug. Example: runapp?a&b&c&d&e gives
                // app_id a and debug "0".
                String[] runParams = itemFrag[1].split("\\&", 0);
                if (runParams.length == 5) {
                    runApp(runParams[0], runParams[1], runParams[2], runParams[3], runParams[4], "0");
                } else if (runParams.length == 6) {
                    runApp(runParams[0], runParams[1], runParams[2], runParams[3], runParams[4], runParams[5]);
                } else {
                    // Other counts return false, so the nativeif link continues through the normal
                    // URL rules.
                    return false;
                }
                return true;
            }
            /* アプリインストール処理 */
            else if (itemFrag[0].equals("installapp")) {
                String[] installParams = itemFrag[1].split("\\&", 0);
                // Exactly three values are required, but only the first, still URL-encoded, is
                // used; installApp decodes it into the store URL.
                if (installParams.length == 3) {
                    installApp(installParams[0]);
                } else {
                    return false;
                }
                return true;
            }
            /* アプリアップデート処理 */
            else if (itemFrag[0].equals("updateapp")) {
                String[] updateParams = itemFrag[1].split("\\&", 0);
                // Same layout as installapp: three values, the first being the encoded URL passed
                // to updateApp.
                if (updateParams.length == 3) {
                    updateApp(updateParams[0]);
                } else {
                    return false;
                }
                return true;
            }
            /* キャッシュクリア処理 */
            else if (itemFrag[0].equals("clearcash")) {
                // Takes no parameters; anything after the command is ignored.
                clearCache();
                return true;
            }
            /* 外部ブラウザ処理 */
            else if (itemFrag[0].equals("jumpurl")) {
                String url = "";
                try {
                    // The whole parameter text is one URL-encoded value. If decoding throws, url
                    // stays empty and jumpUrl still runs with it.
                    url = URLDecoder.decode(itemFrag[1], "UTF-8");
                } catch (Exception e) {
                }
                jumpUrl(url);
                return true;
            }
            /* アプリインテント処理 */
            else if (itemFrag[0].equals("intentsendmsgapp")) {
                String message = "";
                try {
                    // The decoded text becomes the body of a plain-text share intent.
                    message = URLDecoder.decode(itemFrag[1], "UTF-8");
                } catch (Exception e) {
                }
                intentSendMsgApp(message);
                return true;
            }
            /* ユーザー情報設定処理 */
            else if (itemFrag[0].equals("setuserinfo")) {
                String userInfo = "";
                try {
                    // The decoded text is JSON that changeHeader reads for the name, team, level,
                    // points and overlay fields.
                    userInfo = URLDecoder.decode(itemFrag[1], "UTF-8");
                } catch (Exception e) {
                }
                setUserData(userInfo);
                return true;
            }
//BILLING処理　
            else if (itemFrag[0].equals("inappbilling")) {
                String sku = "";
                try {
                    // A product id; inAppBilling chooses the subscription or one-time flow from
                    // it.
                    sku = URLDecoder.decode(itemFrag[1], "UTF-8");
                } catch (Exception e) {
                }
                inAppBilling(sku);
                return true;
            }
            /* サブスクリプションデータ受け取り処理 */
            else if (itemFrag[0].equals("recivesubscriptiondata")) {
                String stat = "";
                try {
                    // The decoded value is sent by toSubData as the mreg field of the md=sin post.
                    stat = URLDecoder.decode(itemFrag[1], "UTF-8");
                } catch (Exception e) {
                }
                receiveSubscriptionData(stat);
                return true;
            }

        }

        return false;
    }

    /**
     * アプリバージョンチェック処理
     *
     * @param app_id   アプリケーションパッケージ名
     * @param app_ver  アプリケーションバージョン名
     * @return 0:未インストール
     * 1:バージョン条件OK
     * 2:バージョン不足
     */
    public int checkApp(String app_id, String app_ver) {
        /* インストール済パッケージチェック処理 */
        try {
            // A missing package throws NameNotFoundException, which yields 0. An empty required
            // version counts as satisfied whatever is installed.
            PackageInfo packageInfo = _activity.getPackageManager().getPackageInfo(app_id, PackageManager.GET_META_DATA);
            /* バージョンチェック */
            if (app_ver.equals("")) {
                return 1;
            }
            String s_inst_ver = packageInfo.versionName;
            String[] inst_ver_int = s_inst_ver.split("\\.", 0);
            String[] cond_ver_int = app_ver.split("\\.", 0);
            /* 先頭の区切りから順に数値で比較し、最初に違う区切りで決める（無い区切りは0） */
            int inst_ver = 0;
            int cond_ver = 0;
            // Dot-separated parts are compared as integers from the left, and the loop stops at
            // the first differing part; missing parts count as 0. Example: installed 1.10 against
            // 1.9 stops at 10 vs 9 and returns 1; installed 2 against 2.0.1 stops at 0 vs 1 and
            // returns 2.
            for (int i = 0; inst_ver == cond_ver && i < Math.max(inst_ver_int.length, cond_ver_int.length); i++) {
                inst_ver = i < inst_ver_int.length ? Integer.parseInt(inst_ver_int[i]) : 0;
                cond_ver = i < cond_ver_int.length ? Integer.parseInt(cond_ver_int[i]) : 0;
            }
            // Equal versions run the loop to its end with both values equal, so they count as
            // satisfied.
            if (inst_ver >= cond_ver) {
                return 1;
            } else {
                return 2;
            }
        } catch (PackageManager.NameNotFoundException e) {
            /* パッケージ未検出 */
            return 0;
        } catch (NumberFormatException e) {
            /* 数値でないバージョンは条件を満たすと確かめられない */
            return 2;
        }
    }

    /**
     * アプリ起動処理
     *
     * @param app_id   アプリケーションパッケージ名
     * @param app_ver  アプリケーションバージョン名
     * @param run_mode 起動モード
     * @param event_id イベントアカウントID
     * @param aid      アプリケーションID
     * @param debug    デバッグモード（省略時は0）
     */
    public void runApp(String app_id, String app_ver, String run_mode, String event_id, String aid, String debug) {
        // Launches another app with the logged-in user id. A missing or too-old app goes to the vp
        // page instead, with ins 0 for not installed or 1 for too old; for example, result 2 loads
        // vp_url?s=2&aid=<aid>&ins=1.
        int ret = checkApp(app_id, app_ver);
        if (ret != 1) {
            /* 起動条件未取得を表示 VP→起動 */
            String ins = "0";
            if (ret == 2) {
                /* バージョン条件不足 INS依頼 */
                ins = "1";
            }
            String url = vp_url + "?s=2&aid=" + aid + "&ins=" + ins;
            _web_view.loadUrl(url);
            return;
        }
        try {
            /* 認証チェック */
            String userId = checkAuthCookie(cookie_url);
            // The launched app receives the UNISITEUSR cookie value, so launching is refused
            // without a login.
            if (userId.equals("")) {
                new AlertDialog.Builder(_activity)
                        .setTitle("起動エラー")
                        .setMessage("認証が完了していません。")
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }
            // A package with no launcher activity gives no intent; the resulting exception is
            // caught below and shown as a launch error.
            Intent sender = _activity.getPackageManager().getLaunchIntentForPackage(app_id);
            sender.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sender.putExtra("runmode", run_mode);
            sender.putExtra("unisiteusr", userId);
            sender.putExtra("event_id", event_id);
            // server and host come from string resources and are passed with each launch along
            // with run mode, user id, event id and debug flag.
            sender.putExtra("server", getString(R.string.server));
            sender.putExtra("debug", debug);
            sender.putExtra("host", getString(R.string.api_url));
            startActivity(sender);
            // This activity closes once the other app has been started.
            WebViewActivity.this.finish();
        } catch (Exception e) {
            new AlertDialog.Builder(_activity)
                    .setTitle("起動エラー")
                    .setMessage("機種アプリの起動に失敗しました。")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }
    }

    /**
     * インストール処理
     *
     * @param app_url アプリケーションマーケットURL
     */
    public void installApp(String app_url) {
        // Decodes the store URL received from checkURL. If decoding throws, an empty URI is
        // started; in both cases this activity then finishes.
        String url = "";
        try {
            url = URLDecoder.decode(app_url, "UTF-8");
        } catch (Exception e) {
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        this.finish();
    }

    /**
     * アップデート処理
     *
     * @param app_url アプリケーションマーケットURL
     */
    public void updateApp(String app_url) {
        // Same behaviour as installApp: decode the store URL, open it and finish.
        String url = "";
        try {
            url = URLDecoder.decode(app_url, "UTF-8");
        } catch (Exception e) {
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        this.finish();
    }

    /**
     * キャッシュクリア処理
     */
    public void clearCache() {
        // Posted to the UI thread because WebView methods must run there. clearCache(true) also
        // removes disk files, and clearHistory empties the back stack used by dispatchKeyEvent.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _web_view.clearCache(true);
                _web_view.clearHistory();
            }
        });
    }

    /**
     * 外部ブラウザ処理
     *
     * @param jump_url 外部リンクURL
     */
    public void jumpUrl(String jump_url) {
        // Opens the decoded URL outside the app and closes this activity.
        Uri uri = Uri.parse(jump_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        WebViewActivity.this.finish();
    }

    /**
     * アプリインテント処理
     *
     * @param set_msg メッセージテキスト
     */
    public void intentSendMsgApp(String set_msg) {
        // Sends the text as EXTRA_TEXT with type text/plain, then closes this activity.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, set_msg);
        startActivity(sharingIntent);
        this.finish();
    }
    /**
     * InAppBilling処理
     *
     * @param sku 製品ID
     */
    public void inAppBilling(String sku) {
        // The two subscription ids go through a server step in PreBuySubscription before their
        // flow; every other id goes to BuyUni for a one-time purchase.
        if (sku.equals(subscriptionID) || sku.equals(subscriptionWeekID)) {
            //サブスクリプション購入処理
            PreBuySubscription(sku);
        } else {
            BuyUni(sku);
            return;
        }
    }

    /**
     * サブスクリプションデータ受け取り処理
     */
    public void receiveSubscriptionData(String param) {
        // Runs toSubData, which posts the stored subscription data with this value as mreg.
        toSubData(param);
    }

    /**
     * ユーザーデータ設定処理
     *
     * @param data 登録データ
     */
    public void setUserData(String data) {
        // changeHeader touches views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeHeader(data);
            }
        });
    }

    /**
     * ヘッダー表示調整
     */
    public void resizeHeader() {
//一旦全要素の変数を置く
        float basewidth = 480f;
        // All sizes are design values for a 480-wide header. Each is scaled by widthRate = screen
        // width / 480. Example at 1080 px: rate 2.25, header height 202, home image 922, league
        // button 157 wide with margin 67, mypage 652 wide at margin 236, and the menu button
        // placed at 922.
        int baseheight = 90;
        int homeWidth = 410;
        int homeHeight = 90;
        int dropWidth = 70;
        int dropHeight = 90;
        int mypageWidth = 290;
        int mypageHeight = 90;
        int scrWidth;
        float widthRate;
        LinearLayout baseLayout = findViewById(R.id.base);
        // Before the first layout the width is 0, making every size 0; the global layout listener
        // calls this method again with the real width.
        scrWidth = baseLayout.getWidth();
        // 基準幅480に対する倍率
        widthRate = scrWidth / basewidth;
// ヘッダーバー
        FrameLayout.LayoutParams homeLayoutParams = new FrameLayout.LayoutParams(homeWidth, homeHeight);
        FrameLayout topbarBaseLayout = findViewById(R.id.topbarBase);
        LinearLayout.LayoutParams topbarLayoutParams = new LinearLayout.LayoutParams(300,200);
        topbarLayoutParams.width = scrWidth;
        // Truncated to int, so 90 × 2.25 = 202.5 becomes 202.
        topbarLayoutParams.height = (int) (baseheight * widthRate);
        topbarBaseLayout.setLayoutParams(topbarLayoutParams);
        homeLayoutParams.width = (int) (homeWidth * widthRate);
        homeLayoutParams.height = (int) (homeHeight * widthRate);
        headerView = findViewById(R.id.header);
        // homeWidth now holds the scaled width and is reused as the menu button's left margin, so
        // the menu sits right after the header image.
        homeWidth = homeLayoutParams.width; // 変形後の値を取得
        headerView.setLayoutParams(homeLayoutParams);
        /* リーグボタン処理 */
        int topbuttonSize;
        FrameLayout.LayoutParams goLeagueBtnLayoutParams = new FrameLayout.LayoutParams(300,200);
        leagueButton = findViewById(R.id.goleague);
        // dropWidth is overwritten with its scaled value, which the menu button below reuses as
        // its width.
        goLeagueBtnLayoutParams.width = dropWidth = (int) (dropWidth * widthRate);
        goLeagueBtnLayoutParams.height = (int) (dropHeight * widthRate);
        // Scaled 30 serves both as the league button margin and as the height of the name and team
        // text.
        topbuttonSize = (int) (30 * widthRate);
        goLeagueBtnLayoutParams.leftMargin = topbuttonSize;
        leagueButton.setLayoutParams(goLeagueBtnLayoutParams);
        leagueButton.setOnClickListener(this);
        /* マイページボタン処理 */
        FrameLayout.LayoutParams goMypageBtnLayoutParams = new FrameLayout.LayoutParams(300,200);
        mypageButton = findViewById(R.id.goMypage);
        // mypageWidth is overwritten with its scaled value, later reused as the team text width.
        goMypageBtnLayoutParams.width = mypageWidth = (int) (mypageWidth * widthRate);
        goMypageBtnLayoutParams.height = (int) (mypageHeight * widthRate);
        goMypageBtnLayoutParams.leftMargin = (int) (105 * widthRate);
        mypageButton.setLayoutParams(goMypageBtnLayoutParams);
        mypageButton.setOnClickListener(this);
        /* メニューボタン処理 */
        FrameLayout.LayoutParams goMenuLayoutParams = new FrameLayout.LayoutParams(300,200);
        menuButton = findViewById(R.id.goMenu);
        // Already scaled above; scaling it again here would double the factor.
        goMenuLayoutParams.width = dropWidth;
        goMenuLayoutParams.height = (int) (dropHeight * widthRate);
        goMenuLayoutParams.leftMargin = homeWidth;
        menuButton.setLayoutParams(goMenuLayoutParams);
        menuButton.setOnClickListener(this);
        menuButton.setOnTouchListener(this);
        /* ヘッダー・フッターのデータ調整 */
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        /* 名前表示 */
        float dispSize = 20 * widthRate / scale;
        // The text size was computed as 20 × widthRate / scaledDensity and setTextSize takes sp,
        // so the drawn size is 20 × widthRate pixels; at rate 2.25 and density 3 that is 15 sp, or
        // 45 px.
        nameView = findViewById(R.id.nameText);
        nameView.setHeight(topbuttonSize);
        nameView.setWidth((int) (180 * widthRate));
        nameView.setTranslationY((int) (20 * widthRate));
        nameView.setTranslationX((int) (110 * widthRate));
        nameView.setTextSize(dispSize);
        /* チーム名表示 */
        teamView = findViewById(R.id.teamText);
        teamView.setHeight(topbuttonSize);
        teamView.setWidth(mypageWidth);
        teamView.setTranslationY((int) (50 * widthRate));
        teamView.setTranslationX((int) (110 * widthRate));
        teamView.setTextSize(dispSize);
        /* レベル表示 */
        FrameLayout.LayoutParams levelLayoutParams = new FrameLayout.LayoutParams(300,200);
        level1 = findViewById(R.id.level1);
        int levelw = (int) (18 * widthRate);
        levelLayoutParams.width = levelw;
        levelLayoutParams.height = (int) (23 * widthRate);
        // Level digit images start at scaled x 315, and each later digit shifts by one digit width
        // plus 3 scaled units. At rate 2.25 that gives x 708, 754, 801 and 848 for widths of 40.
        int levelsx = (int) (315 * widthRate);
        int levely = (int) (20 * widthRate);
        levelLayoutParams.leftMargin = levelsx;
        levelLayoutParams.topMargin = levely;
        level1.setLayoutParams(levelLayoutParams);
        level2 = findViewById(R.id.level2);
        levelLayoutParams = new FrameLayout.LayoutParams(300,200);
        levelLayoutParams.width = levelw;
        levelLayoutParams.height = (int) (23 * widthRate);
        // The gap is computed as a whole, int of 3, 6 or 9 times the rate, not as repeated steps,
        // so rounding does not accumulate.
        levelLayoutParams.leftMargin = levelsx + levelLayoutParams.width + (int) (3 * widthRate);
        levelLayoutParams.topMargin = levely;
        level2.setLayoutParams(levelLayoutParams);
        level3 = findViewById(R.id.level3);
        levelLayoutParams = new FrameLayout.LayoutParams(300,200);
        levelLayoutParams.width = levelw;
        levelLayoutParams.height = (int) (23 * widthRate);
        levelLayoutParams.leftMargin = levelsx + levelLayoutParams.width * 2 + (int) (6 * widthRate);
        levelLayoutParams.topMargin = levely;
        level3.setLayoutParams(levelLayoutParams);
        level4 = findViewById(R.id.level4);
        levelLayoutParams = new FrameLayout.LayoutParams(300,200);
        levelLayoutParams.width = levelw;
        levelLayoutParams.height = (int) (23 * widthRate);
        levelLayoutParams.leftMargin = levelsx + levelLayoutParams.width * 3 + (int) (9 * widthRate);
        levelLayoutParams.topMargin = levely;
        level4.setLayoutParams(levelLayoutParams);
    }

    /**
     * 画像ボタンに処理を追加
     */

    protected void setImageButton() {
        // Each footer button gets this activity as click and touch listener, giving navigation
        // plus the pressed-state tint from onTouch.
        sc1 = findViewById(R.id.sc1);
        sc1.setOnClickListener(this);
        sc1.setOnTouchListener(this);
        sc2 = findViewById(R.id.sc2);
        sc2.setOnClickListener(this);
        sc2.setOnTouchListener(this);
        sc3 = findViewById(R.id.sc3);
        sc3.setOnClickListener(this);
        sc3.setOnTouchListener(this);
        sc4 = findViewById(R.id.sc4);
        sc4.setOnClickListener(this);
        sc4.setOnTouchListener(this);
        sc5 = findViewById(R.id.sc5);
        sc5.setOnClickListener(this);
        sc5.setOnTouchListener(this);
        sc6 = findViewById(R.id.sc6);
        sc6.setOnClickListener(this);
        sc6.setOnTouchListener(this);
        sc21 = findViewById(R.id.sc21);
        // The overlay images start fully transparent; changeHeader turns them on through the mb0
        // to mb5 fields.
        sc21.setAlpha(0.0f);
        sc22 = findViewById(R.id.sc22);
        sc22.setAlpha(0.0f);
        sc23 = findViewById(R.id.sc23);
        sc23.setAlpha(0.0f);
        sc24 = findViewById(R.id.sc24);
        sc24.setAlpha(0.0f);
        sc25 = findViewById(R.id.sc25);
        sc25.setAlpha(0.0f);
        sc26 = findViewById(R.id.sc26);
        sc26.setAlpha(0.0f);
    }

    /**
     * ページロード開始処理
     *
     * @return true:ロードあり false：ロードなし
     */
    protected boolean startLoadWebPage() {
        // Loads the page named by the launching intent's cnrcd extra and returns false when there
        // is none. The extras are read first and the intent is then replaced with an empty one, so
        // a second call loads nothing.
        boolean pageLoad = true;
        /* 起動情報取得 */
        Intent intent = getIntent();
        String _cnrcd = intent.getStringExtra("cnrcd");
        String _appid = intent.getStringExtra("app_id");
        String _appnm = intent.getStringExtra("pack_name");
        String _usrid = intent.getStringExtra("unisiteuser");
        String _view = intent.getStringExtra("view");
        intent = new Intent();
        // Clearing the intent means a later onNewIntent or clearSplash will not load the same
        // start code twice.
        setIntent(intent);
        if (_cnrcd != null) {
            pageLoad = true;
            switch (_cnrcd) {
                case "site":
                    _web_view.loadUrl(top_url);
                    break;
                case "my_page":
                    _web_view.loadUrl(mypage_url);
                    break;
                case "vp":
                    // app_id is passed as aid with s=2, the same s value runApp uses for this
                    // page.
                    String url = vp_url + "?aid=" + _appid + "&s=2";
                    _web_view.loadUrl(url);
                    break;
                case "start_appli":
                    /* startはapp_idにaidを渡す */
                    String url_start = start_url + "?aid=" + _appid;
                    _web_view.loadUrl(url_start);
                    break;
                case "end_appli":
                    _web_view.loadUrl(end_url);
                    break;
                case "auth":
                    // The pack_name extra is stored so that onPageFinished can launch that package
                    // once the login page has loaded.
                    authRunApp = _appnm;
                    _web_view.loadUrl(auth_url);
                    break;
                case "event_appli":
                    _web_view.loadUrl(event_url);
                    break;
                case "shop":
                    _web_view.loadUrl(shop_url);
                    break;
                case "siteview":
                    // The view extra is appended to domain and loaded only when the resulting host
                    // equals the domain host, ignoring case; otherwise the top page is loaded.
                    // Example: a view value of /news yields the same host and is loaded.
                    String curl = domain + _view;
                    String siteHost = Uri.parse(domain).getHost();
                    if (siteHost != null && siteHost.equalsIgnoreCase(Uri.parse(curl).getHost())) {
                        _web_view.loadUrl(curl);
                    } else {
                        _web_view.loadUrl(top_url);
                    }
                    break;
                default:
                    // Unknown start codes fall back to the top page and still count as a load.
                    _web_view.loadUrl(top_url);
                    break;
            }
        } else {
            pageLoad = false;
        }
        /* 取得できなかった場合は何もせず */
        return pageLoad;
    }

    /**
     * Cookie読み取り処理
     *
     * @param url URL名
     * @return 空文字:該当データなし 空文字以外：ユーザーID
     */
    protected String checkAuthCookie(String url) {
        // Finds the UNISITEUSR value in the cookie string for url, or returns an empty string. The
        // raw cookie string is also kept in cookieData for later requests.
        String userId = "";
        CookieManager cm = CookieManager.getInstance();
        cookieData = cm.getCookie(url);
        if (cookieData != null) {
            for (String key : cookieData.split(";")) {
                // Each pair is split on every equals sign and only the second piece is taken, so a
                // value containing equals is cut at its first one. Example: A=1; UNISITEUSR=abc;
                // B=2 yields abc.
                String[] cookie_keys = key.trim().split("=");
                if (cookie_keys[0].equals("UNISITEUSR")) {
                    // A cookie present without a value yields an empty id, the same as no cookie.
                    userId = cookie_keys.length > 1 ? cookie_keys[1] : "";
                    break;
                }
            }
        }
        return userId;
    }

    /**
     * Toast出力処理
     *
     * @param errTxt エラーメッセージ
     */
    public void putToast(String errTxt) {
        Toast.makeText(this, errTxt, Toast.LENGTH_SHORT).show();
    }

    /**
     * バージョンチェック処理
     *
     * @return 1:正常 -1:バージョンアップ必要 -2:チェック失敗 -3:お知らせあり -4:通信エラー
     */
    protected int checkVersion() {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        String web_ver = null;
        // Sends the current versionName as the ver query parameter.
        String ver_url = home_vp_url + "?ver=" + verstr;
        try {
            URL url = new URL(ver_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            // A 503 or 302 answer counts as a pass and lets the app start.
            if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                return 1;
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // The first line is the status code; every following line is collected for the
                // notice dialog.
                web_ver = reader.readLine();
                StringBuilder mentin = new StringBuilder();
                String line = "";
                try {
                    line = reader.readLine();
                    while (line != null) {
                        mentin.append(line + System.getProperty("line.separator"));
                        line = reader.readLine();
                    }
                } catch (Exception e) {
                }
                mentInfo = mentin.toString();
            } else {
                // Any other HTTP status is reported as a communication error.
                return -4;
            }
        } catch (FileNotFoundException e) {
            return -4;
        } catch (Exception e) {
            // Other failures are printed; web_ver then stays null and the code below returns -4.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (web_ver == null) {
            /* 応答なし */
            return -4;
        } else {
            // First-line mapping: 1 gives 1, 2 gives -1, 3 gives -3; any other text falls through
            // to -2. Example: a body whose first line is 3 returns -3 with the rest in mentInfo.
            switch (web_ver) {
                case "1":
                    /* 有効 */
                    return 1;
                case "2":
                    /* バージョンアップ必要 */
                    return -1;
                case "3":
                    /* お知らせ */
                    return -3;
            }
        }
        return -2;
    }

    /**
     * サブスクリプション処理
     *
     * @return 常に1
     */
    protected int procSubscribe() {
        // Runs on the thread started by SubscribeRunnable. It posts md=fsin with the stored uid
        // and logs an analytics event from the JSON reply: st 1 logs a trial start with price 1000
        // JPY, st 2 logs a completed registration with revenue 1000 JPY, and other values log
        // nothing.
        AsyncPost asyncPost = new AsyncPost(new AsyncCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    // A reply that is not JSON or lacks st throws JSONException, which is only
                    // printed.
                    JSONObject rjson = new JSONObject(result);
                    /* st取得 */
                    if (rjson.getString("st").equals("1")) {
                        /* トライアル */
                        Map<String, Object> eventValues = new HashMap<String, Object>();
                        eventValues.put(AFInAppEventParameterName.PRICE, 1000);
                        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.subscription_id));
                        eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.START_TRIAL, eventValues,new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                            }
                            @Override
                            public void onError(int i, @NonNull String s) {
                            }
                        });
                    } else if (rjson.getString("st").equals("2")) {
                        Map<String, Object> eventValues = new HashMap<String, Object>();
                        eventValues.put(AFInAppEventParameterName.REVENUE, 1000);
                        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, getString(R.string.subscription_id));
                        eventValues.put(AFInAppEventParameterName.CURRENCY, "JPY");
                        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.COMPLETE_REGISTRATION, eventValues,new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                            }
                            @Override
                            public void onError(int i, @NonNull String s) {
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onProgressUpdate(int progress) {
            }
        });
        // The uid comes from preferences or the external uid.dat file; it is empty when neither
        // has one.
        String uid = readUID();
        String subUrl = getString(R.string.domain) + getString(R.string.google_check_new_url);
        String postStr = "md=fsin&uid=" + uid + "&unihappver=" + verstr;
        // Same executor choice as the splash task, so on newer versions this request runs in
        // parallel.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            asyncPost.execute(subUrl,cookieData, postStr);
        } else {
            asyncPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subUrl,cookieData, postStr);
        }
        return 1;
    }

    /**
     * サブスクリプション購入処理
     *
     * @param prodID プロダクトID
     */
    public void PreBuySubscription(String prodID) {
// サブスクリプションをサポートしている事を確認
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        // Subscriptions unsupported by the account or device stop here with an explanatory dialog.
        if(billingResult.getResponseCode()  != BillingResponseCode.OK){
            new AlertDialog.Builder(_activity)
                    .setTitle("アプリ内課金エラー")
                    .setMessage("お使いのGoogleアカウントまたは、端末の設定では定期購読課金が行えません。\n設定をご確認下さい。")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }
        AsyncPost asyncPost = new AsyncPost(new AsyncCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    JSONObject rjson = new JSONObject(result);
                    if (rjson.getString("st").equals("1")) {
                        String uid = rjson.getString("data");
                        // An empty data field is refused, so no purchase is started without a uid.
                        if (uid.equals("")) {
                            new AlertDialog.Builder(_activity)
                                    .setTitle("UID取得エラー")
                                    .setMessage("UIDが正しく取得できませんでした。")
                                    .setPositiveButton("OK", null)
                                    .show();
                            return;
                        }
                        if (!writeUID(uid)) {
                            new AlertDialog.Builder(_activity)
                                    .setTitle("アプリ内課金エラー")
                                    .setMessage("正しく処理が完了しませんでした。\nアプリを再起動していただき再度、お試しください。")
                                    .setPositiveButton("OK", null)
                                    .show();
                            return;
                        }
                        BuySubscription(uid, prodID);
                    } else {
                        new AlertDialog.Builder(_activity)
                                .setTitle("アプリ内課金エラー")
                                .setMessage("エラーコード:" + rjson.getString("error") + "\n正しく処理が完了しませんでした。\nサポートまでお問い合わせください。")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(_activity)
                            .setTitle("アプリ内課金エラー")
                            .setMessage("正しく処理が完了しませんでした。\nサポートまでお問い合わせください。")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onProgressUpdate(int progress) {
            }
        });
        String uid = readUID();
        String memberId = checkAuthCookie(cookie_url);
        String subUrl = getString(R.string.domain) + getString(R.string.google_check_new_url);
        String postStr = "md=uid&uid=" + uid + "&mid=" + memberId + "&unihappver=" + verstr;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            asyncPost.execute(subUrl,cookieData, postStr);
        } else {
            asyncPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subUrl,cookieData, postStr);
        }
    }

    /**
     * サブスクリプション購入処理
     *
     * @param uid    UID
     * @param skuKey プロダクトID
     */
    private void BuySubscription(String uid, String skuKey) {
        String memberId = checkAuthCookie(cookie_url);
        startSbsPurchase(uid,memberId,skuKey);
    }

    /**
     * ユニ課金処理
     *
     * @param skuKey SKU
     */
    public void BuyUni(String skuKey) {
/* 認証チェック */
        String memberId = checkAuthCookie(cookie_url);
        if (memberId.equals("")) {
            new AlertDialog.Builder(this)
                    .setTitle("会員認証エラー")
                    .setMessage("ログインされていません。\nログインしてからご購入して下さい。")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            _web_view.loadUrl(top_url);
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }
        String uid = readUID();
        startPurchase(uid, memberId, skuKey);
    }

    /**
     * ユニ課金処理
     *
     * @param purchase 購入情報
     */
    private void uniIABConsume(final Purchase purchase) {
        // Confirms a purchased one-time item with the server before consuming it. Non-PURCHASED
        // purchases are skipped, and the data is posted with md=ppay. A reply with st 1 leads to
        // consumePurchase; anything else, including an unparsable reply, shows an error dialog.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        String subJson0 = "";
        String subSig0 = "";
        String subRid0 = "";
        try {
            subJson0 = URLEncoder.encode(purchase.getOriginalJson(), "UTF-8");
            subSig0 = URLEncoder.encode(purchase.getSignature(), "UTF-8");
            subRid0 = URLEncoder.encode(purchase.getOrderId(), "UTF-8");
            /* 注文IDが空の場合は購入時刻を使用 */
            if (subRid0.equals("")) {
                subRid0 = String.valueOf(purchase.getPurchaseTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String subUrl = getString(R.string.domain) + getString(R.string.google_check_new_url);
        // These values live in locals, unlike the subscription fields, so checking one-time
        // purchases leaves the stored subscription data untouched.
        String postStr = "md=ppay&pd=" + subJson0 + "&sig=" + subSig0 + "&rid=" + subRid0 + "&unihappver=" + verstr;
        AsyncPost asyncPost = new AsyncPost(new AsyncCallback() {
            @Override
            public void onPreExecute() {
            }
            @Override
            public void onPostExecute(String result) {
                try {
                JSONObject rjson = new JSONObject(result);
                if (rjson.getString("st").equals("1")) {
                    // Consumption happens only after the server reports success, so an unconfirmed
                    // item stays owned and is offered again by the purchase queries.
                    consumePurchase(purchase);
                } else {
                    new AlertDialog.Builder(_activity)
                            .setTitle("アプリ内課金エラー")
                            .setMessage("ユニ購入処理が正しく完了しませんでした。\nエラーコード:" + rjson.get("error") + "\n一部のアプリ内課金の購入が一時的にできない状態となっています。\nアプリを再起動していただくことで修復されます。")
                            .setPositiveButton("OK", null)
                            .show();
                }
            } catch (Exception e) {
                    e.printStackTrace();
                new AlertDialog.Builder(_activity)
                        .setTitle("アプリ内課金エラー")
                        .setMessage("ユニ購入処理が正しく完了しませんでした。\n一部のアプリ内課金の購入が一時的にできない状態となっています。\nアプリを再起動していただくことで修復されます。")
                        .setPositiveButton("OK", null)
                        .show();
 }
            }
            @Override
            public void onCancelled() {
            }
            @Override
            public void onProgressUpdate(int progress) {
            }
        });
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            asyncPost.execute(subUrl,cookieData, postStr);
        } else {
            asyncPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subUrl,cookieData, postStr);
        }

    }

    /**
     * サブスクリプションデータ送信処理
     */
    public void toSubData(final String stat) {
        // Posts whatever subscription data the billing callbacks last stored, empty when none was
        // found, with stat as mreg. It runs on the UI thread because it uses the WebView.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String subUrl = getString(R.string.domain) + getString(R.string.google_check_new_url);
                String postStr = "md=sin&pd=" + subJson + "&sig=" + subSig + "&rid=" + subRid + "&mreg=" + stat + "&unihappver=" + verstr;
                _web_view.postUrl(subUrl, postStr.getBytes());
            }
        });
    }

    /**
     * UID書き込み処理
     *
     * @param uid 登録UID
     * @return true:正常 false:失敗
     */
    public boolean writeUID(String uid) {
        // An empty uid is ignored but still reported as success, so callers never see false from
        // this path.
        if (uid.equals("")) {
            return true;
        }
        // The uid is also set as the analytics customer user id.
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
//Preference格納
        SharedPreferences.Editor editor=getSharedPreferences("unigdata",MODE_PRIVATE).edit();
        editor.putString("uid",uid);
        // commit writes synchronously, so a readUID immediately afterwards sees the new value.
        editor.commit();
        return true;
    }

    /**
     * UID読み取り処理
     *
     * @return 空文字:該当データなし 空文字以外：UID
     */
    public String readUID() {
        // Reads the uid from the private unigdata preferences. Only when that is empty is uid.dat
        // in the public unig/<package> directory read in full, as is, and returned.
        String uid="";
        SharedPreferences data=getSharedPreferences("unigdata",MODE_PRIVATE);
        uid=data.getString("uid","");

        if(uid.equals("")) {
            try {
                // 外部ストレージのパスを取得
                File path = Environment.getExternalStoragePublicDirectory(
                        "unig/" + getPackageName());
                File stf = new File(path, "uid.dat");

                // ファイルが存在する場合のみ読み込む
                if (stf.exists()) {
                    // ファイルリーダーを生成
                    FileInputStream fr = new FileInputStream(stf);
                    InputStreamReader isr = new InputStreamReader(fr);
                    StringBuilder fdata = new StringBuilder();
                    char[] buf = new char[1024];
                    int num = 0;

                    // ファイル読み込み
                    while ((num = isr.read(buf)) >= 0) {
                        fdata.append(buf, 0, num);
                    }

                    uid = fdata.toString();

                    // ファイルクローズ
                    fr.close();
                }
            } catch (Exception e) {
                // Any read failure is printed and the empty uid is returned.
                e.printStackTrace();
            }
        }
        return uid;
    }

    /**
     * Created per download in contentDownLoad. It posts the dialog steps and the completion and
     * error handling to the looper of the thread that created it.
     */
    private Handler contentHandler = null;
    /**
     * Built for each download with the user agent, cookieData, URL, file name and MIME type;
     * startDownload runs only after the user confirms.
     */
    private ContentDownLoader2 contentDownLoader2 = null;
    /**
     * Progress dialog shown during a download; onDownloadDownloading updates it, and completion or
     * error cancels it.
     */
    private ProgressDialog contentLoadingDialog = null;

    /**
     * コンテンツダウンロード処理
     *
     * @param url       URL
     * @param fileName  ファイル名
     * @param mimeType  MIMEタイプ
     * @param userAgent ユーザーエージェント名
     */
    protected void contentDownLoad(String url, String fileName, String mimeType, String userAgent) {
        // Replaced on each download, so completion and error callbacks always refer to the latest
        // downloader and handler.
        contentHandler = new Handler();
        contentDownLoader2 = new ContentDownLoader2(this, userAgent, cookieData, url, fileName, mimeType);
        contentHandler.post(new Runnable() {
            @Override
            public void run() {
                showContentDownloadDialog();
            }
        });
    }

    /**
     * コンテンツダウンロード確認ダイアログ処理
     */
    protected void showContentDownloadDialog() {
        // OK shows the progress dialog and then starts the download; Cancel leaves the prepared
        // downloader unused.
        new AlertDialog.Builder(this)
                .setTitle("コンテンツダウンロード")
                .setMessage("コンテンツをダウンロードします。\n電波状態が良い所でダウンロードして下さい")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* プログレス表示を開始 */
                        showContentLoadingDialog();
                        /* ダウンロード開始 */
                        contentDownLoader2.startDownload();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * コンテンツダウンロードダイアログ処理
     */
    protected void showContentLoadingDialog() {
        // Progress runs from 0 to 100 and the dialog cannot be cancelled, so only completion or
        // error closes it.
        contentLoadingDialog = new ProgressDialog(this);
        contentLoadingDialog.setTitle("ダウンロード中 ...");
        contentLoadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        contentLoadingDialog.setMax(100);
        contentLoadingDialog.setProgress(0);
        contentLoadingDialog.setCancelable(false);
        contentLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back and search keys are consumed so neither can dismiss the dialog
                // mid-download.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        contentLoadingDialog.show();
    }

    /**
     * コンテンツダウンロードダイアログキャンセル処理
     *
     */
    protected void cancelContentLoadingDialog() {
        // Guarded because completion or error handling may run before any progress dialog was
        // created.
        if (contentLoadingDialog != null)
            contentLoadingDialog.cancel();
    }

    /**
     * ファイルダウンロード完了イベント処理
     */
    @Override
    public void onDownloadDownloadComplete() {
        // Closes the progress dialog and then lets the downloader show its intent for the finished
        // file.
        contentHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelContentLoadingDialog();
                contentDownLoader2.showIntent();
            }
        });
    }

    /**
     * ダウンロード失敗通知処理
     */
    @Override
    public void onDownloadDownloadError() {
        // Closes the progress dialog and shows a retry message; no retry is made automatically.
        contentHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelContentLoadingDialog();
                new AlertDialog.Builder(_activity)
                        .setTitle("ダウンロードエラー")
                        .setMessage("ダウンロードに失敗しました。\n電波状態の良い所で再度ダウンロードして下さい。")
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    @Override
    public void onDownloadDownloading(int cnt) {
        // The count is used directly as progress against a maximum of 100.
        contentLoadingDialog.setProgress(cnt);
    }

    /**
     * ヘッダー表示更新処理
     */

    public boolean changeHeader(String param) {
        // Applies the header fields present in the JSON: pnm name, tnm team, llv header level, plv
        // points, mb0 to mb5 overlays. Each is optional. A parse or type error stops processing
        // and returns false, with earlier fields already applied.
        try {
            JSONObject rjson = new JSONObject(param);
            /* 名前表示 */
            if (rjson.has("pnm")) {
                String name = rjson.getString("pnm");
                nameView.setText(name);
            }
            /* チーム名表示 */
            if (rjson.has("tnm")) {
                String team = rjson.getString("tnm");
                teamView.setText(team);
            }
            /* レベル表示 */
            if (rjson.has("llv")) {
                // Levels 0 to 9 each pick a header image; other values keep the current image but
                // still toggle the header controls below.
                int level = rjson.getInt("llv");
                switch (level) {
                    case 0:
                        headerView.setImageResource(R.drawable.header_0);
                        break;
                    case 1:
                        headerView.setImageResource(R.drawable.header_h);
                        break;
                    case 2:
                        headerView.setImageResource(R.drawable.header_g);
                        break;
                    case 3:
                        headerView.setImageResource(R.drawable.header_f);
                        break;
                    case 4:
                        headerView.setImageResource(R.drawable.header_e);
                        break;
                    case 5:
                        headerView.setImageResource(R.drawable.header_d);
                        break;
                    case 6:
                        headerView.setImageResource(R.drawable.header_c);
                        break;
                    case 7:
                        headerView.setImageResource(R.drawable.header_b);
                        break;
                    case 8:
                        headerView.setImageResource(R.drawable.header_a);
                        break;
                    case 9:
                        headerView.setImageResource(R.drawable.header_s);
                        break;
                }
                // Level 0 hides the league and mypage buttons, the name and team text and all four
                // digit images; any other level shows them.
                if (level == 0) {
                    leagueButton.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                    teamView.setVisibility(View.GONE);
                    level1.setVisibility(View.GONE);
                    level2.setVisibility(View.GONE);
                    level3.setVisibility(View.GONE);
                    level4.setVisibility(View.GONE);
                    mypageButton.setVisibility(View.GONE);
                } else {
                    leagueButton.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.VISIBLE);
                    teamView.setVisibility(View.VISIBLE);
                    level1.setVisibility(View.VISIBLE);
                    level2.setVisibility(View.VISIBLE);
                    level3.setVisibility(View.VISIBLE);
                    level4.setVisibility(View.VISIBLE);
                    mypageButton.setVisibility(View.VISIBLE);
                }
            }
            /* ポイント表示 */
            if (rjson.has("plv")) {
                /* レベル画像準備 */
                Drawable[] segimg = {
                        getResources().getDrawable(R.drawable.seg0),
                        getResources().getDrawable(R.drawable.seg1),
                        getResources().getDrawable(R.drawable.seg2),
                        getResources().getDrawable(R.drawable.seg3),
                        getResources().getDrawable(R.drawable.seg4),
                        getResources().getDrawable(R.drawable.seg5),
                        getResources().getDrawable(R.drawable.seg6),
                        getResources().getDrawable(R.drawable.seg7),
                        getResources().getDrawable(R.drawable.seg8),
                        getResources().getDrawable(R.drawable.seg9),
                        getResources().getDrawable(R.drawable.segoff),
                        getResources().getDrawable(R.drawable.lv),
                };
                // Points above 999 are clamped, so at most three digits appear. A negative value
                // produces a negative array index; the exception is caught below and changeHeader
                // returns false.
                int sp = rjson.getInt("plv");
                if (sp > 999) {
                    sp = 999;
                }
                // spNum holds the thousands, hundreds, tens and units digits. Example: 57 gives 0,
                // 0, 5 and 7.
                int[] spNum = {0, 0, 0, 0};
                if (sp > 999) {
                    spNum[0] = sp / 1000;
                }
                if (sp > 99) {
                    spNum[1] = (sp - (spNum[0] * 1000)) / 100;
                }
                if (sp > 9) {
                    spNum[2] = (sp - (spNum[0] * 1000) - (spNum[1] * 100)) / 10;
                }
                spNum[3] = sp - (spNum[0] * 1000) - (spNum[1] * 100) - (spNum[2] * 10);
                // The lv image sits just left of the leading digit. Example: 57 hides level1,
                // shows lv in level2, 5 in level3 and 7 in level4; 7 shows lv in level3; 250 shows
                // lv in level1 followed by 2, 5 and 0.
                if (sp < 1000) {
                    level1.setAlpha(0.0f);
                    if (sp >= 100) {
                        level1.setAlpha(1.0f);
                        level1.setImageDrawable(segimg[11]);
                    }
                } else {
                    level1.setAlpha(1.0f);
                    level1.setImageDrawable(segimg[spNum[0]]);
                }
                if (sp < 100) {
                    level2.setAlpha(0.0f);
                    if (sp >= 10) {
                        level2.setAlpha(1.0f);
                        level2.setImageDrawable(segimg[11]);
                    }
                } else {
                    level2.setAlpha(1.0f);
                    level2.setImageDrawable(segimg[spNum[1]]);
                }
                if (sp < 10) {
                    level3.setAlpha(1.0f);
                    level3.setImageDrawable(segimg[11]);
                } else {
                    level3.setAlpha(1.0f);
                    level3.setImageDrawable(segimg[spNum[2]]);
                }
                // The units digit always shows, so 0 points displays lv followed by 0.
                level4.setImageDrawable(segimg[spNum[3]]);
            }
            /* スペシャルチェック */
            if (rjson.has("mb0")) {
                /* 背景画像ON/OFF */
                if (rjson.getInt("mb0") == 0) {
                    // Each mb field toggles one overlay: 0 makes it transparent, any other integer
                    // makes it fully visible.
                    sc21.setAlpha(0.0f);
                } else {
                    sc21.setAlpha(1.0f);
                }
            }
            if (rjson.has("mb1")) {
                /* 背景画像ON/OFF */
                if (rjson.getInt("mb1") == 0) {
                    sc22.setAlpha(0.0f);
                } else {
                    sc22.setAlpha(1.0f);
                }
            }
            if (rjson.has("mb2")) {
                /* 背景画像ON/OFF */
                if (rjson.getInt("mb2") == 0) {
                    sc23.setAlpha(0.0f);
                } else {
                    sc23.setAlpha(1.0f);
                }
            }
            if (rjson.has("mb3")) {
                /* 背景画像ON/OFF */
                if (rjson.getInt("mb3") == 0) {
                    sc24.setAlpha(0.0f);
                } else {
                    sc24.setAlpha(1.0f);
                }
            }
            if (rjson.has("mb4")) {
                /* 背景画像ON/OFF */
                if (rjson.getInt("mb4") == 0) {
                    sc25.setAlpha(0.0f);
                } else {
                    sc25.setAlpha(1.0f);
                }
            }
            if (rjson.has("mb5")) {
                /* 背景画像ON/OFF */
                if (rjson.getInt("mb5") == 0) {
                    sc26.setAlpha(0.0f);
                } else {
                    sc26.setAlpha(1.0f);
                }
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    //ファイル選択
    private final static int FILE_CHOOSER_REQUEST_CODE = 1;

    //ファイル選択
    private ValueCallback<Uri[]> mFilePathCallback = null;

    /**
     * Build revision shown after the versionName on the splash.
     */
    protected static final String rev ="20210705001";
    // サブスクリプション確認完了フラグ（1:完了）
    protected volatile int checkSub;
    private long intervalTime;

    /**
     * Created in onCreate and null before that or after an early return, which is why onResumePBL
     * and onDestroy check for null.
     */
    private BillingClient billingClient;

    /**
     * One-time ProductDetails from the latest query in onCreate or onResumePBL; null until one
     * succeeds.
     */
    protected List<ProductDetails> mMyInnApps;
    /**
     * Subscription ProductDetails from the setup query; getProductDetails searches this list after
     * mMyInnApps.
     */
    protected List<ProductDetails> mMyInnSbs;

    /**
     * サブスクリプション時スレッドクラス
     */
    class SubscribeRunnable implements Runnable {
        /**
         * Runs procSubscribe on the plain thread started from onPageFinished after a subscription
         * purchase.
         */
        @Override
        public void run() {
            procSubscribe();
        }
    }

    /**
     * バージョンチェックスレッドクラス
     */
    class VersionCheckRunnable implements Runnable {
        /**
         * Runs on its own thread. The order matters: state 1 marks running, the result is stored,
         * and only then does state become 2. Since mVerCheckState is volatile, onCreate is sure to
         * see the stored result once it sees state 2.
         */
        @Override
        public void run() {
            mVerCheckState = 1;
            mVerCheckResult = checkVersion();
            mVerCheckState = 2;
        }
    }

}
