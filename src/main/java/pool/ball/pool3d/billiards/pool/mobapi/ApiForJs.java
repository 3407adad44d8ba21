/*
 * Static bridge between the Unity game and Android services: ads, the banner, sharing, the
 * clipboard, vibration, analytics level events and app exit. init must run first with the
 * activity. It stores the activity in mMainInstance, which nearly every other call reads, and when
 * adsOpen is set it initializes, lays out and preloads the ad wrappers. Ad, banner, clipboard and
 * exit requests only post a message code to mHandler, whose handleMessage does the work, and most
 * of its cases skip the work once mMainInstance is null. Ad results go back to Unity through
 * UnitySendMessage to the "AndroidMobSDK" object, and onFinish ends the activity, clears
 * mMainInstance and kills the process half a second later.
 */
package pool.ball.pool3d.billiards.pool.mobapi;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;
import com.bratelio.sdk.BrateLio;
import com.bratelio.sdk.VideoAd;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pool.ball.pool3d.billiards.pool.AppActivity;

public class ApiForJs {

    public static String TAG = "ads";
    public static AppActivity mMainInstance;
    /**
     * Read by the ad unit ID initializers below while the class loads, so only its value in source
     * matters; changing it at runtime does not switch IDs that are already chosen.
     */
    public static boolean debug = false;
    /**
     * Gates the ad setup in init and the ad-showing and gift entry points; the banner and
     * lifecycle calls do not read it.
     */
    public static boolean adsOpen = true;
    /**
     * Compared in showButtonIntAd against the clock in milliseconds modulo 100, so values 0 to 99
     * that fall below 30 pass.
     */
    private static final int AdShowPercent = 30;// 弹出广告出的概率 30%

    /*===========================广告===========================*/
    public static String mobAdsId = "YOUR_ADMOB_APP_ID";// google广告Id 不测试和上线都一样
    //公共
    public static String loadingInterstitialAdId = debug ? "ca-app-pub-3940256099942544/1033173712" : "YOUR_LOADING_INTERSTITIAL_AD_UNIT_ID"; //loading过场广告ID
    public static String exitInterstitialAdId = debug ? "ca-app-pub-3940256099942544/1033173712" : "YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID";//退出APP广告ID
    public static String buttonInterstitialAdId = debug ? "ca-app-pub-3940256099942544/1033173712" : "YOUR_BUTTON_INTERSTITIAL_AD_UNIT_ID";//点击按钮后弹出的广告id
    public static String gameoverInterstitialAdId = debug ? "ca-app-pub-3940256099942544/1033173712" : "YOUR_GAMEOVER_INTERSTITIAL_AD_UNIT_ID";//关卡结束后弹出的广告id
    public static String rewardAdId = debug ? "ca-app-pub-3940256099942544/5224354917" : "YOUR_REWARD_AD_UNIT_ID";//视频id
    public static String bannerAdId = debug ? "ca-app-pub-3940256099942544/6300978111" : "YOUR_BANNER_AD_UNIT_ID";//banner

    /**
     * Built at class load from the IDs above, each as an inner instance of the one AdManager; the
     * boolean passed to the two IntersAd wrappers is the only setting besides the ID that tells
     * them apart.
     */
    private static AdManager.LoadingAd loadingInterstitialAd = AdManager.getInstance().new LoadingAd(loadingInterstitialAdId);
    private static AdManager.ExitAd exitInterstitialAd = AdManager.getInstance().new ExitAd(exitInterstitialAdId);
    private static AdManager.IntersAd buttonInterstitialAd = AdManager.getInstance().new IntersAd(buttonInterstitialAdId, false);
    private static AdManager.IntersAd gameoverInterstitialAd = AdManager.getInstance().new IntersAd(gameoverInterstitialAdId, true);
    private static AdManager.RewardAd rewardAd = AdManager.getInstance().new RewardAd(rewardAdId);
    private static AdManager.BannerAd bannerAd = AdManager.getInstance().new BannerAd(bannerAdId);

    // 礼品小广告
    private static VideoAd videoGiftAd = null;

    /*===========================消息===========================*/
    private static final int MSG_ClipboardMessage = 0;
    /**
     * Message codes dispatched in mHandler.handleMessage; each public entry point posts one, so
     * every value must stay distinct.
     */
    private static final int MSG_InterstitialButtonAll = 1;
    private static final int MSG_Exit = 2;
    private static final int MSG_ShowBanner = 4;
    private static final int MSG_HideBanner = 5;
    private static final int MSG_DoExitGame = 7;
    private static final int MSG_InterstitialLoading = 8;
    private static final int MSG_InterstitialGameOverAll = 9;
    private static final int MSG_InterstitialExit = 10;
    private static final int MSG_preloadAd = 11;
    private static final int MSG_RewardVideoAd = 12;

    /*======================封装的广告管理=====================*/
    private static void preloadAd() {
        // Covers the button, exit and game-over interstitials, the rewarded video and the banner;
        // the loading interstitial is fetched separately in prepare.
        buttonInterstitialAd.preload();
        exitInterstitialAd.preload();
        gameoverInterstitialAd.preload();

        rewardAd.preload();

        bannerAd.preload();
    }

    private static void initAd() {

        // Needs mMainInstance already set, since the SDK, the gift ad and every wrapper here take
        // the activity; the banner and the loading ad are set up in prepare instead.
        MobileAds.initialize(mMainInstance, mobAdsId);

        //初始化广告
        videoGiftAd = new VideoAd(mMainInstance);

        buttonInterstitialAd.init(mMainInstance);

        exitInterstitialAd.init(mMainInstance);

        gameoverInterstitialAd.init(mMainInstance);

        rewardAd.init(mMainInstance);
    }

    private static void prepare() {

        // Starts the loading interstitial and, when it finishes, tells Unity through
        // A2U_OnLoadingIntAdFinished.
        loadingInterstitialAd.getLoadingInterstitial(mMainInstance, new AdManager.LoadingListener() {
            @Override
            public void onFinish() {
                Log.i(TAG, "loading ad finish");
                UnityPlayer.UnitySendMessage("AndroidMobSDK", "A2U_OnLoadingIntAdFinished", "");
            }
        });

        // The banner sits in its own bottom-centered FrameLayout added over the activity content.
        FrameLayout layoutFL = new FrameLayout(mMainInstance);

        FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flparams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mMainInstance.addContentView(layoutFL, flparams);

        layoutFL.addView(bannerAd.getBannerView(mMainInstance));

        // Posted through mHandler, so the banner stays hidden until a later showBanner message is
        // handled.
        hideBanner();
    }

    /*============================接口============================*/
    public static void init(AppActivity activity) {
        // Stored first because the analytics agent, the permission check and all of the ad setup
        // below read it.
        mMainInstance = activity;
        UMGameAgent.init(mMainInstance);

        // checkSelfPermission and requestPermissions exist only from API 23, hence the version
        // gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }

        // Order matters: initAd starts the SDK and the wrappers, prepare adds the banner view and
        // starts the loading ad, and preloadAd then fetches the rest.
        if (adsOpen) {
            initAd();
            prepare();
            preloadAd();
        }

        Log.i(TAG, "onCreate end ");
    }

    public static void resume() {
        // Only the rewarded ad and the analytics agent receive lifecycle events; the other ad
        // wrappers get none.
        if (rewardAd != null) {
            rewardAd.onResume(mMainInstance);
        }
        UMGameAgent.onResume(mMainInstance);
    }

    public static void pause() {
        if (rewardAd != null) {
            rewardAd.onPause(mMainInstance);
        }
        UMGameAgent.onPause(mMainInstance);
    }

    /**
     * Unlike pause and resume, this does not notify the analytics agent.
     */
    public static void destroy() {

        if (rewardAd != null) {
            rewardAd.onDestroy(mMainInstance);
        }
    }

    //显示/隐藏banner
    public static void showBanner() {
        Log.i(TAG, "showBanner");
        // Posted rather than called directly, so the banner view is touched only on the handler's
        // looper and callers may be on any thread.
        mHandler.sendEmptyMessage(MSG_ShowBanner);

    }

    public static void hideBanner() {
        Log.i(TAG, "hideBanner");
        mHandler.sendEmptyMessage(MSG_HideBanner);
    }

    //显视频
    public static void showVideo() {
        Log.i(TAG, "showVideo");
        if (adsOpen) {
            // The reward result comes back later as A2U_OnVideoClose, not as a return value.
            mHandler.sendEmptyMessage(MSG_RewardVideoAd);
        }
    }

    //是否有可播放的视频广告
    public static boolean hasVideo() {
        // Answers at once, unlike the show calls: false whenever ads are off, otherwise whatever
        // the rewarded wrapper reports as loaded.
        boolean flag = false;
        if (adsOpen && rewardAd != null) {
            flag = rewardAd.isLoaded();
        }

        Log.i(TAG, "hasVideo result = " + flag);
        return flag;
    }

    public static void showLoadingIntAd() {
        Log.i(TAG, "showLoadingIntAd");
        if (adsOpen) {
            mHandler.sendEmptyMessage(MSG_InterstitialLoading);
        }
    }

    public static void showButtonIntAd() {
        Log.i(TAG, "showButtonIntAd");
        if (adsOpen) {
            long now = System.currentTimeMillis();
            // The last two decimal digits of the clock serve as the random value: at 1700000000029
            // ms ranValue is 29 and the ad is posted, while at 1700000000030 ms it is 30 and
            // nothing happens.
            int ranValue = (int) (now % 100);
            if (ranValue < AdShowPercent) {
                mHandler.sendEmptyMessage(MSG_InterstitialButtonAll);
            }
        }
    }

    public static void showGameOverIntAd() {
        Log.i(TAG, "showGameOverIntAd");
        if (adsOpen) {
            mHandler.sendEmptyMessage(MSG_InterstitialGameOverAll);
        }
    }

    public static void showExitIntAd() {
        Log.i(TAG, "showExitIntAd");
        if (adsOpen) {
            // See MSG_InterstitialExit for how closing the ad, or failing to show it, leads to
            // exit.
            mHandler.sendEmptyMessage(MSG_InterstitialExit);
        }
    }

    public static int getDpi(Context con) {
        int dpi = 0;
        // Returns the display's full real height in pixels, read by invoking
        // Display.getRealMetrics through reflection; it returns 0 if the lookup or the call
        // throws.
        WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    public static void createVideoGiftAd(int type, final int referWidth, final int referHeight,
                                         final int x, final int y, final int size) {
        if (adsOpen) {
            // Only type 0 is handled; any other type, or a call before initAd has created the gift
            // ad, does nothing.
            if (videoGiftAd == null || type != 0) {
                return;
            }
            Log.i(TAG, "createVideoGiftAd");
            // The gift button gets its own full-screen layer, added over the activity content.
            RelativeLayout layout = new RelativeLayout(mMainInstance);

            // Add the layout to your activity
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mMainInstance.addContentView(layout, layoutParams);

            // 获取DisplayMetrics对象 获取对应安卓机的宽和高
            DisplayMetrics metric = new DisplayMetrics();
            mMainInstance.getWindowManager().getDefaultDisplay().getMetrics(metric);

            // 图标放左上角
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // 礼品键
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // Maps design coordinates from the reference resolution to the real screen,
            // multiplying before dividing to keep integer precision. With referWidth 1280 on a
            // 1920-pixel-wide screen, x 100 gives a left margin of 150. referWidth and referHeight
            // must be nonzero.
            params.leftMargin = ((x * metric.widthPixels) / referWidth);
            params.topMargin = ((y * metric.heightPixels) / referHeight);

            // Each axis scales on its own, so size 100 with a 1280x720 reference on a 1920x1200
            // screen gives 150 by 166.
            videoGiftAd.setSize(((size * metric.widthPixels) / referWidth),
                    ((size * metric.heightPixels) / referHeight));

            videoGiftAd.appendTo(layout, params);
        }
    }

    public static void showVideoGiftAd(int type) {
        Log.i(TAG, "showVideoGiftAd 1");
        if (adsOpen) {
            if (videoGiftAd == null) {
                return;
            }
            // Only type 0 is handled, as in createVideoGiftAd and hideVideoGiftAd.
            if (type == 0) {
                Log.i(TAG, "showVideoGiftAd 2");
                videoGiftAd.show();
            }
        }
    }

    public static void hideVideoGiftAd(int type) {
        Log.i(TAG, "hideVideoGiftAd");
        if (adsOpen) {
            if (videoGiftAd == null || type != 0) {
                return;
            }
            videoGiftAd.hide();
        }
    }

    //复制，分享
    public static void shareToFriends(String subject, String text, String url) {
        Log.i(TAG, "分享" + subject + " : " + text + " : " + url);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain"); // 纯文本
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The URL comes first, then a newline and the message text.
        String content = url + " \n" + text;
        i.putExtra(Intent.EXTRA_TEXT, content);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser is titled with the activity's title.
        mMainInstance.startActivity(Intent.createChooser(i, mMainInstance.getTitle()));
    }

    public static void copyToClipboard(String text) {
        Log.i(TAG, "copyToClipboard " + text);
        // The text travels as the message object and is cast back to String in handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ClipboardMessage, text));
    }

    public static void doExitGame() {
        Log.i(TAG, "doExitGame");
        mHandler.sendEmptyMessage(MSG_DoExitGame);
    }

    public static void preloadAllAd() {
        Log.i(TAG, "preloadAllAd");
        mHandler.sendEmptyMessage(MSG_preloadAd);
    }

    /**
     * Runs directly on the calling thread, and time is the vibration length in milliseconds.
     */
    public static void vibrate(int time) {
        Vibrator vibrator = (Vibrator) mMainInstance
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public static void pressBackInHome() {
        Log.i(TAG, "主界面按返回键");
        // Pressing back on the main screen leads to the quit-rating dialog, which ends the app
        // when it is hidden or closed.
        mHandler.sendEmptyMessage(MSG_Exit);
    }

    /**
     * 检查权限和申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void checkAndRequestPermission() {
        // Collects only the permissions not yet granted, so the system prompt lists just those;
        // nothing is requested when all three are granted.
        List<String> lackedPermission = new ArrayList<>();
        if (!(mMainInstance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(mMainInstance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(mMainInstance.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (lackedPermission.size() != 0) {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that the activity's permission-result callback receives.
            mMainInstance.requestPermissions(requestPermissions, 1024);
        }
    }

    public static String getUid() {
        try {
            // An exception yields an empty string instead of reaching the caller.
            return BrateLio.getUUID(mMainInstance);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCounty() {
        try {
            // Uses the same fallback as getUid: an exception becomes an empty string.
            return RateDialog.getCountry(mMainInstance);
        } catch (Exception e) {
            return "";
        }
    }

    public static void startLevel(String level) {
        Log.d(TAG, "startLevel" + level);
        // The level start, finish and fail calls only log and forward the level name to the
        // analytics agent.
        UMGameAgent.startLevel(level);

    }

    public static void finishLevel(String level) {
        Log.d(TAG, "finishLevel" + level);
        UMGameAgent.finishLevel(level);
    }

    public static void failLevel(String level) {
        Log.d(TAG, "failLevel" + level);
        UMGameAgent.failLevel(level);
    }

    /*===========================use MSG===========================*/
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ClipboardMessage:
                    // obj is the String posted by copyToClipboard.
                    String clipboardString = (String) msg.obj;
                    {
                        // 得到剪贴板管理器
                        ClipboardManager cmb = (ClipboardManager) mMainInstance
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData cData = ClipData.newPlainText("text",
                                clipboardString);
                        cmb.setPrimaryClip(cData);
                    }
                    break;
                case MSG_DoExitGame:
                    // The null checks turn any message that arrives after onFinish has cleared
                    // mMainInstance into a no-op, so a second exit request does nothing.
                    if (mMainInstance != null) {
                        onFinish();
                    }
                    break;
                case MSG_ShowBanner:
                    Log.i(TAG, "显示banner");
                    if (mMainInstance != null) {
                        bannerAd.show();
                    }
                    break;
                case MSG_HideBanner:
                    if (mMainInstance != null) {
                        bannerAd.hide();
                    }
                    break;
                case MSG_InterstitialButtonAll:
                {
                    if (mMainInstance != null) {
                        // 插屏
                        preloadAd();
                        // Every button trigger refreshes all preloadable ads first, then shows the
                        // button interstitial with no listener.
                        buttonInterstitialAd.show(mMainInstance, null);
                    }
                }
                break;
                case MSG_Exit:
                {
                    if (mMainInstance != null) {
                        // The banner is hidden before the dialog; hiding or closing the dialog
                        // ends the app, while a click leaves it running.
                        hideBanner();
                        RateDialog.showQuitRate(mMainInstance, new RateDialog.RateDialogListener() {
                            @Override
                            public void onDialogHide() {
                                onFinish();
                            }

                            @Override
                            public void onDialogClose() {
                                onFinish();
                            }

                            @Override
                            public void onDialogClick() {

                            }
                        });
                    }
                }

                break;
                case MSG_InterstitialLoading:

                    if (mMainInstance != null) {
                        // Once the loading interstitial finishes, the other ads are preloaded;
                        // closing it or failing to show it triggers nothing.
                        loadingInterstitialAd.showLoadingInterstitial(new AdManager.InterstitialAdListener() {
                            @Override
                            public void onAdClosed() {
                            }

                            @Override
                            public void onAdNotShowed() {
                            }

                            @Override
                            public void onAdFinish() {
                                if (mMainInstance != null) {
                                    preloadAd();
                                }
                            }
                        });
                    }
                    break;
                case MSG_InterstitialGameOverAll:
                    if (mMainInstance != null) {
                        gameoverInterstitialAd.show(mMainInstance, new AdManager.InterstitialAdListener() {
                            @Override
                            public void onAdClosed() {
                            }

                            @Override
                            public void onAdNotShowed() {
                            }

                            @Override
                            public void onAdFinish() {
                                // Chains a second ad: after the game-over interstitial finishes,
                                // the button interstitial is shown with no listener.
                                buttonInterstitialAd.show(mMainInstance, null);
                            }
                        });
                    }
                    break;
                case MSG_InterstitialExit:
                    if (mMainInstance != null) {
                        exitInterstitialAd.show(mMainInstance, new AdManager.InterstitialAdListener() {


                            @Override
                            public void onAdClosed() {

                                // Closing the exit ad hands control back to Unity through
                                // A2U_DoExitGame instead of ending here; if the ad cannot be
                                // shown, the app ends at once.
                                UnityPlayer.UnitySendMessage("AndroidMobSDK", "A2U_DoExitGame", "");
                            }

                            @Override
                            public void onAdNotShowed() {
                                onFinish();
                            }

                            @Override
                            public void onAdFinish() {
                            }
                        });
                    }
                    break;

                case MSG_preloadAd:
                    if (mMainInstance != null) {
                        preloadAd();
                        gameoverInterstitialAd.preload();
                    }
                    break;
                case MSG_RewardVideoAd:
                    if (mMainInstance != null) {
                        rewardAd.show(mMainInstance, new AdManager.RewardAdListener() {
                            @Override
                            public void onRewarded(int status) {
                                Log.i(TAG, "onRewarded: " + status);
                                // The status from the rewarded wrapper is sent to Unity as text.
                                UnityPlayer.UnitySendMessage("AndroidMobSDK", "A2U_OnVideoClose", String.valueOf(status));
                                Log.i(TAG, "  UnityPlayer.UnitySendMessage: AndroidMobSDK  A2U_OnVideoClose" + String.valueOf(status));
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private static void onFinish() {
        // Finishes the activity, then clears mMainInstance so that pending handler messages are
        // ignored, and 500 ms later kills the process and exits the VM. It must run on a thread
        // with a Looper, because it creates a new Handler.
        mMainInstance.finish();
        mMainInstance = null;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

        }, 500);
    }
}
