/*
 * Splash screen that decides where the app goes on launch and prepares cached configuration on the
 * way. With version checking off it posts message 0, which schedules message 3 two seconds later
 * to run checkHandler. checkHandler routes on the stored access token, the stored org identifier
 * and Config.currentPackage: to login screens, a first-page request, a fresh config download, a
 * module config fetch, or the ad and home path. A fresh config is stored in Config.configVo, and
 * saveNewConfig then caches images and the theme and ends in setIntroduce. Guide image downloads
 * report back through the handler, which counts results in mCurrentSavedImageCount and opens the
 * guide page or login once every download has answered.
 */
package com.sylefen.saas_reconfiguration.modules.login.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.BitmapUtils;
import com.sylefen.saas_reconfiguration.commonUtils.FileUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.HomeActivity;
import com.sylefen.saas_reconfiguration.modules.base.NewFirstConfigUtils;
import com.sylefen.saas_reconfiguration.modules.base.NewModuleUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.config.Config;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.utils.VersionUpdateUtils;
import com.sylefen.saas_reconfiguration.modules.login.bean.AppSpecialConfigVo;
import com.sylefen.saas_reconfiguration.modules.login.bean.AppThemeConfigVo;
import com.sylefen.saas_reconfiguration.modules_zd.ZDPresenter;
import com.sylefen.saas_reconfiguration.modules_zd.activity.ZdLoginBeforeActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.CipherUtils;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends SchoActivity {

    // 请求图片成功
    private static final int MSG_WHAT_SUCCEED = 10;
    // 请求图片失败
    private static final int MSG_WHAT_FAILED = 11;

    /**
     * @Fields mCurrentSavedImageCount : 当前已保存的图片数量
     */
    private int mCurrentSavedImageCount = 0;
    /**
     * @Fields mGuideImageFileNameList : 本地引导页图片文件名集合
     */
    private List<String> mGuideImageFileNameList;

    /**
     * Default identifier, replaced from Config.discriminationStr in initWidget before any request;
     * getNewConfig sends it to the server and stores it under the "discriminationStr" key.
     */
    private String discriminationStr = "000";

    @Override
    public void setRootView() {
        setContentView(R.layout.act_welcome);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // Copied before any request so getNewConfig always uses the configured value, not the
        // field default.
        discriminationStr = Config.discriminationStr;

        // 判断是否保存启动页背景图
        if (SPUtils.getBoolean("isSaveOrgIdBg", false)) {
            // The file name under "launcher" is written by saveNewConfig; the image is loaded only
            // when the download flag is true and the file is really on disk.
            String path = Config.CONFIG_FILE_PATH + "/"
                    + SPUtils.getString("launcher");
            File file = new File(path);
            if (file.exists()) {
                ImageUtils.LoadImgInSilence(findViewById(R.id.iv_bg), path);
            }
        }

        // "isneedcheck" defaults to true and is rewritten by saveNewConfig from the server's
        // checkVersion; when checking is on, the flow continues only through messages the version
        // check posts to this handler.
        if (SPUtils.getBoolean("isneedcheck", true)) {
            VersionUpdateUtils.getInstance().checkversion(_context, handler,
                    false);
        } else {
            // Skips the version check: message 0 schedules message 3 after 2000 ms, which runs
            // checkHandler.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Back is ignored while the splash is working; only the failure paths of getNewConfig set this
     * to true so the user can leave.
     */
    private boolean canExit = false;

    @Override
    public void onBackPressed() {
        if (canExit)
            super.onBackPressed();
    }

    // 处理延时跳转及引导图下载结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages run on the main thread, so updates to the download counter never race each
            // other.
            if (msg.what == 1) {
                finish();
            } else if (msg.what == 0) { // 延时2s后检查
                handler.sendEmptyMessageDelayed(3, 2000);
            } else if (msg.what == 3) {
                checkHandler();
            } else if (msg.what == MSG_WHAT_SUCCEED) {
                // Each finished download counts once whether it succeeded or failed, so the total
                // reaches the list size even when some images are missing.
                mCurrentSavedImageCount++;
                checkIsAllImageSaved();
            } else if (msg.what == MSG_WHAT_FAILED) {
                // msg.obj holds the index of the failed download; nulling that slot lets
                // checkIsAllImageSaved drop it. The list must already exist, which
                // downloadGuideImage ensures before starting any download.
                mGuideImageFileNameList.set((Integer) msg.obj, null);
                mCurrentSavedImageCount++;
                checkIsAllImageSaved();
            }
        }
    };

    private void checkHandler() {
        // A cached "setting" from an earlier run is parsed into Config.configVo so the coin icon
        // can be refreshed before routing.
        if (!TextUtils.isEmpty(SPUtils.getString("setting",
                null))) {
            Config.configVo = JsonUtils.jsonToObject(
                    SPUtils.getString("setting", ""),
                    AppSpecialConfigVo.class);
            downloadQuXueBi(Config.configVo.getNewOrgInfoVo().getCoinIcon());
        }

        // No access token means the user is not logged in; the branch is picked by the build's
        // package type.
        if (TextUtils.isEmpty(SPUtils
                .getString("accessToken"))) {

            boolean isStan = Config.currentPackage == Config.PackageType.STAN;
            boolean isZljy = Config.currentPackage == Config.PackageType.ZLJY;
            boolean isKxk = Config.currentPackage == Config.PackageType.KXK;
            // 这些版本要先输企业号
            if (isStan || isZljy || isKxk) {
                // An empty stored org identifier leads to LoginOrTrialActivity; any stored value
                // goes straight to LoginActivity.
                String orgid = SPUtils
                        .getString("discriminationStr");
                Intent intent = new Intent(
                        _context,
                        TextUtils.isEmpty(orgid) ? LoginOrTrialActivity.class
                                : LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (Config.currentPackage == Config.PackageType.ZHIDE) {
                // 直接请求首页配置
                ThemeUtils.setThemeColor(_context, getResources().getColor(
                        R.color.THEME_ZD_ORANGER));
                // This package type skips the config download and asks ZDPresenter for the first
                // page directly after setting the orange theme.
                new ZDPresenter(this).getFirstPageInfo();
            } else {
                // 新版动态配置
                getNewConfig();
            }
        } else if (!TextUtils.isEmpty(SPUtils
                .getString("discriminationStr", ""))) {

            // Logged in with a known org identifier: the module config is fetched before the home
            // or ad screen is opened.
            HttpUtils.getModuleConfig(new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);

                    JSONObject jObj = JsonUtils.getObject(t);
                    if (jObj == null) {
                        toLoginActivity();
                    } else {
                        boolean flag = jObj.optBoolean("flag");
                        String result = jObj.optString("result");
                        String msg = jObj.optString("msg");
                        // When flag is false the user is sent to login, yet the returned result is
                        // still applied below; the ad check runs only when flag is true.
                        if (!flag) {
                            ViewInject.toast(msg);
                            toLoginActivity();
                        }
                        // 此处不管接口是否成功,均应用返回的配置
                        NewModuleUtils.setSetting(result);
                        if (flag) {
                            showAdIfNeeded();
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // 请求失败,进入登录页
                    toLoginActivity();
                }
            });
        } else {
            // A token without a stored org identifier goes straight to the ad check.
            showAdIfNeeded();
        }
    }

    /**
     * 需要时展示开屏广告
     */
    private void showAdIfNeeded() {
        // 距离上次广告不足10分钟则直接进入首页
        if (!isADOver10Minutes()) {
            // The ad was shown less than ten minutes ago, so the home screen opens directly.
            Intent intent = new Intent(_context, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.getAdvertisementInfo(new CommonCallback() {
                @Override
                public void onSuccess(JSONObject jObj) {
                    super.onSuccess(jObj);
                    // The ad response is saved under "ad_data" before AdvertisingActivity opens;
                    // server errors and network errors both fall back to HomeActivity.
                    SPUtils.setValue("ad_data", jObj.toString());
                    Intent intent = new Intent(_context,
                            AdvertisingActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(int errorCode, String strMsg) {
                    Intent intent = new Intent(_context, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onNetworkError(int errorCode, String strMsg) {
                    Intent intent = new Intent(_context, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * 获取配置
     */
    private void getNewConfig() {

        // The dialog is dismissed at the start of onSuccess and inside onFailure.
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        // Storing the identifier here means later launches see a non-empty "discriminationStr" in
        // checkHandler.
        SPUtils.setValue("discriminationStr", discriminationStr);
        HttpUtils.getNewFirstShow(discriminationStr, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                ToastUtils.dismissProgressDialog();
                JSONObject jObj = JsonUtils.getObject(t);
                if (jObj == null) {
                    // Unparseable response: the user stays on the splash with back enabled;
                    // nothing here retries.
                    canExit = true;
                    showToast("初始化失败，请重试");
                } else {
                    boolean flag = jObj.optBoolean("flag");
                    String result = jObj.optString("result");
                    String msg = jObj.optString("msg");

                    // The raw result is stored through NewFirstConfigUtils and also parsed into
                    // Config.configVo, which saveNewConfig and setIntroduce read.
                    if (flag) {
                        // 保存setting
                        NewFirstConfigUtils.setValue("setting",
                                result);
                        // new一份setting
                        Config.configVo = JsonUtils.jsonToObject(result,
                                AppSpecialConfigVo.class);

                        saveNewConfig();
                    } else {
                        canExit = true;
                        ViewInject.toast(msg);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                canExit = true;
                showToast("初始化失败，请重试");
                ToastUtils.dismissProgressDialog();
            }
        });
    }

    private void saveNewConfig() {

        String checkVersion = Config.configVo.getCheckVersion();
        // An empty checkVersion or "Y" stores true, any other value false; for example "N" turns
        // version checks off on the next launch.
        SPUtils.setValue(
                "isneedcheck",
                TextUtils.isEmpty(checkVersion) ? true : "Y".equals(checkVersion) ? true
                        : false);

        // 图片
        Map<String, List<String>> loginimgs = Config.configVo
                .getLoginBackGround();
        if (loginimgs != null && loginimgs.size() > 0) {
            // Only the "1280*720" entry is used and only its first URL is downloaded.
            List<String> list = loginimgs.get("1280*720");
            if (list != null && list.size() > 0) {
                // 需要更新
                int size = list.size();
                if (size > 0) {
                    // Naming the file by the MD5 of its URL means a new URL gives a new file and
                    // forces a download, while an unchanged URL reuses the cached file.
                    String filename = CipherUtils.md5(list.get(0)) + ".png";
                    // 判断文件是否存在,不存在就要去下载，存在就不下载
                    if (!isExistImg(filename)) {
                        // The flag is updated asynchronously by saveOrgIdToBg, while the file name
                        // is stored at once, so the name may point to a file that is still
                        // downloading.
                        saveOrgIdToBg(list.get(0), filename, "isLoginbg");
                    } else {
                        SPUtils.setValue("isLoginbg", true);
                    }
                    SPUtils.setValue("loginbg", filename);
                }
            } else {
                // Missing list clears the flag; when the whole map is null or empty the previous
                // flag and name are kept.
                SPUtils.setValue("isLoginbg", false);
            }
        }
        // 启动页图片
        if (Config.configVo.getLaunchPages() != null
                && Config.configVo.getLaunchPages().size() > 0) {
            List<String> laulist = Config.configVo.getLaunchPages().get(
                    "1280*720");
            if (laulist != null && laulist.size() > 0) {
                // 需要更新
                int size = laulist.size();
                if (size > 0) {
                    String filename = CipherUtils.md5(laulist.get(0)) + ".png";
                    // 判断文件是否存在,不存在就要去下载，存在就不下载
                    if (!isExistImg(filename)) {
                        saveOrgIdToBg(laulist.get(0), filename,
                                "isSaveOrgIdBg");
                    } else {
                        SPUtils.setValue("isSaveOrgIdBg", true);
                    }
                    SPUtils.setValue("launcher", filename);
                }
            } else {
                SPUtils.setValue("isSaveOrgIdBg", false);
            }
        }

        // Downloads the coin icon again, or deletes the cached copy when the URL is empty.
        downloadQuXueBi(Config.configVo.getNewOrgInfoVo().getCoinIcon());

        // 主题
        AppThemeConfigVo themeVo = Config.configVo.getOrgTheme();
        if (themeVo != null) {
            String value = themeVo.getThemeValue();
            // 如果存在值并且和原始颜色值不同就设置
            if (value != null) {
                try {
                    // Color.parseColor throws IllegalArgumentException on text such as "blue1";
                    // "#FF8800" parses. Any exception is reported through CrashReport and the
                    // theme falls back to blue.
                    int mColor = Color.parseColor(value);
                    if (ThemeUtils.getThemeColor(this) != mColor) {
                        ThemeUtils.setThemeColor(this, mColor);
                    }
                } catch (Exception e) {
                    // 统计捕获的异常
                    CrashReport
                            .postCatchedException(new NumberFormatException(
                                    "颜色值转型出错了... 服务器传回来的value=" + value));
                    ThemeUtils.setThemeColor(_context,
                            getResources().getColor(R.color.THEME_BLUE));
                }
            } else {
                ThemeUtils.setThemeColor(_context,
                        getResources().getColor(R.color.THEME_BLUE));
            }
            // 清除原有背景图
            ThemeUtils.clearDrawable(getApplicationContext());
            // 将新的背景图下载下来
            if (themeVo.getThemeImage() != null) {
                // Every branch below ends in setIntroduce, either at once or from the theme
                // background download callback.
                final String url = ThemeUtils.checkThemeBackgroundSize(themeVo
                        .getThemeImage());

                if (TextUtils.isEmpty(url)) {
                    setIntroduce();
                } else {
                    String imgName = "themebackground.png";
                    saveThemeBg(url, imgName);
                }
            } else {
                setIntroduce();
            }

        } else {
            ThemeUtils.setThemeColor(_context,
                    getResources().getColor(R.color.THEME_BLUE));
            setIntroduce();
        }
    }

    private void downloadQuXueBi(String url) {

        // The icon is always kept at one fixed path; clearing the image cache after a successful
        // save makes the new file show instead of a cached one.
        String path = FileUtils.getConfigDirectory() + File.separator
                + "quweibi.png";

        if (!TextUtils.isEmpty(url)) {
            ImageUtils.saveImage(url, path, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    ImageUtils.clearCache(path);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        } else {
            FileUtils.deleteFile(path);
            ImageUtils.clearCache(path);
        }

    }

    /**
     * 判断配置图片是否已存在
     */
    private boolean isExistImg(String imgName) {
        String path = Config.CONFIG_FILE_PATH + "/" + imgName;
        File file = new File(path);
        return file.exists();
    }

    private void saveThemeBg(final String url, final String imgName) {
        // The old theme background is deleted first so a failed download never leaves a stale
        // image under this name.
        BitmapUtils.delIsExistFile(imgName);
        ImageUtils.saveImage(url, Config.CONFIG_FILE_PATH + File.separator
                + imgName, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Success clears the pending-download markers; failure records "mTypeImgName" as
                // true with the URL. Either way the flow continues to setIntroduce.
                SPUtils.setValue("mTypeImgName", false);
                SPUtils.setValue("themebackgroundUrl", "");
                setIntroduce();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // 下载失败
                SPUtils.setValue("mTypeImgName", true);
                SPUtils.setValue("themebackgroundUrl", url);
                setIntroduce();
            }
        });
    }

    /**
     * 设置介绍页
     */
    private void setIntroduce() {
        // 判断是否展示引导页
        boolean isFirstLoad;
        // The guide is shown the first time each versionCode runs: stored "5" with versionCode 6
        // forces isFirstLoad to true and stores "6"; on an unchanged version the stored
        // "isfirstload" flag decides.
        String oldVersion = SPUtils.getString("oldversion");
        if (oldVersion.equals("" + Config.versionCode)) {
            isFirstLoad = SPUtils.getBoolean("isfirstload", true);
        } else {
            isFirstLoad = true;
            SPUtils.setValue("oldversion", "" + Config.versionCode);
        }

        if (isFirstLoad) {
            // Cleared before downloading so the guide is offered only once per version, even if
            // the downloads fail.
            SPUtils.setValue("isfirstload", false);
            Map<String, List<String>> introducemap = Config.configVo
                    .getIntroducePages();
            if (introducemap != null && introducemap.size() > 0) {
                List<String> list = introducemap.get("1280*720");
                if (list != null && list.size() > 0) {
                    // 需要更新
                    downloadGuideImage(introducemap.get("1280*720"));
                } else {
                    // 直接进入登陆页
                    toLoginActivity();
                }
            } else {
                // 直接进入登陆页
                toLoginActivity();
            }
        } else {
            SPUtils.setValue("isfirstload", false);
            toLoginActivity();
        }
    }

    /**
     * 储存图片
     */
    private void saveOrgIdToBg(final String url, final String imgName,
                               final String type) {
        // The flag is reset to false before the download so it reads true only after a successful
        // save.
        SPUtils.setValue(type, false);
        ImageUtils.saveImage(url, Config.CONFIG_FILE_PATH + File.separator
                + imgName, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                SPUtils.setValue(type, true);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // 下载失败
                SPUtils.setValue(type, false);
            }
        });
    }

    /**
     * 判断距离上次的开屏广告是否超过10分钟
     */
    private boolean isADOver10Minutes() {
        long curTime = System.currentTimeMillis();
        long lastADShowTime = SPUtils.getLong("last_ad_time", 0L);
        // Ten minutes is 600000 ms; with no stored time the default 0 makes the gap huge, so the
        // first launch always asks for an ad.
        if (curTime - lastADShowTime >= 10 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * 下载引导页
     */
    private void downloadGuideImage(List<String> guideImageUrlList) {
        if (guideImageUrlList == null || guideImageUrlList.isEmpty()) {
            // 直接进入登陆页
            toLoginActivity();
            return;
        }

        // Each file keeps the URL's last path segment including its slash, so ".../img/g1.png" is
        // saved as savePath + "/g1.png".
        mGuideImageFileNameList = new ArrayList<String>();
        final String savePath = FileUtils.getBaseStorageDirectory()
                + "/config/guide";
        for (int i = 0; i < guideImageUrlList.size(); i++) {
            String i_fileName = savePath
                    + guideImageUrlList.get(i).substring(
                    guideImageUrlList.get(i).lastIndexOf("/"),
                    guideImageUrlList.get(i).length());
            mGuideImageFileNameList.add(i_fileName);
        }

        // The counter is reset and the name list fully built before any download starts, so each
        // failure index sent to the handler points at a valid slot.
        mCurrentSavedImageCount = 0;
        for (int i = 0; i < guideImageUrlList.size(); i++) {
            final int finalI = i;
            ImageUtils.saveImage(guideImageUrlList.get(finalI),
                    mGuideImageFileNameList.get(finalI),
                    new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            handler.sendEmptyMessage(MSG_WHAT_SUCCEED);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // The index travels as msg.obj so the handler knows which slot to
                            // null.
                            handler.sendMessage(handler.obtainMessage(
                                    MSG_WHAT_FAILED, finalI));
                        }
                    });
        }
    }

    /**
     * 当前已保存的图片数量是否大于等于本地引导页图片文件名数量,是,则前往引导页
     */
    private void checkIsAllImageSaved() {
        // Runs only after every download has reported; for example with three images where the
        // second fails, the list ends up holding two names.
        if (mCurrentSavedImageCount >= mGuideImageFileNameList.size()) {
            // 检查一遍,保证list没脏数据
            for (int j = 0; j < mGuideImageFileNameList.size(); j++) {
                if (TextUtils.isEmpty(mGuideImageFileNameList.get(j))) {
                    // Stepping j back after a removal re-checks the element that moved into this
                    // slot.
                    mGuideImageFileNameList.remove(j);
                    j--;
                }
            }

            if (mGuideImageFileNameList.isEmpty()) {
                // 直接进入登陆页
                toLoginActivity();
            } else {
                ToastUtils.dismissProgressDialog();
                Intent intent = new Intent(this, GuidePageActivity.class);
                Bundle bundle = new Bundle();
                // The list is an ArrayList, which is Serializable, so the cast succeeds.
                bundle.putSerializable("list",
                        (Serializable) mGuideImageFileNameList);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 跳往登陆页
     */
    private void toLoginActivity() {
        // 进入登录界面
        if (Config.currentPackage == Config.PackageType.ZHIDE) {
            // The ZHIDE package has its own pre-login screen; every other package opens
            // LoginActivity. Both close the splash.
            Intent intent = new Intent(_context, ZdLoginBeforeActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(_context, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
