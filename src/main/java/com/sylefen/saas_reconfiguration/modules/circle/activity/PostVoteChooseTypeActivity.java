/*
 * Lets the user pick how many options a vote allows, from 1 up to the "count" extra, starting from
 * the "current" extra clamped to that count. Tapping a row stores its 1-based number and redraws
 * the list so that only that row's check image is selected. The header's right button returns the
 * number as "check" with RESULT_OK, and the left button finishes without setting a result.
 */
package com.sylefen.saas_reconfiguration.modules.circle.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 领课圈-发起-发起投票-选择最多可选几项
 */
public class PostVoteChooseTypeActivity extends SchoActivity {

	@BindView(id = R.id.normal_header)
	private NormalHeader mNormalHeader;
	@BindView(id = R.id.list_view)
	private ListView mListView;

	private ItemAdapter mAdapter;
	private List<Integer> mItemList = new ArrayList<>();
	/**
	 * 1-based chosen count; the row at position p stands for p+1.
	 */
	private int mCurrentChecked;

	@Override
	public void setRootView() {
		setContentView(R.layout.act_post_vote_choose_type);
	}

	@Override
	public void initData() {
		// Defaults are 1 and 2. For example, current 5 with count 3 is clamped to 3.
		mCurrentChecked = getIntent().getIntExtra("current", 1);
		
		int maxSelectableCount = getIntent().getIntExtra("count", 2);
		if (mCurrentChecked > maxSelectableCount) {
			mCurrentChecked = maxSelectableCount;
		}
		
		mItemList.clear();
		// Fills 1..count; a count of 0 or less leaves the list empty.
		for (int i = 1; i <= maxSelectableCount; i++) {
			mItemList.add(i);
		}
	}

	@Override
	public void initWidget() {
		mNormalHeader.initView(getString(R.string.post_vote_choice_type), getString(R.string.sure),
				new NormalHeader.HeaderListener() {
					@Override
					public void onLeftClick(View v) {
						finish();
					}

					@Override
					public void onRightClick(View v) {
						Intent data = new Intent();
						data.putExtra("check", mCurrentChecked);
						setResult(RESULT_OK, data);
						finish();
					}
				});

		mAdapter = new ItemAdapter(_context, mItemList);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 becomes 1, meaning single choice; the redraw moves the check mark.
				mCurrentChecked = position + 1;
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	private class ItemAdapter extends SchoBaseAdapter<Integer> {

		public ItemAdapter(Context context, List<Integer> list) {
			super(context, list);
		}

		@Override
		public void setData(List<Integer> data) {

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.act_post_vote_choose_type_item, null);
			}

			TextView tv_item = (TextView) ViewHolder.get(convertView, R.id.tv_item);
			ImageView iv_check = (ImageView) ViewHolder.get(convertView, R.id.iv_check);

			// Row 0 shows the single-choice text; other rows show the multiple-choice text with
			// position+1.
			if (position == 0) {
				tv_item.setText(getString(R.string.post_vote_choice_type_single));
			} else {
				tv_item.setText(getString(R.string.post_vote_choice_type_multi, position + 1));
			}

			// The selection is set on every bind, because a recycled row view may carry an earlier
			// row's state.
			iv_check.setSelected((position + 1 == mCurrentChecked));

			return convertView;
		}

	}

}
