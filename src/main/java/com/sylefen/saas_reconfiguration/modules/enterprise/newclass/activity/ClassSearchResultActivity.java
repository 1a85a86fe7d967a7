/*
 * Shows a list of classes found elsewhere rather than searching itself. initData reads the search
 * text and the JSON class list from the intent and registers a receiver for
 * ClassUtil.ACTION_FINISH. initWidget puts the search text in the header title and binds
 * ClassAdapter to the same classes list. The adapter reads classes when it is built, so the list
 * must be filled by then; nothing reloads it afterwards. A tap hands the row's class to
 * ClassUtil.openClass, and the broadcast or the back button closes the screen.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter.ClassAdapter;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.TrainingClassVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.util.ClassUtil;

import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级搜索结果: the classes found for extra "searchname", handed over as the JSON of a
 * TrainingClassVo list (extra "classliststr"). A tap opens the class; after a class is joined its
 * row is out of date, so the screen closes (broadcast "com.sylefen.lib.finish").
 */
public class ClassSearchResultActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.lv_search_result)
    private ListView listView;

    /**
     * Backing list that ClassAdapter holds. It is filled in place and never replaced, so the
     * adapter always sees this same instance.
     */
    private final List<TrainingClassVo> classes = new ArrayList<TrainingClassVo>();
    private String searchName;
    /**
     * Closes the screen on the finish broadcast. Registration in initData and unregistration in
     * onDestroy must stay paired, because unregistering a receiver that was never registered
     * throws.
     */
    private final BroadcastReceiver finish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.act_class_search_result);
    }

    @Override
    public void initData() {
        super.initData();
        searchName = getIntent().getStringExtra("searchname");
        // The TypeToken subclass keeps the generic element type, so the entries come back as
        // TrainingClassVo objects.
        List<TrainingClassVo> found = JsonUtils.json2List(getIntent().getStringExtra("classliststr"),
                new TypeToken<List<TrainingClassVo>>() {
                }.getType());
        // If json2List gives null, classes stays empty and initWidget shows the no-content
        // background.
        if (found != null) {
            classes.addAll(found);
        }
        registerReceiver(finish, new IntentFilter(ClassUtil.ACTION_FINISH));
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The title resource is formatted with the search text as its argument.
        header.initView(R.drawable.form_back, getString(R.string.class_search_result_title, searchName), null,
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View v) {
                        finish();
                    }

                    @Override
                    public void onRightClick(View v) {
                    }
                });
        listView.setAdapter(new ClassAdapter(this, classes));
        // Set only once, because the list never changes after initData.
        listView.setBackgroundResource(classes.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so position indexes classes directly.
                ClassUtil.openClass(ClassSearchResultActivity.this, classes.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finish);
    }
}
