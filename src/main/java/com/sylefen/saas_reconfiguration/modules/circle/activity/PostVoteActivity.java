/*
 * Builds and submits a vote post: the user enters a title, at least two option texts, an optional
 * picture, a vote type, an end time and, unless a group id came with the launching intent, a
 * circle picked from a fetched list. The header's right button validates the input, uploads the
 * first compressed picture if there is one, then posts the vote; on success it finishes and posts
 * a SendEvent on EventBus. mTypeViewHolderList mirrors the option rows in mLlChoices in the same
 * order. mVoteType and mMaxSelectableCount are set from the result of PostVoteChooseTypeActivity
 * and clamped when options are deleted.
 */
package com.sylefen.saas_reconfiguration.modules.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.mediaSelector.PhotoSelector;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.circle.bean.DiscussVoteSubjectPVo;
import com.sylefen.saas_reconfiguration.modules.circle.bean.MyCircleVo;
import com.sylefen.saas_reconfiguration.modules.circle.bean.SendEvent;
import com.sylefen.saas_reconfiguration.modules.circle.util.CirclePicker;
import com.sylefen.saas_reconfiguration.modules.circle.util.CircleRepeatCheckUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

/**
 * 领课圈-发起-发起投票
 */
public class PostVoteActivity extends SchoActivity {

	/**
	 * Request code for PostVoteChooseTypeActivity; onActivityResult matches on it to read the
	 * returned "check" extra.
	 */
	public static final int REQUEST_CODE_CHOOSE_TYPE = 1;

	@BindView(id = R.id.normal_header)
	private NormalHeader mNormalHeader;
	@BindView(id = R.id.edt_title)
	private EditText mEdtTitle;
	@BindView(id = R.id.photo_selector)
	private PhotoSelector mPhotoSelector;
	@BindView(id = R.id.tv_type)
	private TextView mTvType;
	@BindView(click = true, id = R.id.rl_type)
	private View mViewType;
	@BindView(id = R.id.tv_end_time)
	private TextView mTvEndTime;
	@BindView(click = true, id = R.id.ll_end_time)
	private View mViewEndTime;
	@BindView(id = R.id.ll_circle)
	private LinearLayout mLlCircle;
	@BindView(click = true, id = R.id.ll_add_choice)
	private LinearLayout mLlAddChoice;
	@BindView(id = R.id.ll_choices)
	private LinearLayout mLlChoices;

	private CirclePicker mCirclePicker;
	private String mCircleGroupId;
	/**
	 * One holder per option row, kept in the same order as the children of mLlChoices; the first
	 * two rows are fixed and their delete buttons are hidden.
	 */
	private List<TypeViewHolder> mTypeViewHolderList = new ArrayList<PostVoteActivity.TypeViewHolder>();
	/**
	 * Vote end time, sent as epoch millis; it starts one day from now and is only replaced by a
	 * picked time at least one minute ahead.
	 */
	private DateTime mCurrentDateTime;
	private View.OnClickListener mDeleteChoiceListener;
	/**
	 * 1 means single choice and 2 means multiple choice, as isSingleChoiceMode tests; the value is
	 * sent as voteType.
	 */
	private int mVoteType = 1;// 默认单选
	/**
	 * Sent as voteNum; kept no larger than the number of option rows.
	 */
	private int mMaxSelectableCount = 1;// 目前默认最多选择1个

	@Override
	public void setRootView() {
		setContentView(R.layout.act_post_vote);
	}

	@Override
	public void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// When non-empty, getMyCircleList hides the circle picker and checkParamsAndUploadPic
			// posts to this group.
			mCircleGroupId = extras.getString("groupId");
		}
	}

	@Override
	public void initWidget() {
		mNormalHeader.initView(getString(R.string.post_vote_title), getString(R.string.post_vote_send),
				new NormalHeader.HeaderListener() {
					@Override
					public void onLeftClick(View v) {
						finish();
					}

					@Override
					public void onRightClick(View v) {
						checkParamsAndUploadPic();
					}
				});

		// Created empty here; getMyCircleList fills it once the circle list arrives.
		mCirclePicker = new CirclePicker(_context, mLlCircle);

		// Must exist before any TypeViewHolder is built, because each holder's constructor
		// attaches this listener to its delete button.
		mDeleteChoiceListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteChoice(v);
			}
		};

		// The two initial rows cannot be deleted: their delete buttons are invisible, and
		// deleteChoice ignores indexes below 2.
		TypeViewHolder viewHolder1 = new TypeViewHolder(false);
		TypeViewHolder viewHolder2 = new TypeViewHolder(false);
		viewHolder1.setHint(getString(R.string.post_vote_choice) + "1");
		viewHolder2.setHint(getString(R.string.post_vote_choice) + "2");
		mLlChoices.addView(viewHolder1.getItemView());
		mLlChoices.addView(viewHolder2.getItemView());
		mTypeViewHolderList.add(viewHolder1);
		mTypeViewHolderList.add(viewHolder2);

		// Default end time is one day ahead, shown as yyyy-MM-dd HH:mm.
		mCurrentDateTime = new DateTime().plusDays(1);
		mTvEndTime.setText(mCurrentDateTime.toString("yyyy-MM-dd HH:mm"));

		getMyCircleList();
	}

	@Override
	public void widgetClick(View v) {
		if (v == mLlAddChoice) {
			addChoice();
		} else if (v == mViewType) {
			chooseType();
		} else if (v == mViewEndTime) {
			chooseEndTime();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo selector sees every result first, so its own picking requests are handled
		// whatever the request code.
		mPhotoSelector.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE_TYPE && resultCode == RESULT_OK) {
			// The default is 2 when the extra is missing. For example, check=3 gives type 2 with
			// up to 3 choices, and check=1 gives single choice.
			mMaxSelectableCount = data.getIntExtra("check", 2);
			mVoteType = (mMaxSelectableCount >= 2) ? 2 : 1;
			updateVoteTypeText();
		} else {
			// Reached for every result except an OK result from the type chooser, including a
			// cancelled type choice.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 如果都通过了，就上传图片
	 */
	private void checkParamsAndUploadPic() {
		// The checks run in order (title, options, circle, repeat), and the first failure shows a
		// toast and stops. The trimmed title needs at least 5 characters, so "  abc  " is rejected
		// at length 3.
		String title = mEdtTitle.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			showToast("标题不允许为空");
			return;
		} else if (title.length() < 5) {
			showToast("标题长度最少要5个字");
			return;
		}

		List<String> itemStrList = new ArrayList<>();
		// All option texts are collected in row order; a single empty one aborts the whole post.
		for (int i = 0, size = mTypeViewHolderList.size(); i < size; i++) {
			String item = mTypeViewHolderList.get(i).getContent();
			itemStrList.add(item);
			if (TextUtils.isEmpty(item)) {
				showToast("选项不能为空");
				return;
			}
		}

		final String disGrpId;
		if (!TextUtils.isEmpty(mCircleGroupId)) {// 如果传过来了就用传过来的
			disGrpId = mCircleGroupId;
		} else {//让用户选择圈子，这里单独用字段保存groupId
			MyCircleVo checkedCircle = mCirclePicker.getCheckedCircle();
			if (checkedCircle == null) {
				showToast("请选择一个圈子");
				return;
			} else {
				disGrpId = checkedCircle.getGroupId();
			}
		}

		//检测是否标题、选项完全一致
		if (CircleRepeatCheckUtils.isVoteRepeat(title + JsonUtils.listToJson(itemStrList))) {
			// isVoteRepeat is given the title joined with the JSON of the option list; when it
			// reports a repeat, the post is refused.
			showToast("您的发送速度太快了，歇会儿吧");
			return;
		}

		final DiscussVoteSubjectPVo vote = new DiscussVoteSubjectPVo();
		vote.setEndTime(mCurrentDateTime.getMillis());
		vote.setTitle(title);
		vote.setVoteItems(itemStrList);
		vote.setVoteType(mVoteType);
		vote.setVoteNum(mMaxSelectableCount);

		// Only the first compressed picture is uploaded, and its returned URL is stored as the
		// vote's imgURL.
		final List<String> tmpPicList = mPhotoSelector.getCompressedList();
		if (tmpPicList == null || tmpPicList.isEmpty()) {
			// Passes true because no progress dialog is open yet. The upload path has already
			// shown one and passes false, so a single dialog stays up across both requests until
			// postVote's callbacks dismiss it.
			postVote(vote, disGrpId, true);
			return;
		}

		ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
		HttpUtils.commonUpload(new File(tmpPicList.get(0)), new CommonCallback() {
			@Override
			public void onError(int status, String message) {
				// On upload failure the screen stays open with its input, so the user can send
				// again.
				ToastUtils.dismissProgressDialog();
				showToast("图片上传失败，请重试");
			}

			@Override
			public void onSuccessStr(String imgUrl) {
				vote.setImgURL(imgUrl);
				postVote(vote, disGrpId, false);
			}
		});
	}

	/**
	 * 发送
	 */
	private void postVote(DiscussVoteSubjectPVo vote, final String disGrpId, boolean showTips) {
		if (showTips) {
			ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
		}

		HttpUtils.postVote(disGrpId, vote, new CommonCallback() {
			@Override
			public void onError(int status, String message) {
				ToastUtils.dismissProgressDialog();
				CircleRepeatCheckUtils.setVote("", 0L);
				showToast(message);
			}

			@Override
			public void onSuccessStr(String message) {
				ToastUtils.dismissProgressDialog();
				// The screen closes before the SendEvent is posted to EventBus subscribers.
				finish();
				EventBus.getDefault().post(new SendEvent(true));
			}
		});
	}

	/**
	 * 添加选项
	 */
	private void addChoice() {
		// The cap of 20 counts the two fixed rows, so up to 18 rows can be added.
		if (mTypeViewHolderList.size() >= 20) {
			showToast("最多只能添加20个选项");
			return;
		}

		TypeViewHolder viewHolder = new TypeViewHolder(true);
		// The hint is numbered by position; with 3 rows, the new row's hint ends in 4.
		viewHolder.setHint(getString(R.string.post_vote_choice) + (mTypeViewHolderList.size() + 1));
		mLlChoices.addView(viewHolder.getItemView());
		mTypeViewHolderList.add(viewHolder);
	}

	/**
	 * 删除选项
	 */
	private void deleteChoice(View btnView) {
		// Finds the row whose delete button is the clicked view; index stays -1 if none matches.
		int index = -1;
		for (int i = 0, size = mTypeViewHolderList.size(); i < size; i++) {
			TypeViewHolder typeViewHolder = mTypeViewHolderList.get(i);
			if (typeViewHolder.isClickOnThisDeleteChoiceView(btnView)) {
				index = i;
				break;
			}
		}

		// Rejects -1 and the two fixed rows, so the list never drops below two options.
		if (index >= 2) {
			mLlChoices.removeView(mTypeViewHolderList.get(index).getItemView());
			mTypeViewHolderList.remove(index);
		} else {
			return;
		}

		// Renumbers every hint so they stay consecutive; deleting row 3 of 5 makes the old rows 4
		// and 5 show 3 and 4.
		for (int i = 0, size = mTypeViewHolderList.size(); i < size; i++) {
			TypeViewHolder typeViewHolder = mTypeViewHolderList.get(i);
			typeViewHolder.setHint(getString(R.string.post_vote_choice) + (i + 1));
		}
		
		// 判断当前最大可选项是否溢出
		int choiceCount = mTypeViewHolderList.size();
		// Clamps the maximum to the remaining rows, so a maximum of 4 with 3 rows becomes 3. The
		// row count is at least 2, so the clamped value is at least 2 and mVoteType correctly
		// stays multiple choice.
		if (mMaxSelectableCount > choiceCount) {
			mMaxSelectableCount = choiceCount;
			updateVoteTypeText();
		}
	}

	/**
	 * 选择投票类型
	 */
	private void chooseType() {
		Intent intent = new Intent(_context, PostVoteChooseTypeActivity.class);
		// The chooser offers 1 up to "count" and pre-checks "current", clamped to that count.
		intent.putExtra("current", mMaxSelectableCount);
		intent.putExtra("count", mTypeViewHolderList.size());
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_TYPE);
	}

	private void updateVoteTypeText() {
		if (isSingleChoiceMode()) {
			mTvType.setText(getString(R.string.post_vote_choice_type_single));
		} else {
			// The multiple-choice text is formatted with the current maximum count.
			mTvType.setText(getString(R.string.post_vote_choice_type_multi, mMaxSelectableCount));
		}
	}

	/**
	 * 选择结束时间
	 */
	private void chooseEndTime() {
		SlideDateTimeListener listener = new SlideDateTimeListener() {
			@Override
			public void onDateTimeSet(Date date) {
				// The picked time must be at least one minute after the moment of picking; an
				// earlier time shows a toast and keeps the previous value.
				DateTime newDateTime = new DateTime().plusMinutes(1);
				DateTime checkedDateTime = new DateTime(date);
				if (checkedDateTime.isBefore(newDateTime)) {
					showToast("结束时间不能小于当前时间");
					return;
				}

				mCurrentDateTime = checkedDateTime;
				mTvEndTime.setText(mCurrentDateTime.toString("yyyy-MM-dd HH:mm"));
			}
		};

		// The picker allows dates from now up to one month ahead and opens on the current end
		// time.
		DateTime nowDateTime = new DateTime();
		new SlideDateTimePicker.Builder(getSupportFragmentManager()).setInitialDate(mCurrentDateTime.toDate())
				.setListener(listener).setMinDate(nowDateTime.toDate()).setMaxDate(nowDateTime.plusMonths(1).toDate())
				.setIs24HourTime(true).build().show();
	}

	/**
	 * 获取我的圈子列表
	 */
	private void getMyCircleList() {
		// With a known group the circle list is not needed, so the picker is hidden and no request
		// is made.
		if (!TextUtils.isEmpty(mCircleGroupId)) {
			mLlCircle.setVisibility(View.GONE);
			return;
		}

		ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
		HttpUtils.getMyCircleList(1, 0, new CommonCallback() {
			@Override
			public void onError(int status, String message) {
				ToastUtils.dismissProgressDialog();
				showToast("获取圈子列表失败");
			}

			@Override
			public void onSuccess(JSONArray response) {
				ToastUtils.dismissProgressDialog();
				// Parses the array into MyCircleVo items and hands them to the picker for display
				// and selection.
				List<MyCircleVo> dataList = JsonUtils.json2List(response.toString(), MyCircleVo[].class);
				mCirclePicker.setDataListAndNotifyDataSetChanged(dataList);
			}
		});

	}

	/**
	 * 当前是否是单选模式
	 */
	private boolean isSingleChoiceMode() {
		return mVoteType == 1;
	}

	/**
	 * Inflates one option row; deleteChoice finds a row by comparing the clicked view with this
	 * row's delete button.
	 */
	private class TypeViewHolder {

		private View itemView;
		private View deleteView;
		private EditText edtContent;

		public TypeViewHolder(boolean deleteVisible) {
			itemView = getLayoutInflater().inflate(R.layout.act_post_vote_choice_item, null);
			deleteView = itemView.findViewById(R.id.iv_delete);
			edtContent = (EditText) itemView.findViewById(R.id.edt_content);

			// INVISIBLE rather than GONE keeps the button's layout space.
			deleteView.setVisibility(deleteVisible ? View.VISIBLE : View.INVISIBLE);
			deleteView.setOnClickListener(mDeleteChoiceListener);
		}

		public boolean isClickOnThisDeleteChoiceView(View btnView) {
			return btnView == deleteView;
		}

		public void setHint(String hint) {
			edtContent.setHint(hint);
		}

		public View getItemView() {
			return itemView;
		}

		public String getContent() {
			// Trimmed, so text made only of whitespace counts as empty during validation.
			return edtContent.getText().toString().trim();
		}

	}

}
