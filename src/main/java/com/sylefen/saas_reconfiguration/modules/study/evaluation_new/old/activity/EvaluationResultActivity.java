/*
 * Shows a finished evaluation result. initData reads the serialized result and exam id from the
 * launching Intent, and initWidget builds the list header and footer and then fills them from that
 * result. setdata finds the level band holding the score and sizes a progress bar so every band
 * gets an equal share. It also adds a level strip and a radar chart and loads the per-model
 * results into the list adapter. percent_, written by setdata, is later read by
 * onWindowFocusChanged to slide the score label along the bar, and the footer button starts a new
 * attempt of the same exam.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation_new.old.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ColorUtils;
import com.sylefen.saas_reconfiguration.commonUtils.CornerUtil;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.activity.ZdExamDoingActivity;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean.CpCpqLevelItemVo;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean.CpCpqModelResultVo;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean.CpCpqResultVo;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.old.adapter.EvaluationResultAdapter;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.old.view.LevelView;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.old.view.RadarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class  EvaluationResultActivity extends SchoActivity {

	@BindView(id = R.id.ll_header) private NormalHeader header;

	@BindView(id = R.id.evaresult_list_description) private ListView    listview;

	private View   headview;
	private View   footerview;
	private TextView eva_title;
	private LinearLayout lls_level;
	private TextView textView1;
	private TextView description;
	private View view1;
	private TextView tv_score;
	private LinearLayout radarview;
	private TextView radarview_desc;
	private RelativeLayout rl_layout;
	private RoundCornerProgressBar all_progress;
	private TextView progressScore;
	private RelativeLayout rl_radarview_desc;
	private LinearLayout ll_radar_area;
	private TextView average_text;
	private EvaluationResultAdapter adapter;
	private Button restart;


	/**
	 * Backing list shared with the adapter, which holds a reference to it. setdata appends to it
	 * and then calls notifyDataSetChanged.
	 */
	private List<CpCpqModelResultVo> relist = new ArrayList<>();

	/**
	 * Filled fraction of the bar, written by setdata and read by onWindowFocusChanged. It stays 0
	 * when the result has no level bands.
	 */
	float percent_;

	float score;
	private CpCpqResultVo cpCpqResultVo;
	private long examId;
	private long resultid;

	@Override
	public void setRootView()
	{
		setContentView(R.layout.act_evaluation_result);
	}

	@Override
	public void initData() {
		super.initData();
		//得到上个Activity传过来的综评结果Vo
		cpCpqResultVo = (CpCpqResultVo) getIntent().getSerializableExtra("cpCpqResultVo");
		//得到上个Activity传过来的试卷id
		examId = getIntent().getLongExtra("examId", -1);

	}

	@Override public void initWidget()
	{
		super.initWidget();
		// Must run before setdata, which writes into the header views looked up here.
		initView();

		setdata(cpCpqResultVo);
	}

	private void initView()
	{

		header
				.initView(R.drawable.form_back, getString(R.string.study_evaluation_result_title), null, new NormalHeader.HeaderListener() {
					@Override public void onLeftClick(View view)
					{
						finish();
					}

					@Override public void onRightClick(View view)
					{

					}
				});

		headview = LayoutInflater.from(this).inflate(R.layout.lv_evaluation_result_head, null);
		footerview = LayoutInflater.from(this).inflate(R.layout.lv_evaluation_result_footer,null);

		eva_title = (TextView) headview.findViewById(R.id.evaluation_title);
		lls_level = (LinearLayout) headview.findViewById(R.id.lls_level);
		textView1 = (TextView) headview.findViewById(R.id.textView1);
		description = (TextView) headview.findViewById(R.id.evaluation_result_description);
		radarview = (LinearLayout) headview.findViewById(R.id.rader_statistical);
		rl_layout = (RelativeLayout) headview.findViewById(R.id.rl_layout);
		progressScore = (TextView) headview.findViewById(R.id.progress_scroe);
		rl_radarview_desc = (RelativeLayout) headview.findViewById(R.id.rl_radarview_desc);
		ll_radar_area = (LinearLayout) headview.findViewById(R.id.radar_area);
		average_text = (TextView) headview.findViewById(R.id.evaluation_result_average_text);
		tv_score = (TextView) headview.findViewById(R.id.tv_score);
		view1 = headview.findViewById(R.id.view1);
		view1.setBackgroundColor(ThemeUtils.getThemeColor(_context));

		//处理底部的restart按钮
		restart = (Button)footerview.findViewById(R.id.restart_evaluation);
		// Clicks are routed to this activity's onClick, which reacts only to this button's id.
		restart.setOnClickListener(this);

		// Passing false makes the header and footer non-selectable list rows. Both are added
		// before setAdapter, which older Android versions require.
		listview.addHeaderView(headview, null, false);
		listview.addFooterView(footerview, null, false);

		CornerUtil.setButtonColor(restart,this);
		textView1.setBackgroundColor(ThemeUtils.getThemeColor(this));
		adapter = new EvaluationResultAdapter(this, relist);
		listview.setAdapter(adapter);

	}


	/**
	 * Called from setdata, so all_progress is only looked up once a result is being shown.
	 */
	private void initBar()
	{

		all_progress = (RoundCornerProgressBar) headview.findViewById(R.id.all_progress);
		all_progress.setProgressColor(Color.parseColor("#08c782"));
		all_progress.setProgressBackgroundColor(Color.parseColor("#eeeeee"));

	}



	private void setdata(CpCpqResultVo resultvo) {
		initBar();

		//设置综评名称
		eva_title.setText(resultvo.getCpqName());

		//设置描述
		String des = getString(R.string.study_evaluation_result_evaluation_description);
		// The format receives the stored nickname, falling back to "**", and the level
		// description.
		description.setText(String.format(des,SPUtils.getString("nickname", "**"),resultvo.getCpqLevelDesc()));

		//取得分数
		//这里只有一套模型,可以直接从第一个模型试卷关联答卷中拿出
		score  = Float.parseFloat(resultvo.getCpCpqExamRelationResultVos().get(0).getScore());

		//设置进度条
		int interval = 0;
		// Collects every band's max and min so the bar's overall range can be taken from their
		// extremes.
		List<Float> list = new ArrayList<>();
		List<CpCpqLevelItemVo> itemlist = resultvo.getCpCpqLevelItemVos();
		// With no bands, this whole block is skipped: no bar progress, no radar, an empty list,
		// and percent_ left at 0.
		if (itemlist !=null && itemlist.size() > 0) {
			// One color per band, passed to LevelView together with the bands.
			String[] color = ColorUtils.decodecolor(itemlist.size());
			//收集所有级差的最大分和最小分
			for (int i = 0; i < itemlist.size(); i++) {
				CpCpqLevelItemVo itemvo = itemlist.get(i);
				list.add(Float.parseFloat(itemvo.getMaxScore()));
				list.add(Float.parseFloat(itemvo.getMinScore()));
			}

			//设置level
			LevelView level = new LevelView(this,itemlist,color);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			level.setLayoutParams(param);
			lls_level.addView(level);

			//这里判断获得的分数落在哪个级差内
			for (int i = 0; i < itemlist.size(); i++) {
				CpCpqLevelItemVo itemvo = itemlist.get(i);
				float maxscore = Float.parseFloat(itemvo.getMaxScore());
				float minscore = Float.parseFloat(itemvo.getMinScore());
				// Bands are checked in list order with inclusive bounds, so a score on a shared
				// boundary lands in the lower-index band. If no band matches, interval keeps 0.
				if (score >= minscore && score <= maxscore) {
					interval = i;
					break;
				}
			}

			//进度条共需要的最大的进度
			float max = Collections.max(list);
			float min = Collections.min(list);
			// The bar spans the full score range from the lowest min to the highest max.
			float viewWidth = max - min;

			//用户所在的限制的最大差和最小值
			float userMax = Float.parseFloat(itemlist.get(interval).getMaxScore());
			float userMin = Float.parseFloat(itemlist.get(interval).getMinScore());
			//用户所在区间块的占比
			float userScale = (score - userMin)/(userMax-userMin);
			//用户所占的进度条宽度
			float userWidth = viewWidth/itemlist.size() * (interval + userScale);

			// Example: bands 0–60, 60–80 and 80–100 give viewWidth 100. A score of 70 falls in
			// band 1, so userScale = (70-60)/20 = 0.5 and userWidth = 100/3 × 1.5 = 50. Every band
			// gets an equal width regardless of its span.
			all_progress.setMax(viewWidth);
			all_progress.setProgress(userWidth);

			//设置雷达图
			int randarwidth = Utils.getWindowsWidth(this);
			List<CpCpqModelResultVo> cpCpqModelResultVos = resultvo.getCpCpqExamRelationResultVos().get(0).getCpCpqModelResultVos();
			RadarView views = new RadarView(this, cpCpqModelResultVos);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,randarwidth*5/8);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			views.setLayoutParams(params);
			radarview.addView(views);
			// With fewer than three models, the radar and its description and area are hidden, but
			// the list below is still filled.
			if (cpCpqModelResultVos.size() < 3) {
				//当数据少于3组数据的时候 不显示 绘制图形
				radarview.setVisibility(View.GONE);
				rl_radarview_desc.setVisibility(View.GONE);
				ll_radar_area.setVisibility(View.GONE);
			}


			//设置下面的列表
			relist.addAll(cpCpqModelResultVos);
			adapter.notifyDataSetChanged();

			//设置右侧显示分数
			percent_ = userWidth/viewWidth;
			// Prints the raw float, for example "70.0".
			progressScore.setText("" + score);
			progressScore.setTextColor(getResources().getColor(R.color.white));
			progressScore.setTextSize(13);

			// The format gets the score text and the average score.
			tv_score.setText(getString(R.string.evaluation_score,""+score,resultvo.getAvgScore()));

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measured widths exist only after layout, which is why the label is positioned here
		// rather than in setdata. This also runs on every focus change and recomputes the same
		// margin.
		float totalLength = rl_layout.getMeasuredWidth();
		float paddingRight = (1 - percent_) * totalLength + 10;
		int marginRight = Math.round(paddingRight);
		int maxMargin = Math.round(totalLength - progressScore.getMeasuredWidth() );
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressScore
				.getLayoutParams();
		// Example: width 1000 and percent_ 0.5 give a right margin of 510. The cap of width minus
		// label width keeps the label inside the bar when percent_ is near 0.
		lp.rightMargin = Math.min(marginRight, maxMargin);
		progressScore.setLayoutParams(lp);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.restart_evaluation:
			{
				// Restarts the same exam, passing the model id as evaluationId plus the fixed
				// examType and fromWhere codes. finish then removes this result screen from the
				// back stack.
				Intent intent = new Intent(this,ZdExamDoingActivity.class);
				intent.putExtra("_id", examId);
				intent.putExtra("evaluationId", cpCpqResultVo.getCpqId());
				intent.putExtra("examType", 6);
				intent.putExtra("fromWhere",3);
				startActivity(intent);
				finish();
				break;
			}
		}
	}
}
