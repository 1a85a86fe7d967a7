/*
 * Lists the teachers found by a search that ran elsewhere. initData parses the teacherlist extra
 * into a list that the adapter shares. initWidget sets a back-only header, writes the count and
 * the query into the result line, and handles taps. A tap stores the chosen teacher as JSON under
 * teainfo and opens the detail screen.
 */
package com.sylefen.saas_reconfiguration.modules.famousteacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.famousteacher.adapter.TeacherAdapter;
import com.sylefen.saas_reconfiguration.modules.famousteacher.bean.TeacherVo;

import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * The teachers a search found, handed over as JSON ("teacherlist") with the query ("searchname")
 * and their number ("searchnum"); a tap opens the teacher's page, as from the teacher list.
 */
public class SearchTeacherResultActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader mHeader;
    @BindView(id = R.id.tv_result_size)
    private TextView mTvResultSize;
    @BindView(id = R.id.lv_data)
    private ListView mLvData;

    /**
     * Final and shared with the adapter, so the rows show exactly what initData added.
     */
    private final List<TeacherVo> teachers = new ArrayList<TeacherVo>();

    @Override
    public void setRootView() {
        setContentView(R.layout.act_search_teacher_result);
    }

    @Override
    public void initData() {
        super.initData();
        List<TeacherVo> found = JsonUtils.json2List(getIntent().getStringExtra("teacherlist"), TeacherVo[].class);
        // When json2List gives null, the list stays empty and the screen shows no rows.
        if (found != null) {
            teachers.addAll(found);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mHeader.initView(R.drawable.form_back, getString(R.string.study_search_result), null,
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View view) {
                        finish();
                    }

                    @Override
                    public void onRightClick(View view) {
                    }
                });
        // Both values are read as String extras; the count goes first and the query second into
        // the format.
        mTvResultSize.setText(getString(R.string.teacher_search_result_size, getIntent().getStringExtra("searchnum"),
                getIntent().getStringExtra("searchname")));
        mLvData.setAdapter(new TeacherAdapter(this, teachers));
        mLvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one-to-one onto teachers, so position indexes the list directly. The
                // teacher reaches the detail screen only through this stored value, written before
                // the screen starts, not through the Intent.
                SPUtils.setValue("teainfo", JsonUtils.objectToJson(teachers.get(position)));
                startActivity(new Intent(SearchTeacherResultActivity.this, TeacherDetailInfoActivity.class));
            }
        });
    }
}
