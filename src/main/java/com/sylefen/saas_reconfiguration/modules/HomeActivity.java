/*
 * Builds the home list from the saved module config. initData flattens the config into entries:
 * each module, followed by the study-shortcut and mine-page items under it. initWidget shows the
 * entries in a ListView, and a tap looks up the entry's code in screenFor to get an Intent. A code
 * with no screen gives null, and the tap shows a toast instead. While the list is built, the
 * community module's attributes go to CircleParamsUtils, and after the widgets are set up the
 * bluetooth sign service starts if the company has it.
 */
package com.sylefen.saas_reconfiguration.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.modules.activitys.activity.ActivitysActivity;
import com.sylefen.saas_reconfiguration.modules.base.NewModuleUtils;
import com.sylefen.saas_reconfiguration.modules.base.SaasApplication;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppModuleConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppModulePageConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppModulePageItemConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.config.TabConfig;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.famousteacher.activity.TeacherActivity;
import com.sylefen.saas_reconfiguration.modules.grassroots_star.activity.GrassrootsStarActivity;
import com.sylefen.saas_reconfiguration.modules.raffle.activity.RaffleHistoryActivity;
import com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.activity.SignClockActivity;
import com.sylefen.saas_reconfiguration.modules.stores_work.work_report.activity.MyPostReportActivity;
import com.sylefen.saas_reconfiguration.modules.study.activity.CourseTypeActivity;
import com.sylefen.saas_reconfiguration.modules.study.activity.MoreRecommendActivity;
import com.sylefen.saas_reconfiguration.modules.study.activity.SeriesActivity;
import com.sylefen.saas_reconfiguration.modules.study.activity.StudySearchActivity;
import com.sylefen.saas_reconfiguration.modules.study.activity.ThemeActivity;
import com.sylefen.saas_reconfiguration.modules.enterprise.activity.AllTaskActivity;
import com.sylefen.saas_reconfiguration.modules.enterprise.activity.InformationActivity;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity.ClassActivity;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity.MyClassActivity;
import com.sylefen.saas_reconfiguration.modules.circle.util.CircleParamsUtils;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.activity.EvaluationActivity;
import com.sylefen.saas_reconfiguration.modules.usercenter.activity.HadLearnCourseActivity;
import com.sylefen.saas_reconfiguration.modules.usercenter.activity.MoreActivity;
import com.sylefen.saas_reconfiguration.modules.usercenter.activity.MyCollectionActivity;
import com.sylefen.saas_reconfiguration.modules.usercenter.activity.MyCommentActivity;
import com.sylefen.saas_reconfiguration.modules.usercenter.activity.StudyStatisticalActivity;
import com.sylefen.saas_reconfiguration.modules.usercenter.activity.UserInfoActivity;
import com.sylefen.saas_reconfiguration.modules.circle.activity.CircleActivity;

import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: the org's modules from the module config, each opening its part of the app, with the
 * study page's shortcuts and the mine page's items beside them.
 */
public class HomeActivity extends SchoActivity {

    @BindView(id = R.id.normal_head)
    private NormalHeader header;
    @BindView(id = R.id.lv_modules)
    private ListView lv_modules;

    /**
     * Filled once in initData and read by position in the click listener, so the adapter and the
     * listener index the same list; it keeps the config's order, each module followed by its
     * listed items.
     */
    private final List<AppModulePageItemConfigVo> entries = new ArrayList<AppModulePageItemConfigVo>();


    /**
     * The one table from module and item codes to the screens of the app. A code whose screen is
     * not in the app yet gives null.
     */
    static Intent screenFor(Context context, String code) {
        // A switch on a String throws NullPointerException for a null code, so every entry needs
        // an item code; unknown codes reach default and give null.
        switch (code) {
            case "FUN_STUDY_COURSE_PAGE_SHOTCUT_CP":
                return new Intent(context, EvaluationActivity.class);
            case "FUN_STUDY_COURSE_PAGE_SHOTCUT_RW":
                return new Intent(context, AllTaskActivity.class);
            case "FUN_STUDY_COURSE_PAGE_SHOTCUT_ZX":
                // The screen's title travels as the "title" extra, read from resources at tap
                // time.
                return new Intent(context, InformationActivity.class).putExtra("title", context.getString(R.string.information_title));
            case "MODEL_CONFIG_COMMUNITY":
                return new Intent(context, CircleActivity.class);
            case "MODEL_CONFIG_MINE":
                return new Intent(context, UserInfoActivity.class).putExtras(new Bundle());
            case "FUN_MINE_PAGE_MORE":
                // The saved "mobile" value is read when the item is tapped, not when the list is
                // built.
                return new Intent(context, MoreActivity.class).putExtra("mobile", SPUtils.getString("mobile"));
            case "FUN_MINE_PAGE_COMMENT":
                return new Intent(context, MyCommentActivity.class);
            case "FUN_MINE_PAGE_LEARNED":
                return new Intent(context, HadLearnCourseActivity.class);
            case "FUN_MINE_PAGE_STATISTICS":
                return new Intent(context, StudyStatisticalActivity.class);
            // Study catalogue and famous teachers; the theme and album screens send
            // their code as requestCode, which picks their layout.
            case "FUN_STUDY_COURSE_PAGE_SHOTCUT_LM":
                return new Intent(context, CourseTypeActivity.class);
            case "FUN_STUDY_COURSE_PAGE_SHOTCUT_ZT":
                return new Intent(context, ThemeActivity.class).putExtra("requestCode", code)
                        .putExtra("title", context.getString(R.string.study_theme_title));
            case "FUN_STUDY_COURSE_PAGE_SHOTCUT_KCXS":
                return new Intent(context, SeriesActivity.class).putExtra("requestCode", code)
                        .putExtra("title", context.getString(R.string.study_series_title));
            case "FUN_STUDY_COURSE_PAGE_SHOTCUT_TJ":
                return new Intent(context, MoreRecommendActivity.class);
            case "FUN_STUDY_COURSE_PAGE_SHOTCUT_SS":
                return new Intent(context, StudySearchActivity.class);
            case "FUN_STUDY_COURSE_PAGE_SHOTCUT_MS":
                return new Intent(context, TeacherActivity.class)
                        .putExtra("title", context.getString(R.string.teacher_title));
            case "MODEL_CONFIG_CLASS":
                return new Intent(context, ClassActivity.class);
            case "FUN_MINE_PAGE_CLASS":
                return new Intent(context, MyClassActivity.class).putExtra("title", "我的班级");
            // Activities, prizes won, clock-in and work reports
            case "FUN_MINE_PAGE_ACTIVITY":
                return new Intent(context, ActivitysActivity.class);
            case "FUN_MINE_PAGE_RAFFLE":
                return new Intent(context, RaffleHistoryActivity.class);
            case "FUN_MINE_PAGE_CLOCK_IN":
                return new Intent(context, SignClockActivity.class);
            case "FUN_MINE_PAGE_WORK_REPORT":
                return new Intent(context, MyPostReportActivity.class);
            // Data library, opened on its own with a back button; the mine page's collections with
            // their tabs
            case "MODEL_CONFIG_CELEBRITY":
                return new Intent(context, GrassrootsStarActivity.class).putExtra("isquick", true);
            case "FUN_MINE_PAGE_COLLECT":
                // The only case with a side effect: every tap rewrites the "MyCollection" value
                // before the intent is returned and started.
                SPUtils.setValue("MyCollection", collectionTabs(context));
                return new Intent(context, MyCollectionActivity.class);
            default:
                return null;
        }
    }

    /** The tabs of 我的收藏 (TabConfig JSON): collected courses, data and topics. */
    static String collectionTabs(Context context) {
        // Joined to each simple name so the stored fragmentClass is fully qualified, e.g. pkg +
        // "CourseCollectionFragment".
        String pkg = "com.sylefen.saas_reconfiguration.modules.usercenter.fragment.";
        // Each row is {tab title, fragment simple name}; the tabs keep this order, courses first.
        String[][] tabs = {{context.getString(R.string.collection_course), "CourseCollectionFragment"},
                {context.getString(R.string.collection_data), "DataCollectionFragment"},
                {context.getString(R.string.collection_topic), "TopicCollectionFragment"}};
        List<TabConfig> list = new ArrayList<TabConfig>();
        for (String[] tab : tabs) {
            TabConfig config = new TabConfig();
            config.setTitle(tab[0]);
            config.setFragmentClass(pkg + tab[1]);
            list.add(config);
        }
        // The three TabConfig objects become one JSON string, which screenFor stores under
        // "MyCollection".
        return JsonUtils.listToJson(list);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.act_home);
    }

    @Override
    public void initData() {
        super.initData();
        // If JsonUtils gives null, entries stays empty and the list shows nothing.
        List<AppModuleConfigVo> modules = JsonUtils.json2List(NewModuleUtils.getSetting(), AppModuleConfigVo[].class);
        if (modules == null) {
            return;
        }
        for (AppModuleConfigVo module : modules) {
            // Each module becomes a made-up item carrying the module's name and code, so modules
            // and page items share one type and one code table in screenFor.
            AppModulePageItemConfigVo entry = new AppModulePageItemConfigVo();
            entry.setItemName(module.getModuleName());
            entry.setItemCode(module.getModuleCode());
            entries.add(entry);
            if ("MODEL_CONFIG_COMMUNITY".equals(module.getModuleCode())) {
                // Runs while the list is built, before any screen opens, and for each module whose
                // code is the community code.
                CircleParamsUtils.initParams(module.getAttributes());
            }
            // A module without page configs adds only its own row.
            if (module.getModulePageConfgs() == null) {
                continue;
            }
            for (AppModulePageConfigVo page : module.getModulePageConfgs()) {
                if (page.getModulePageItemConfgs() == null) {
                    continue;
                }
                for (AppModulePageItemConfigVo item : page.getModulePageItemConfgs()) {
                    // Only codes with one of these two prefixes are listed, and others are
                    // skipped; getItemCode is used unchecked, so each page item must carry a code.
                    if (item.getItemCode().startsWith("FUN_STUDY_COURSE_PAGE_SHOTCUT_")
                            || item.getItemCode().startsWith("FUN_MINE_PAGE_")) {
                        entries.add(item);
                    }
                }
            }
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(0, getString(R.string.app_name), 0, null);
        lv_modules.setAdapter(new EntryAdapter(this, entries));
        lv_modules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lookup runs on every tap, so screenFor's side effects and SPUtils reads
                // happen at click time.
                Intent intent = screenFor(_context, entries.get(position).getItemCode());
                if (intent == null) {
                    showToast(getString(R.string.home_module_unavailable));
                } else {
                    startActivity(intent);
                }
            }
        });

        // Runs once the widgets are set up, and only when companyBluetoothService() is true.
        if (SaasApplication._app.companyBluetoothService()) {
            SaasApplication._app.startBluetoothSign();
        }
    }

    /**
     * Row adapter showing only the item name; rows are reused through convertView, and
     * ViewHolder.get finds the name view in each row.
     */
    private static class EntryAdapter extends SchoBaseAdapter<AppModulePageItemConfigVo> {

        EntryAdapter(Context context, List<AppModulePageItemConfigVo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no view to reuse; attachToRoot false takes parent's
            // layout params without adding the row to it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_home_module, parent, false);
            }
            ((TextView) ViewHolder.get(convertView, R.id.tv_module_name)).setText(getItem(position).getItemName());
            return convertView;
        }
    }
}
