/*
 * Application subclass that starts app-wide services on launch and resets session state on logout.
 * onCreate initialises the map SDK and stores itself in _app. It may switch the API domain scheme,
 * then prepares storage with a .nomedia marker and starts crash reporting, the download service
 * and the beacon manager. Bluetooth sign-in runs in two stages: initBluetoothSign starts the
 * manager service, and startBluetoothSign launches a BluetoothSignThread and restarts ranging.
 * After that, onNewBeacon forwards each beacon it finds to that thread.
 */
package com.sylefen.saas_reconfiguration.modules.base;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.brtbeacon.sdk.BRTBeacon;
import com.brtbeacon.sdk.BRTBeaconManager;
import com.brtbeacon.sdk.BRTThrowable;
import com.brtbeacon.sdk.callback.BRTBeaconManagerListener;
import com.sylefen.saas_reconfiguration.bdpush.service.PushStateService;
import com.sylefen.saas_reconfiguration.bdpush.util.StopServiceUtil;
import com.sylefen.saas_reconfiguration.commonUtils.CacheUtil;
import com.sylefen.saas_reconfiguration.commonUtils.FileUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.ApiUrls;
import com.sylefen.saas_reconfiguration.modules.base.bean.OrgDeviceVo;
import com.sylefen.saas_reconfiguration.modules.base.config.Config;
import com.sylefen.saas_reconfiguration.modules.base.utils.BluetoothSignThread;
import com.sylefen.saas_reconfiguration.modules.circle.util.CircleParamsUtils;
import com.sylefen.saas_reconfiguration.modules.download.DownloadService;
import com.sylefen.saas_reconfiguration.modules.login.bean.AppSpecialConfigVo;
import com.sylefen.saas_reconfiguration.modules.usercenter.view.HTML5WebView;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序Application类
 */
public class SaasApplication extends Application implements
        BRTBeaconManagerListener {

    /**
     * Set in onCreate, so it is null for any code that reads it before the application has been
     * created.
     */
    public static SaasApplication _app;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(getApplicationContext());
        _app = this;

        if ("http".equals(SPUtils.getString("https", ""))
                && ApiUrls.DOMAIN.startsWith("https")) {
            ApiUrls.DOMAIN = ApiUrls.DOMAIN.replaceFirst("https", "http");
        }

        Config.init(this);
        new FileUtils(this);
        // Android's media scanner skips directories that hold a .nomedia file, so files under the
        // base storage directory stay out of media listings. The parent directories are created
        // first because createNewFile throws when they are missing.
        File noMediaFile = new File(FileUtils.getBaseStorageDirectory()
                + "/.nomedia");
        if (!noMediaFile.exists()) {
            noMediaFile.getParentFile().mkdirs();
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // bugly异常捕获
        CrashReport.initCrashReport(getApplicationContext());

        // 启动下载服务
        startService(new Intent(this, DownloadService.class));

        //蓝牙签到
        initBluetoothSign();
    }

    /**
     * Stops the download service started in onCreate and halts beacon ranging; unlike logout, it
     * keeps stored user data.
     */
    public void exit() {
        stopService(new Intent(this, DownloadService.class));
        stopBluetoothSign();
    }

    /**
     * Blanks the stored credential and profile keys and deletes the whole cache directory. It then
     * writes default values back for the course, discussion and data-centre switches, so the next
     * login starts from defaults. The download service keeps running.
     */
    public void logout() {
        SPUtils.setValue("userid", "");
        SPUtils.setValue("authToken", "");
        SPUtils.setValue("avatar", "");
        SPUtils.setValue("nickname", "");
        SPUtils.setValue("token", "");
        SPUtils.setValue("accessToken", "");

        SPUtils.setValue("studycode", "");
        SPUtils.setValue("usercode", "");
        SPUtils.setValue("helpcenterurl", "");
        // 清除我的里面的界面的布局设置
        SPUtils.setValue("morelist", "");
        SPUtils.setValue("isShowBanner", false);
        SPUtils.setValue("isShowTopic", false);

        // 清空用户数据
        File rootCache = new File(FileUtils.getCacheDirectory());
        FileUtils.deleteFile(rootCache);

        // 设置界面的设置项信息清空
        NewModuleUtils.setSetting("");
        SPUtils.setValue("FUN_STUDY_COURSE_PAGE_SHOTCUT_LM", "");
        SPUtils.setValue("FUN_STUDY_COURSE_PAGE_SHOTCUT_ZT", "");
        SPUtils.setValue("FUN_STUDY_COURSE_PAGE_SHOTCUT_KCXS", "");
        SPUtils.setValue("FUN_STUDY_COURSE_PAGE_SHOTCUT_TAG", "");
        //activity_pass  是否需要活动报名识别码
        SPUtils.setValue("activity_pass", false);
        //讨论相关参数重置
        CircleParamsUtils.clearParams(this);
        SPUtils.setValue("study_comment_max_length", 200); //课程评论最大长度
        SPUtils.setValue("study_reply_comment_max_length", 200); // 回复评论的最大长度
        SPUtils.setValue("study_course_collect_visible", true); // 针对具体课程的收藏按钮显隐
        SPUtils.setValue("study_course_appraise_visible", true); // 针对具体课程的评论列表
        SPUtils.setValue("study_course_download_visible", true); // 针对具体课程的下载按钮
        SPUtils.setValue("study_pass_visible", true); // 是否需要报名识别码
        SPUtils.setValue("circle_comment_max", 200); //讨论回复最大长度
        SPUtils.setValue("top_subject_num", "10");
        SPUtils.setValue("circle_show_reward", false); //讨论赞赏功能具体控制
        SPUtils.setValue("offer_max_num", "10");
        SPUtils.setValue("circle_topic_collection", true);
        //数据中心相关参数
        SPUtils.setValue("data_comment_max", 200); //资料评论最大长度
        SPUtils.setValue("data_reward_max_num", "10");
        SPUtils.setValue("data_up_btn", true);
        SPUtils.setValue("data_award_btn", true);
        SPUtils.setValue("data_collect_btn", true);
        SPUtils.setValue("mydata_up_btn", true);
        SPUtils.setValue("mydata_award_btn", true);
        SPUtils.setValue("mydata_collect_btn", true);

        //清除个人标签和部门标签的缓存数据
        CacheUtil.deleteCache("sign_info_cache");
        //清空文章的缓存id
        SPUtils.setValue("MyCollection", "");
        //清空cookie
        HTML5WebView.clearCookies();
        //清空消息的通讯
        StopServiceUtil.stopService(this, "PushStateService", PushStateService.class);

        // Only ranging stops; beaconManager and mThread are not cleared, so startBluetoothSign can
        // resume scanning later.
        stopBluetoothSign();
    }

    public List<OrgDeviceVo> devices = new ArrayList<>();
    private BluetoothSignThread mThread;

    /**
     * Returns true only when the stored "setting" JSON is non-empty and its
     * search-bluetooth-device flag is exactly "Y"; an empty setting or any other flag value gives
     * false.
     */
    public boolean companyBluetoothService() {
        String result = NewFirstConfigUtils.getString("setting", "");
        if (!TextUtils.isEmpty(result)) {
            AppSpecialConfigVo appSpecialConfigVo = JsonUtils.jsonToObject(result, AppSpecialConfigVo.class);
            if ("Y".equals(appSpecialConfigVo.getSearchBlueToothDeviceFlag())) {
                return true;
            }
        }
        return false;
    }

    public BRTBeaconManager beaconManager;

    /**
     * Gets the shared manager, registers the app and registers this class as the callback listener
     * before starting the manager's service. Ranging itself begins only in startBluetoothSign.
     */
    public BRTBeaconManager initBluetoothSign() {
        beaconManager = BRTBeaconManager.getInstance(this);
        beaconManager.registerApp("YOUR_BRTBEACON_APP_KEY");
        beaconManager.setRangingTime(180000L);
        beaconManager.setBRTBeaconManagerListener(this);
        beaconManager.startService();
        Log.d("new", "startService");
        return beaconManager;
    }

    public void startBluetoothSign() {
        if (beaconManager != null) {
            // A new thread is built only when none exists or the previous one has finished,
            // because a terminated Thread cannot be restarted. The device list is refreshed either
            // way.
            if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
                mThread = new BluetoothSignThread();
                mThread.start();
            }
            mThread.updateDeviceList();

            // Stopping first makes ranging restart whether or not it was already running.
            beaconManager.stopRanging();
            beaconManager.startRanging();
            Log.d("test", "begin scan");
        }
    }

    /**
     * Does nothing when initBluetoothSign has not run, because beaconManager is then null.
     */
    public void stopBluetoothSign() {
        if (beaconManager != null) {
            beaconManager.stopRanging();
        }
    }

    @Override
    public void onUpdateBeacon(ArrayList<BRTBeacon> arrayList) {

    }

    @Override
    public void onNewBeacon(BRTBeacon brtBeacon) {
        Log.d("test", "new " + brtBeacon.getUuid());
        // Beacons found before startBluetoothSign has created the thread are dropped; otherwise
        // each is handed to the thread through put.
        if (mThread != null) {
            mThread.put(brtBeacon);
        }
    }

    @Override
    public void onGoneBeacon(BRTBeacon brtBeacon) {

    }

    @Override
    public void onError(BRTThrowable brtThrowable) {
        Log.d("new", "error:" + brtThrowable.getCode() + ":" + brtThrowable.getError());
    }
}
