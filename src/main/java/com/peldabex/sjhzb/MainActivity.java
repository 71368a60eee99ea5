/*
 * Hosts an Egret native game runtime in one Activity and connects it to the JuHe channel SDK.
 * onCreate configures the runtime, registers the JS-callable interfaces before the runtime is
 * initialized, and starts SDK init. Only when init succeeds does runnableUi load the remote index
 * page and lay a background image and status text over it. From then on the game's JS drives the
 * flow through named interfaces. checkUpdata compares a remote version.json with a local one,
 * downloads and unzips res.zip into the preload directory when they differ, and then signals
 * startGame. Other interfaces trigger login, payment and role reports to the SDK. Lifecycle
 * callbacks are relayed to the SDK, and pause/resume also go to the runtime.
 */
package com.peldabex.sjhzb;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sjjh.callback.OnAppExitCallBack;
import com.sjjh.callback.OnGetServerIdCallBack;
import com.sjjh.callback.OnInitCallBack;
import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.callback.OnPayCallBack;
import com.sjjh.juhesdk.JuHeSdk;
import com.sjjh.utils.JuHeConstants;
import com.sjjh.utils.JuHeGameData;
import com.sjjh.utils.JuHePayInfo;
import com.sjjh.utils.JuHeUserInfo;
import com.sjjh.utils.JuHeXmlTools;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    /**
     * Set to this in onCreate; copyText posts its clipboard work through it, so it is null until
     * onCreate has run.
     */
    private MainActivity instance;

    /**
     * The Egret runtime, created first in onCreate; every bridge call in either direction goes
     * through it, and onPause/onResume pause and resume it.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * image comes from loadBg, image1 from loadBg1 and txt from loadBg; hideLoadBg dereferences
     * all three, so it relies on both loaders having run.
     */
    private ImageView image;
    private ImageView image1;
    private TextView txt;
    private WebView webview;

    private String loginToken="";
    private String loginUid="";
    /**
     * Set only by the SDK init success callback; initSdkView reads it before logging in.
     */
    private boolean isInitSdk=false;
    /**
     * Status text for txt: loadBg sets the first message, setContentString shows it again, and
     * unzip overwrites it for each extracted entry.
     */
    private String content=null;
    /**
     * Created in onCreate on the main thread, so runnables posted to it (runnableUi, the delayed
     * restart) run on the UI thread.
     */
    private Handler handler=null;
    /**
     * Base URL for the game page and for android_update/version.json and res.zip; the gameUrl
     * initializer reads this field, which works because this field is declared earlier.
     */
    private String gameUrlPort="https://game.example/app121";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAndroid = new EgretNativeAndroid(this);

        // If GL ES 2.0 is missing, onCreate returns here, so the SDK is never initialized and no
        // content view is set.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // 是否显示FPS，测试完记得关闭（改为false）。
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        //是否禁用原生渲染
        nativeAndroid.config.disableNativeRender = false;
        //是否清理缓存
        nativeAndroid.config.clearCache = false;
        //加载超时时间
        nativeAndroid.config.loadingTimeout = 0;

        /**
         * 设置沉浸式全屏，并适配刘海屏
         */
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        /**
         * 设置预加载资源路径为files目录
         */
        nativeAndroid.config.preloadPath = this.getFilesDir().getAbsolutePath() + "/";

        //设置全局instance
        if(instance == null){
            instance = MainActivity.this;
        }
        //注入JS监听
        setExternalInterfaces();
        //启动Bugly，JS异常经@onJSError上报
        CrashReport.initCrashReport(getApplicationContext());
        // Keeps the screen on for as long as this window is shown.
        keepScreenLongLight(this);
        // Must be created before doJuHeInit, because onInitSuccess posts runnableUi through it.
        handler=new Handler();
        // Uses reflection to mark the ActivityThread hidden-API warning as already shown; see
        // closeAndroidPDialog.
        closeAndroidPDialog();
        // Hands the activity to the SDK before its server-id query and init call.
        JuHeSdk.getInstance().onCreate(this);
        JuHeSdk.getInstance().doGetJuHeServerId(new OnGetServerIdCallBack() {

            @Override
            public void onGetServerIdSuccess(String serverId, String channelId) {
                Log.e("kxd", "serverId = " + serverId + ", channelId = " + channelId);
            }
        });
        // Init is asynchronous. The runtime page is loaded only from onInitSuccess through
        // runnableUi, so on init failure the game never loads and only the loadBg1 background
        // stays on screen.
        JuHeSdk.getInstance().doJuHeInit(this,new OnInitCallBack() {
            @SuppressLint("LongLogTag")
            @Override
            public void onInitSuccess(JSONObject info) {
                Log.d("kxd----------------------------", "Demo init result = " + info.toString());
                isInitSdk=true;
                // Posting through handler runs setContentView on the UI thread, whatever thread
                // the SDK calls back on.
                handler.post(runnableUi);
            }

            @Override
            public void onInitFailed(String errorCode, String errorMsg, String errorExt) {
                Log.d("kxd", "Demo init failed, errorCode= " + errorCode + ", errorMsg = " + errorMsg + ", errorExt = " + errorExt);
            }
        });
        // Covers the screen with the login background while SDK init is pending.
        loadBg1();

    }


    public static void keepScreenLongLight(Activity activity){
        //保持屏幕常亮
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Loads index_39.html with a random v query, e.g. ?v=0.7312…, so each request URL differs.
     * Then it swaps in the runtime's root layout. loadBg must come after setContentView, because
     * addContentView stacks its views on top of the layout set there.
     */
    Runnable runnableUi=new  Runnable(){
        @Override
        public void run() {
            //更新界面
            if (!nativeAndroid.initialize(gameUrlPort+"/index_39.html?v="+Math.random())){
                Toast.makeText(MainActivity.this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            } else {
                setContentView(nativeAndroid.getRootFrameLayout());
                loadBg();
            }
        }
    };
    private void initSdkView() {
        Log.d("kxd","isInitSdk "+isInitSdk);
        // Login starts only once isInitSdk is true; sdkLogin itself has no such guard.
        if(isInitSdk){
            sdkLogin();
        }
       
    }
    /**
     * Reads package id, app id and secret from juhe_config.xml and passes them to the SDK before
     * logging in. On success the game receives one comma-joined string through setLoginToken. An
     * SDK logout is forwarded as phoneLogout with an empty message.
     */
    private void sdkLogin() {
        String packageid = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "juhe_config.xml", "JuHe_Package_Id");
        String appid = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "juhe_config.xml", "JuHe_AppId");
        String appsecret = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "juhe_config.xml", "JuHe_AppSecret");
        // 设置新包号,appid,参数
        JuHeSdk.getInstance().doJuHeSetNewParams(packageid,appid,appsecret);
        Log.d("kxd", "Demo login result , packageid = " + packageid);
        Log.d("kxd", "Demo login result , appid = " + appid);
        Log.d("kxd", "Demo login result , appsecret = ***");
        JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {
            @Override
            public void onLoginSuccess(JuHeUserInfo userInfo) {
                Log.d("kxd", "Demo login result , getJuhe_token = ***");
                Log.d("kxd", "Demo login result , getJuhe_userid = " + userInfo.getJuhe_userid());
                String packageid = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "juhe_config.xml", "JuHe_Package_Id");
                // Field order is juhe user id, token, channel user id, package id; the JS side has
                // to split on commas in that order.
                nativeAndroid.callExternalInterface("setLoginToken",userInfo.getJuhe_userid()+","+userInfo.getJuhe_token()+","+userInfo.getChannel_userid()+","+packageid);
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg, String errorExt) {
                Log.d("kxd", "onLoginFailed, errorCode = " + errorCode + ", errorMsg = " + errorMsg);
            }

            @Override
            public void onLogoutSuccess(String msg) {
                nativeAndroid.callExternalInterface("phoneLogout","");
            }
        });
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //****SDK接口定义****
        JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        JuHeSdk.getInstance().onBackPressed(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JuHeSdk.getInstance().onDestroy(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JuHeSdk.getInstance().onNewIntent(intent);
    }
    
    /**
     * The runtime is paused together with the SDK; onResume resumes both in the same order.
     */
    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        JuHeSdk.getInstance().onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        JuHeSdk.getInstance().onResume(this);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        JuHeSdk.getInstance().onRestart(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        JuHeSdk.getInstance().onStart(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        JuHeSdk.getInstance().onStop(this);
    }
    
    @SuppressLint("NewApi")
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The back key is not passed to the superclass and the method returns false for it. Instead
     * the SDK's exit flow is started. GameExit shows a confirm dialog here, while ChannelSDKExit
     * only logs. All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bl = false;
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            Log.d("kxd","KEYCODE_BACK");
            JuHeSdk.getInstance().doJuHeAppExit(new OnAppExitCallBack() {
                @Override
                public void GameExit() {
                    Log.d("kxd","GameExit");
                    //游戏退出窗口；
                    AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("退出游戏");
                    builder.setMessage("确认现在退出游戏吗？");
                    // The positive button does nothing beyond closing the dialog; exiting is on
                    // the negative button.
                    builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {                
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Besides finishing the activity, the whole process is ended, so the
                            // runtime and SDK do not outlive the dialog choice.
                            finish();
                            //结束当前进程
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });
                    builder.setCancelable(true);
                    builder.show();
                }
                
                @Override
                public void ChannelSDKExit() {
                    Log.d("kxd","ChannelSDKExit");
                }
            });
        }else{
            bl=super.onKeyDown(keyCode, event);
        }
        return bl;
    }

    //注入JS监听
    private void setExternalInterfaces(){


        //复制文字到剪切板
        nativeAndroid.setExternalInterface("copyText",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Called from JS with the text to copy; copyText moves the clipboard work onto the
                // UI thread.
                Log.d("copyText", message);
                copyText(message);
            }
        });

        nativeAndroid.setExternalInterface("clearAppCache",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.d("clearAppCache", message);
                // Deletes cached data and then restarts the app one second later; see
                // clearAppCache.
                clearAppCache();
            }
        });

        //更新加载进度
        nativeAndroid.setExternalInterface("updateContent",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message)
            {
                // Writes straight into txt, which exists only after loadBg has run in runnableUi.
                txt.setText(message);
            }
        });

        //sdk功能开启登录
        nativeAndroid.setExternalInterface("initSdk",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message)
            {
                Log.d("initSdk", "a===================");
                // Calls sdkLogin directly, without the isInitSdk check that initSdkView performs.
                sdkLogin();
            }
        });


        nativeAndroid.setExternalInterface("ReloadFunc",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Ends the process without scheduling a relaunch, unlike clearAppCache.
                System.exit(0);
            }
        });

        //隐藏背景
        nativeAndroid.setExternalInterface("hideBg",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Hides both background images and the status text once the game has drawn its own
                // screen.
                hideLoadBg();
            }
        });

        nativeAndroid.setExternalInterface("checkUpdata",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Starts the resource version check; it always ends in startGame, on success or
                // failure.
                checkUpdata();
            }
        });

        //监听异常
        nativeAndroid.setExternalInterface("@onJSError",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Errors reported by JS are wrapped in a Throwable and sent to the crash reporter
                // started in onCreate.
                CrashReport.postCatchedException(new Throwable(message));
            }
        });


        //支付
        nativeAndroid.setExternalInterface("onPay",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Expects at least 13 comma-separated fields: 0 price, 2 CP order id, 3 extra, 4
                // product id, 5 name, 6 description, 8 role id, 9 role name, 10 level, 11 server
                // id, 12 server name. Indexes 1 and 7 are not read. String.split drops trailing
                // empty fields, so an empty server name also shortens the array and throws
                // ArrayIndexOutOfBoundsException.
                String[] array = message.split(",");
                Log.d("setProductId", array[4]);
                Log.d("setProductPrice", array[0]);
                JuHePayInfo payInfo = new JuHePayInfo();
                payInfo.setProductName(array[5]);
                payInfo.setProductId(array[4]);
                payInfo.setCpOrderId(array[2]);
                payInfo.setProductDesc(array[6]);
                payInfo.setProductPrice(array[0]);
                // Quantity is always sent as 1, whatever the game passes.
                payInfo.setProductNumber("1");
                payInfo.setExtra(array[3]);
                payInfo.setRoleId(array[8]);
                payInfo.setRoleName(array[9]);//角色名称
                payInfo.setRoleLevel(array[10]);//角色等级
                payInfo.setServerId(array[11]);//区服id
                payInfo.setServerName(array[12]);//区服名称
                // Both result callbacks are empty, so the payment outcome is not reported back to
                // JS.
                JuHeSdk.getInstance().doJuHePay(payInfo, new OnPayCallBack() {

                    @Override
                    public void onPaySuccess(String msg) {
                    }

                    @Override
                    public void onPayFailed(String errorCode, String errorMsg, String errorExt) {

                    }

                });
            }
        });

        //创建角色
        nativeAndroid.setExternalInterface("onCreateRole",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Expects at least 10 underscore-separated fields: 1 role id, 2 role name, 3
                // level, 4 server id, 5 server name, 9 create time. Fields 0 and 6–8 are ignored.
                // A name containing '_' shifts every later field.
                String[] array = message.split("_");
                JuHeGameData data = new JuHeGameData();
                data.setRoleCreateTime(array[9]);
                data.setRoleId(array[1]);
                data.setRoleLevel(array[3]);
                data.setRoleName(array[2]);
                data.setServerId(array[4]);
                data.setServerName(array[5]);
                JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_CREATE_ROLE);
            }
        });
        //登录角色
        nativeAndroid.setExternalInterface("onLogin",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Same field layout as onCreateRole; only the event constant passed to the SDK
                // differs.
                String[] array = message.split("_");
                JuHeGameData data = new JuHeGameData();
                data.setRoleCreateTime(array[9]);
                data.setRoleId(array[1]);
                data.setRoleLevel(array[3]);
                data.setRoleName(array[2]);
                data.setServerId(array[4]);
                data.setServerName(array[5]);
                JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
            }
        });
        //角色升级
        nativeAndroid.setExternalInterface("onLevelUp",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Same field layout as onCreateRole, reported as a level-up event.
                String[] array = message.split("_");
                JuHeGameData data = new JuHeGameData();
                data.setRoleCreateTime(array[9]);
                data.setRoleId(array[1]);
                data.setRoleLevel(array[3]);
                data.setRoleName(array[2]);
                data.setServerId(array[4]);
                data.setServerName(array[5]);
                JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
            }
        });
        //角色转生
        nativeAndroid.setExternalInterface("onZhuanUp",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Only logs the message; nothing is sent to the SDK.
                Log.d("onPay", message);
            }
        });

        //打开外部链接
        nativeAndroid.setExternalInterface("openUrl",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.d("onPay", message);
                Intent intent = new Intent();
                // Opens the message as a URI with ACTION_VIEW. startActivity throws
                // ActivityNotFoundException when no installed app handles it.
                intent.setData(Uri.parse(message));
                intent.setAction(Intent.ACTION_VIEW);
                MainActivity.this.startActivity(intent);
            }
        });

    }
    public void copyText(final String text) {
        final Activity activity = this.instance;
        // runOnUiThread runs the task at once if already on the UI thread, and otherwise queues
        // it.
        this.instance.runOnUiThread(new Runnable() {

            @SuppressLint("LongLogTag")
            @Override
            public void run(){
                Log.d("copyText---------------------------", text);
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }
    public void clearAppCache(){
        // Removes the runtime cache directory tree and two WebView databases, then relaunches
        // after a one-second delay posted on handler.
        File webViewCacheDir = new File(nativeAndroid.config.cachePath);
        deleteDirectory(webViewCacheDir);
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webviewCache.db");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 重启整个APP
                restartApp(MainActivity.this);
            }
        }, 1000);
    }
    /**
     * Deletes depth-first, because File.delete fails on a directory that still has children.
     * Failures are ignored.
     */
    private void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                deleteDirectory(new File(dir, child));
            }
        }
        dir.delete();
    }
    // 重启整个APP
    public static void restartApp(Context context) {
        // Returns null if the package has no launcher activity; in that case nothing is restarted
        // and the process keeps running.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            // Killing the process right after queueing the launch intent makes the activity start
            // again in a new process with fresh state.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    private void closeAndroidPDialog(){
        try {
            // Only looks up a PackageParser$Package constructor and makes it accessible; nothing
            // is invoked. On newer platforms the lookup throws, and the exception is just printed.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // Obtains the current ActivityThread and sets its mHiddenApiWarningShown field to
            // true. Any reflection failure is printed and startup continues.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContentString(){
        // Needs txt from loadBg; shows whatever content last held.
        txt.setText(content);
    }

    /**
     * Adds a full-area background image and a status line over the runtime layout. The text is as
     * wide as the screen, so gravity CENTER centres it horizontally. It sits 180 px above the
     * bottom; on a 1920 px tall display setY gives 1740.
     */
    private void loadBg(){

        params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.FILL;

        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.login_bg);
        addContentView(image, params);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        params2 = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;

        txt = new TextView(this);
        txt.setTextSize(16);
        txt.setGravity(Gravity.CENTER);
        txt.setWidth(dm.widthPixels);

        content="正在为您检查更新...";
        txt.setText(content);
        addContentView(txt, params2);

        txt.setY(dm.heightPixels-180);

    }

    /**
     * Shows the background before the runtime is initialized. runnableUi's setContentView replaces
     * the content area later, so this image only covers the time until SDK init succeeds, and
     * loadBg then adds its own copy.
     */
    private void loadBg1(){

        params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.FILL;

        image1 = new ImageView(this);
        image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image1.setImageResource(R.drawable.login_bg);
        addContentView(image1, params);
    }

    public void hideLoadBg(){
        // image1 may already have been removed by setContentView; changing its visibility then has
        // no effect on screen.
        image.setVisibility(View.GONE);
        image1.setVisibility(View.GONE);
        txt.setVisibility(View.GONE);
    }
    public void showLoadBg(){
        // Restores only image and txt; image1 is not shown again.
        image.setVisibility(View.VISIBLE);
        txt.setVisibility(View.VISIBLE);
    }

    /**
     * nullkey becomes true when the preload directory has no version.json; the bundled assets copy
     * is then compared instead.
     */
    private File preFile;
    private boolean nullkey=false;
    /**
     * Network work runs on a separate thread, tempT. A 200 response leads to seeApkJson or
     * seeApkJson2. A non-200 status or any exception goes straight to enterGame without updating.
     */
    private void checkUpdata(){
        //对路径预处理
        String dstPath = this.getFilesDir().getAbsolutePath()+"/"+getFileDirByUrl(gameUrl);
        Log.d(TAG,dstPath);
        File f1 = new File(dstPath);
        Log.d(TAG,"是否存在文件夹"+f1);
        if( !f1.exists()  ){
            Log.d(TAG,"不存在->创建"+f1);
            f1.mkdirs();
        }
        Log.d(TAG,"version路径："+dstPath);
        preFile = new File(dstPath,"version.json");
        if (preFile.exists()){
            Log.d(TAG,"存在资源版本");
        }
        else{
            nullkey=true;
            Log.d(TAG,"不存在资源版本");
        }
        nativeAndroid.callExternalInterface("updateContent","正在为您检查更新...");
        runnableC=new Runnable(){
            @Override
            public void run() {
                try {
                    Log.d(TAG,"下载最新资源编号配置");
                    // The random v parameter makes each version request URL distinct.
                    URL url=new URL(gameUrlPort+"/android_update/version.json?v="+Math.random());
                    HttpURLConnection connection=(HttpURLConnection) url.openConnection();
                    if (connection.getResponseCode()==HttpURLConnection.HTTP_OK){
                        InputStream inputStream=connection.getInputStream();
                        InputStreamReader isr = new InputStreamReader(inputStream,"UTF-8");
                        BufferedReader br = new BufferedReader(isr);
                        String line;
                        StringBuilder builder = new StringBuilder();
                        while ((line = br.readLine()) != null) {
                            builder.append(line);
                        }
                        br.close();
                        isr.close();
                        JSONObject testjson2 = new JSONObject(builder.toString());
                        // pVer is written on tempT and read by seeApkJson/seeApkJson2 on that same
                        // thread.
                        pVer=testjson2.getString("packageVersion");
                        Log.d(TAG,"版本资源是:"+pVer);
                        if (nullkey){
                            Log.d(TAG,"本地:");
                            seeApkJson();
                        }
                        else{
                            Log.d(TAG,"非本地:");
                            seeApkJson2(preFile);
                        }
                        tempT.interrupt();
                    }
                    else{
                        enterGame();
                    }
                } catch (Exception e) {
                    Log.d(TAG,"a==========="+e);
                    e.printStackTrace();
                    enterGame();
                }
            }
        };
        tempT=new Thread(runnableC);
        tempT.start();
    }
    private ActionBar.LayoutParams params,params2;
    /**
     * The page URL without a query string; used only to derive the local resource directory
     * through getFileDirByUrl.
     */
    private final String gameUrl=gameUrlPort+"/index_39.html";
    private String pVer;
    private String pVer1;

    Runnable runnableC=null;
    Thread tempT=null;


    /**
     * Compares the version.json bundled under assets/game with pVer by exact string match. Any
     * difference, older or newer, starts a download: "1.0.3" against "1.0.4" downloads, and so
     * does "1.0.4" against "1.0.3". Equal strings go straight to enterGame.
     */
    private void seeApkJson(){
        //读取Apk的内部JSON配置文件
        try {
            InputStreamReader isr = new InputStreamReader(this.getAssets().open("game/version.json"),"UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            JSONObject testjson = new JSONObject(builder.toString());
            Log.d(TAG,"本地资源版本:"+testjson.getString("packageVersion")+"||更新包最新版本:"+pVer);
            if (!testjson.getString("packageVersion").equals(pVer)){
                nativeAndroid.callExternalInterface("updateContent","正在为您下载更新资源...");
                downZip();
            }
            else{
                nativeAndroid.callExternalInterface("updateContent","资源检测已完成,不需要更新");
                enterGame();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same comparison as seeApkJson, but reads the version.json in the preload directory.
     */
    private void seeApkJson2(File pFile){
        //读取预加载目录的JSON配置文件
        try {
            InputStream input = new FileInputStream(pFile);
            InputStreamReader isr = new InputStreamReader(input,"UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            JSONObject testjson = new JSONObject(builder.toString());
            Log.d(TAG,"预加载目录资源版本:"+testjson.getString("packageVersion")+"||更新包最新版本:"+pVer);
            if (!testjson.getString("packageVersion").equals(pVer)){
                Log.d(TAG,"下载资源包");
                nativeAndroid.callExternalInterface("updateContent","正在为您下载更新资源...");
                downZip();
            }
            else{
                Log.d(TAG,"发送启动游戏消息");
                nativeAndroid.callExternalInterface("updateContent","资源检测已完成,不需要更新");
                enterGame();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Thread tempT2=null;
    /**
     * Makes sure files/ and an empty res.zip exist, then downloads on thread tempT2. The write in
     * the thread truncates the file anyway. A complete download leads to unzip; an HTTP error or
     * exception leads to enterGame.
     */
    private void downZip(){
        // 开启新线程下载资源包res.zip，完成后执行unzip()
        //对路径预处理
        String dstPath = this.getFilesDir().getAbsolutePath();
        Log.d(TAG,dstPath);
        File f1 = new File(dstPath);
        Log.d(TAG,"是否存在文件夹"+f1);
        if( !f1.exists()  ){
            Log.d(TAG,"不存在->创建"+f1);
            f1.mkdirs();
        }
        final File zipFile = new File(dstPath,"res.zip");
        Log.d(TAG,"zipFile"+zipFile.getAbsolutePath());
        Log.d(TAG,"存不存在1"+zipFile.exists());
        if( !zipFile.exists()  ){
            try {
                Log.d(TAG,"不存在->创建res.zip");
                FileOutputStream outputStream = new FileOutputStream(zipFile);
                outputStream.close();
                Log.d(TAG,"存不存在2"+zipFile.exists());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Runnable runnable= new Runnable(){
            @Override
            public void run() {
                boolean isfinish = false;
                try {
                    URL url=new URL(gameUrlPort+"/android_update/res.zip");
                    HttpURLConnection connection=(HttpURLConnection) url.openConnection();
                    Log.d(TAG,"请求下载url");
                    int code = connection.getResponseCode();
                    if (code==HttpURLConnection.HTTP_OK){
                        InputStream inputStream=connection.getInputStream();
                        FileOutputStream outputStream=new FileOutputStream(zipFile);  // 覆盖写入
                        byte bytes[]=new byte[1024*4];
                        int number=inputStream.read(bytes);
                        // Total size in MB with one decimal, using integer division before
                        // rounding. 5,242,880 bytes gives 52,428,800 / 1,048,576 = 50, then 50 /
                        // 10 = 5.0. An unknown length of -1 gives 0.0.
                        Double length= (double) Math.round( connection.getContentLength()*10 / (1024 * 1024)) / 10 ;
                        Log.d(TAG,"length------2----"+length+"M");
                        // Progress is pushed every i chunks, and i grows by one after each report.
                        // The first report comes after 54 reads of up to 4 KB each, about 216 KB,
                        // and later reports come further apart.
                        int j = 1,i = 55;
                        while (number!=-1) { // 数据长度不为-1，数据源还具有数据，则循环
                            j++;
                            if (j % i==0) {
                                i++;
                                j = 1;
                                // Bytes written so far in MB with three decimals. For example,
                                // 2,097,152 bytes give 2000, then 2.0.
                                Double length2= (double) Math.round(outputStream.getChannel().size() * 1000L / (1024 * 1024)) / 1000;
                                Log.d(TAG,"length------2----"+length2+"M");
                                nativeAndroid.callExternalInterface("updateContent","资源下载的剩余进度:"+length2+"M/"+length+"M");
                            }
                            outputStream.write(bytes,0, number);
                            number=inputStream.read(bytes);
                        }
                        outputStream.close();
                        inputStream.close();
                        isfinish=true;
                    }
                    tempT2.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // True only after a 200 response has been fully copied; otherwise the game starts
                // with its existing resources.
                if(isfinish==true){
                    Log.d(TAG,"解压");
                    nativeAndroid.callExternalInterface("updateContent","更新包下载完成，正在解析资源");
                    unzip(zipFile);
                }
                else{
                    enterGame();
                }
            }
        };
        tempT2=new Thread(runnable);
        tempT2.start();
    }

    private void unzip(File file) {
        int BUFFER = 4096;
        // The target is the zip's parent (files/) plus the URL-derived directory; this must match
        // the path checkUpdata prepares.
        String targetDir=file.getParent()+"/"+getFileDirByUrl(gameUrl)+"/";
        ZipInputStream zis;
        try{
            //获取压缩文件的输入流
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            zis = new ZipInputStream(new BufferedInputStream(fis));
            Log.d(TAG,"解压资源");
            // The trailing separator stops a sibling such as …/app121x from passing a prefix check
            // meant for …/app121.
            String targetCanonical = new File(targetDir).getCanonicalPath() + File.separator;
            ZipEntry ze;
            while((ze=zis.getNextEntry())!=null){
                //解压
                int count;
                byte[] data = new byte[BUFFER];
                String strEntry = ze.getName();
                File entryFile =new File(targetDir+strEntry);
                // 跳过解压到目标目录之外的条目
                if(!entryFile.getCanonicalPath().startsWith(targetCanonical)){
                    continue;
                }
                if(strEntry.endsWith("/")){    // 支持目录压缩
                    entryFile.mkdirs();
                    continue;
                }
                File entryDir = new File(entryFile.getParent());
                if (!entryDir.exists()) {
                    // 创建多层目录
                    entryDir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(entryFile);
                // content is rewritten for each entry but only logged here; txt is not refreshed
                // from it.
                content="解析资源:"+entryFile;
                Log.d(TAG,content);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                while ((count = zis.read(data, 0, BUFFER)) != -1)   //读取并写入数据
                {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
            zis.close();
            nativeAndroid.callExternalInterface("updateContent","资源更新完成");
            // The zip is deleted only after full extraction. On an exception the zip stays, partly
            // extracted files may remain, and the game starts anyway.
            file.delete();
            enterGame();
        }
        catch(Exception e){
            e.printStackTrace();
            enterGame();
        }

    }
    private void enterGame(){
        Log.d(TAG,"资源更新完成,进入游戏");
        // Tells JS to start the game. Reached when no update is needed, after unzip, or on a
        // network or download failure.
        nativeAndroid.callExternalInterface("startGame","startgame");
    }


    /**
     * url转文件保存路径
     */
    String getFileDirByUrl(String urlString){
        return urlString.substring(0,urlString.lastIndexOf('/')+1).replaceFirst("://", "/").replace(":","#0A");
    }

}
