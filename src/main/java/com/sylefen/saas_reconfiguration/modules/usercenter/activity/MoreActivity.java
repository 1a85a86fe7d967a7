/*
 * Shows the "more" settings screen. Its rows are change password, bind phone, help, introduction,
 * font size, clear cache, check update, about us and language. showView decides which rows appear.
 * It uses the cached "morelist" preference when one exists and "isnewconfig" is false; otherwise
 * it walks the full module config from NewModuleUtils.getSetting, which also rewrites that cache.
 * initView also fills in the phone number, the font choice, the app version and the total size of
 * four cache folders. onClick sends each row to its own screen, and on destroy an
 * UpdateEvent(true) is posted on the default EventBus.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.FileUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.NewModuleUtils;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppAttributeConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppModuleConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppModulePageConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppModulePageItemConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.utils.VersionUpdateUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.SchoDialog;
import com.sylefen.saas_reconfiguration.modules.usercenter.bean.NewSubPageItemVo;
import com.sylefen.saas_reconfiguration.modules.usercenter.eventbus.UpdateEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 更多页面
 *
 */
public class MoreActivity extends KJActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader header;

    @BindView(id = R.id.tv_bingding_password)
    private TextView tv_bingding_password;

    @BindView(click = true, id = R.id.rl_more_change)
    private RelativeLayout change;
    @BindView(id = R.id.more_change_password)
    private TextView more_change_password;

    @BindView(click = true, id = R.id.rl_more_help)
    private RelativeLayout help;
    @BindView(id = R.id.more_change_help)
    private TextView more_change_help;

    @BindView(click = true, id = R.id.rl_more_introduce)
    private RelativeLayout introduce;
    @BindView(id = R.id.more_change_introduce)
    private TextView more_change_introduce;

    @BindView(click = true, id = R.id.rl_more_font)
    private RelativeLayout font;
    @BindView(id = R.id.more_font_size)
    private TextView more_font_size;

    @BindView(click = true, id = R.id.rl_more_clean)
    private RelativeLayout clean;
    @BindView(id = R.id.more_clean)
    private TextView more_clean;

    @BindView(click = true, id = R.id.rl_more_update)
    private RelativeLayout update;
    @BindView(id = R.id.more_update)
    private TextView more_update;

    @BindView(click = true, id = R.id.rl_more_aboutus)
    private RelativeLayout aboutus;
    @BindView(id = R.id.more_aboutus)
    private TextView more_aboutus;

    @BindView(id = R.id.more_size)
    private TextView more_size;
    /**
     * Re-read from the "addFontSize" preference in initView and again on every activity result.
     */
    private int lastChangeFontSize = 0;

    @BindView(click = true, id = R.id.rl_bingding_phone)
    private RelativeLayout rl_bingding_phone;
    /**
     * The bind-phone screen is started with this request code. onActivityResult checks only that
     * the result code equals RESPONSE_CODE, never the request code.
     */
    private int REQUEST_CODE_BING = 10008;
    private int RESPONSE_CODE = 10009;

    @BindView(id = R.id.tv_gobing)
    private TextView tv_gobing;

    @BindView(id = R.id.tv_banben)
    private TextView tv_banben;

    @BindView(id = R.id.rl_change_language)
    private RelativeLayout language;
    /**
     * Replaced in initData by the "mobile" intent extra, which may be absent. initView shows "未绑定"
     * when the number is empty.
     */
    private String mobile = "未绑定";

    @SuppressLint("HandlerLeak")
    private Handler checkVersionHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            } else if (msg.what == 0) {
                if (msg.arg1 != 99) {
                    showDialog();
                }
            }
        }
    };

    private void showDialog() {
        // A one-button dialog showing the current-version text; its OK button only dismisses it.
        final SchoDialog sd = new SchoDialog(this, 1, getString(R.string.userCenter_more_currentVerson));
        sd.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sd.dismiss();
            }
        });
        sd.show();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.act_usercenter_more);
    }

    @Override
    public void initData() {
        super.initData();
        // initView reads this field to fill tv_gobing, so it has to be set before initView runs.
        mobile = getIntent().getStringExtra("mobile");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        // The language row's @BindView has no click = true, so its click listener is attached here
        // by hand.
        language.setOnClickListener(this);
        // Uses the theme background image when one exists, otherwise the plain theme colour.
        if (ThemeUtils.checkIsHaveThemeBackground(this.getApplicationContext())) {
            findViewById(R.id.title_layout).setBackgroundDrawable(ThemeUtils.getThemeBackground(this.getApplicationContext()));
        } else {
            findViewById(R.id.title_layout).setBackgroundColor(ThemeUtils.getThemeColor(this.getApplicationContext()));
        }
        lastChangeFontSize = SPUtils.getInt("addFontSize");
        header.initView("更多", null, new NormalHeader.HeaderListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        if (Utils.isEmpty(mobile)) {
            tv_gobing.setText("未绑定");
        } else {
            tv_gobing.setText(mobile);
        }

        isShowFontType();

        showView();

        // Appends the package versionName to the label text; if the package lookup fails, the
        // label keeps its layout text.
        try {
            tv_banben.setText(getString(R.string.userCenter_more_verson) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        // Only folders that exist are counted. These are the same four folders that the
        // clear-cache action deletes.
        File KJCache = new File(FileUtils.getKjCacheDirectory());
        long catchSize = 0L;
        if (KJCache.exists()) {
            catchSize += getFileSize(KJCache);
        }
        File rootCache = new File(FileUtils.getDataRootPath());
        if (rootCache.exists()) {
            catchSize += getFileSize(rootCache);
        }
        File offlineCache = new File(FileUtils.getCacheDirectory());
        if (offlineCache.exists()) {
            catchSize += getFileSize(offlineCache);
        }
        File imageCache = new File(FileUtils.getImageStorageDirectory());
        if (imageCache.exists()) {
            catchSize += getFileSize(imageCache);
        }
        DecimalFormat df = new DecimalFormat("######0.00");
        // Bytes are divided by 1048576 and formatted to two decimals, so 3670016 bytes shows as
        // "3.50M" and no cache shows as "0.00M".
        String mysize = df.format((double) catchSize / (double) (1024 * 1024));
        more_size.setText(mysize + "M");
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so a font picked in TypeFontActivity shows up
        // straight away.
        isShowFontType();
        super.onResume();
    }

    private void isShowFontType() {
        String fontType;
        // The stored value is a row view id from the font screen, not a size; that is why it is
        // compared with R.id constants.
        int savedFontType = TypeFontActivity.getSavedRow(this);

        // The font screen's saved row is compared with the R.id constants. Any other value shows
        // "middle".
        if (savedFontType == R.id.font_rl_biggest) {
            fontType = getString(R.string.font_type_biggest);
        } else if (savedFontType == R.id.font_rl_big) {
            fontType = getString(R.string.font_type_big);
        } else if (savedFontType == R.id.font_rl_middle) {
            fontType = getString(R.string.font_type_middle);
        } else if (savedFontType == R.id.font_rl_small) {
            fontType = getString(R.string.font_type_small);
        } else {
            fontType = getString(R.string.font_type_middle);
        }

        ((TextView) findViewById(R.id.more_font_type)).setText(fontType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_bingding_phone:
                Intent intent_binging = new Intent(MoreActivity.this, BingingPhoneActivity.class);
                // Passes the label text as it stands, which is either the number or "未绑定". The new
                // number comes back through onActivityResult.
                intent_binging.putExtra("bingding", tv_gobing.getText().toString());
                startActivityForResult(intent_binging, REQUEST_CODE_BING);
                break;
            case R.id.rl_more_change:
                Intent intent_change = new Intent(MoreActivity.this, ChangePwdActivity.class);
                startActivity(intent_change);
                break;
            case R.id.rl_more_help:
                Intent intent_help = new Intent(MoreActivity.this, HelpActivity.class);
                startActivity(intent_help);
                break;
            case R.id.rl_more_introduce:
                Intent intent_intro = new Intent(MoreActivity.this, HtmlPowerActivity.class);
                startActivity(intent_intro);
                break;
            case R.id.rl_more_font:
                Intent intent_font = new Intent(MoreActivity.this, TypeFontActivity.class);
                // Request code 100 is never checked; the new font label is set by onResume when
                // this screen comes back.
                MoreActivity.this.startActivityForResult(intent_font, 100);
                break;
            case R.id.rl_more_clean:
                final SchoDialog sd = new SchoDialog(MoreActivity.this, "提示", "是否清除缓存", "确定", "取消");
                sd.setOkListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the four folders whose sizes initView added up. The label is
                        // then set to "0M" without measuring them again.
                        File KJCache = new File(FileUtils.getKjCacheDirectory());
                        FileUtils.deleteFile(KJCache);
                        File rootCache = new File(FileUtils.getDataRootPath());
                        FileUtils.deleteFile(rootCache);
                        File offlineCache = new File(FileUtils.getCacheDirectory());
                        FileUtils.deleteFile(offlineCache);
                        File imageCache = new File(FileUtils.getImageStorageDirectory());
                        FileUtils.deleteFile(imageCache);
                        more_size.setText("0M");
                        sd.dismiss();
                    }
                });
                sd.setCancelListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sd.dismiss();
                    }
                });
                sd.show();
                break;
            case R.id.rl_more_update:
                // The result comes back as a Message to checkVersionHandler, not as a return
                // value.
                VersionUpdateUtils.getInstance().checkversion(MoreActivity.this, checkVersionHandler, true);
                break;
            case R.id.rl_more_aboutus:
                Intent intent_aboutus = new Intent(MoreActivity.this, HtmlAboutActivity.class);
                startActivity(intent_aboutus);
                break;
            case R.id.rl_change_language:
                // Opens the system locale settings rather than a screen inside the app.
                Intent intent_language = new Intent(Settings.ACTION_LOCALE_SETTINGS);
                startActivity(intent_language);
                break;

            default:
                break;
        }
    }

    /**
     * Sums file lengths recursively. Directory entries themselves add 0; a plain file adds its
     * own length, and a folder that can't be listed adds 0.
     */
    private long getFileSize(File file) {
        long size = 0;
        // listFiles returns null when the path is a plain file or cannot be listed.
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (int i = 0; i < files.length; i++) {
            // Subfolders are summed by recursion, so nested files at any depth count.
            if (files[i].isDirectory()) {
                size += getFileSize(files[i]);
            } else {
                size += files[i].length();
            }
        }
        return size;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-read after every returning activity, whatever the request or result code.
        lastChangeFontSize = SPUtils.getInt("addFontSize");
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bind-phone screen's result code updates the label, using the "mobilephone"
        // extra.
        if (resultCode == RESPONSE_CODE) {
            tv_gobing.setText(data.getStringExtra("mobilephone"));
        }
    }


    // 更多页面
    private void showView() {

        String more = SPUtils.getString("morelist");
        // The flag defaults to true when unset, so the cached list is used only after
        // "isnewconfig" has been saved as false.
        boolean isnewconfig = SPUtils.getBoolean("isnewconfig", true);

        if (!TextUtils.isEmpty(more) && isnewconfig == false) {


            Gson gson = new Gson();
            NewSubPageItemVo pageitem = gson.fromJson(more, NewSubPageItemVo.class);
            List<AppModulePageItemConfigVo> morelist = pageitem.getList();

            // A cached list with no items falls back to the full config, exactly as if there were
            // no cache.
            if (!morelist.isEmpty()) {
                Json2List(morelist);
            } else {
                String result = NewModuleUtils.getSetting();
                if (!TextUtils.isEmpty(result)) {
                    List<AppModuleConfigVo> configlist = JsonUtils.json2List(result, AppModuleConfigVo[].class);
                    JsonToList(configlist);
                }
            }
        } else {
            String result = NewModuleUtils.getSetting();
            if (!TextUtils.isEmpty(result)) {
                List<AppModuleConfigVo> configlist = JsonUtils.json2List(result, AppModuleConfigVo[].class);
                JsonToList(configlist);
            }
        }

    }

    /**
     * For each item, the first matching code in this else-if chain wins; that row gets the item's
     * name as its label and becomes visible. The codes are matched with contains, so a code with
     * extra text around it still matches. Rows with no matching item keep the visibility set in
     * the layout.
     */
    private void Json2List(List<AppModulePageItemConfigVo> morelist) {

        int size = morelist.size();
        for (int i = 0; i < size; i++) {

            AppModulePageItemConfigVo pageItemVo = morelist.get(i);

            if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE_MOD_PASSWORD")) {
                more_change_password.setText(pageItemVo.getItemName());
                change.setVisibility(View.VISIBLE);

            } else if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE_BIND_MOBILE")) {
                tv_bingding_password.setText(pageItemVo.getItemName());
                rl_bingding_phone.setVisibility(View.VISIBLE);
            } else if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE_HELP_CENTER")) {
                more_change_help.setText(pageItemVo.getItemName());
                help.setVisibility(View.VISIBLE);


                int attrsize = pageItemVo.getAttributes().size();
                for (int a = 0; a < attrsize; a++) {
                    AppAttributeConfigVo attrVo = pageItemVo.getAttributes().get(a);
                    // When several attributes match, each one overwrites "helpcenterurl", so the
                    // last one is kept.
                    if (attrVo.getAttrCode().contains("HELP_CENTER_URL")) {
                        SPUtils.setValue("helpcenterurl", pageItemVo.getAttributes().get(a).getAttrValue());
                    }
                }




            } else if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE_FUN_INTRODUCE")) {
                more_change_introduce.setText(pageItemVo.getItemName());
                introduce.setVisibility(View.VISIBLE);

            } else if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE_WORD_SIZE")) {
                more_font_size.setText(pageItemVo.getItemName());
                font.setVisibility(View.VISIBLE);
            } else if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE_CLEAN_CACHE")) {
                more_clean.setText(pageItemVo.getItemName());
                clean.setVisibility(View.VISIBLE);
            } else if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE_CHECK_UPDATE")) {
                more_update.setText(pageItemVo.getItemName());
                update.setVisibility(View.VISIBLE);
            } else if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE_ABOUT_US")) {
                more_aboutus.setText(pageItemVo.getItemName());
                aboutus.setVisibility(View.VISIBLE);
            } else if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE_INTRODUCE")) {

            }

        }

    }


    // More页面 json
    private void JsonToList(List<AppModuleConfigVo> configlist) {

        // Walks modules, then pages, then items, looking for codes containing the given markers.
        // The sub-item checks are separate ifs, not a chain, so one code can show more than one
        // row. Apart from the bind-phone row, labels keep their layout text, unlike in Json2List.
        // The sub-item list is then saved as "morelist" so that showView can read it from the
        // cache later.
        int size = configlist.size();
        for (int i = 0; i < size; i++) {

            AppModuleConfigVo configVo = configlist.get(i);
            if (configVo.getModuleCode().contains("MODEL_CONFIG_MINE")) {

                int pagesize = configVo.getModulePageConfgs().size();
                for (int j = 0; j < pagesize; j++) {
                    AppModulePageConfigVo pageVo = configVo.getModulePageConfgs().get(j);

                    if (pageVo.getPageCode().contains("MODEL_CONFIG_MINE_PAGE")) {

                        int itemsize = pageVo.getModulePageItemConfgs().size();
                        for (int k = 0; k < itemsize; k++) {
                            AppModulePageItemConfigVo pageItemVo = pageVo.getModulePageItemConfgs().get(k);


                            // Any item code containing "FUN_MINE_PAGE_MORE" matches, longer ones
                            // included. Each match rewrites "morelist", so the last matching
                            // item's sub-items are what stay cached.
                            if (pageItemVo.getItemCode().contains("FUN_MINE_PAGE_MORE")) {

                                List<AppModulePageItemConfigVo> subpagelist = pageItemVo.getSubPageItemConfigs();

                                for (int a = 0; a < subpagelist.size(); a++) {
                                    AppModulePageItemConfigVo subVo = subpagelist.get(a);
                                    if (subVo.getItemCode().contains("FUN_MINE_PAGE_MORE_MOD_PASSWORD")) {
                                        change.setVisibility(View.VISIBLE);
                                    }

                                    if (subVo.getItemCode().contains("FUN_MINE_PAGE_MORE_BIND_MOBILE")) {
                                        rl_bingding_phone.setVisibility(View.VISIBLE);
                                        tv_bingding_password.setText(subVo.getItemName());
                                    }
                                    if (subVo.getItemCode().contains("FUN_MINE_PAGE_MORE_HELP_CENTER")) {

                                        help.setVisibility(View.VISIBLE);
                                        int attrsize = subVo.getAttributes().size();
                                        for (int b = 0; b < attrsize; b++) {
                                            AppAttributeConfigVo attrVo = subVo.getAttributes().get(b);
                                            if (attrVo.getAttrCode().contains("HELP_CENTER_URL")) {

                                                // Same rule as in Json2List: the last matching
                                                // attribute's value is the one stored.
                                                SPUtils.setValue("helpcenterurl", subVo.getAttributes().get(b).getAttrValue());
                                            }

                                        }


                                    }
                                    if (subVo.getItemCode().contains("FUN_MINE_PAGE_MORE_FUN_INTRODUCE")) {
                                        introduce.setVisibility(View.VISIBLE);

                                    }

                                    if (subVo.getItemCode().contains("FUN_MINE_PAGE_MORE_WORD_SIZE")) {
                                        font.setVisibility(View.VISIBLE);
                                    }
                                    if (subVo.getItemCode().contains("FUN_MINE_PAGE_MORE_CLEAN_CACHE")) {
                                        clean.setVisibility(View.VISIBLE);
                                    }
                                    if (subVo.getItemCode().contains("FUN_MINE_PAGE_MORE_CHECK_UPDATE")) {
                                        update.setVisibility(View.VISIBLE);
                                    }

                                    if (subVo.getItemCode().contains("FUN_MINE_PAGE_MORE_ABOUT_US")) {
                                        aboutus.setVisibility(View.VISIBLE);
                                    }
                                    if (subVo.getItemCode().contains("FUN_MINE_PAGE_MORE_INTRODUCE")) {

                                    }

                                }


                                // Wraps the sub-items in a NewSubPageItemVo, the same shape that
                                // showView parses back with Gson.
                                Gson gson = new Gson();
                                NewSubPageItemVo pageitem = new NewSubPageItemVo();
                                pageitem.setList(pageItemVo.getSubPageItemConfigs());
                                String morelist = gson.toJson(pageitem);
                                SPUtils.setValue("morelist", morelist);
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy, to any subscriber of UpdateEvent on the default EventBus.
        EventBus.getDefault().post(new UpdateEvent(true));
    }
}
