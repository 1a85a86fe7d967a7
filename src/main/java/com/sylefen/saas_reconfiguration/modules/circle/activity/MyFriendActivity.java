/*
 * Lets the user pick members from a group's colleague list, with a search box, a letter side bar
 * and a horizontal strip of chosen members, and returns the choice to the caller. initData reads
 * the group id, any earlier choice and an optional limit from the intent. initWidget wires the
 * views and starts getData, whose response getDataSucceed filters and loads. The two lists
 * chosenUserList and chosenUserIdList are changed together in checkTheUser and getDataSucceed.
 * Pressing the header's right button with at least one member chosen finishes with RESULT_OK and a
 * FriendListBean under "choose".
 */
package com.sylefen.saas_reconfiguration.modules.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.circle.adapter.MemberSelectedAdapter;
import com.sylefen.saas_reconfiguration.modules.circle.adapter.MyFriendAdapter;
import com.sylefen.saas_reconfiguration.modules.circle.bean.FriendListBean;
import com.sylefen.saas_reconfiguration.modules.circle.bean.UserInfo3rdVo;
import com.sylefen.saas_reconfiguration.modules.circle.view.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 类描述： 联系人页面（自定义索引字母）
 *
 */
public class MyFriendActivity extends SchoActivity {
	@BindView(id = R.id.selected_member)
	private RecyclerView mSelectedMemberView;
	@BindView(id = R.id.ll_header)
	private NormalHeader mHeaderView;
	@BindView(id = R.id.lvContact)
	private ListView mListView;
	@BindView(id = R.id.sideBar)
	private SideBar mSideBar;
	@BindView(id = R.id.tv_contact_index)
	private TextView mTvContactIndex;
	@BindView(id = R.id.friend_search)
	private EditText mEditText;

	private MemberSelectedAdapter memberSelectedAdapter;
	private MyFriendAdapter mAdapter;
	/**
	 * The most members that may be chosen; Integer.MAX_VALUE means no limit and also switches the
	 * header to the count-only format.
	 */
	private int maxAccount = Integer.MAX_VALUE;
	/**
	 * Concatenation of each listed user's getNickIndexKey, in list order; rebuilt whenever
	 * listViewUserList is refilled and passed to the adapter.
	 */
	private String firstCharStr = "";
	private String groupId = "";
	/**
	 * Kept in the same order as chosenUserList, because checkTheUser removes from both lists by
	 * the same index.
	 */
	private ArrayList<Long> chosenUserIdList = new ArrayList<Long>();
	private List<UserInfo3rdVo> chosenUserList = new ArrayList<UserInfo3rdVo>();
	/**
	 * Full server list minus the current user; searches always filter this list.
	 */
	private List<UserInfo3rdVo> myFriendList = new ArrayList<UserInfo3rdVo>();
	/**
	 * The rows currently shown, possibly filtered; it is refilled in place with clear and addAll,
	 * never reassigned.
	 */
	private List<UserInfo3rdVo> listViewUserList = new ArrayList<UserInfo3rdVo>();
	/**
	 * The signed-in user's id from SPUtils key userid, or null; it drops that user from the list
	 * and blocks choosing them.
	 */
	private String mCurrentUserId;

	@Override
	public void setRootView() {
		setContentView(R.layout.act_my_friend);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Read only when extras exist, so without extras groupId stays the empty string.
			groupId = getIntent().getStringExtra("groupId");
			// A previous choice under "choosed" is copied into both chosen lists, so reopening the
			// screen keeps earlier selections.
			FriendListBean friendListBean = (FriendListBean) bundle.getSerializable("choosed");
			if (friendListBean != null) {
				chosenUserIdList.addAll(friendListBean.getChosenUserIdList());
				chosenUserList.addAll(friendListBean.getChosenList());
			}
			maxAccount = getIntent().getIntExtra("limited", Integer.MAX_VALUE);
		}
		mCurrentUserId = SPUtils.getString("userid", null);
	}

	@Override
	public void initWidget() {
		// The literal right-button text is a placeholder that updateHeaderRightButtonText replaces
		// later in this method.
		mHeaderView.initView(getString(R.string.userCenter_myFriend_title), "完成(0/3)", true, new NormalHeader.HeaderListener() {
			@Override
			public void onRightClick(View v) {
				// Returns a result only when something is chosen; an empty choice shows a toast
				// and the screen stays open.
				if (!Utils.listIsNullOrEmpty(chosenUserList)) {
					Intent intent = new Intent();
					FriendListBean bean = new FriendListBean();
					bean.setChosenList(chosenUserList);
					bean.setChosenUserIdList(chosenUserIdList);
					Bundle bundle = new Bundle();
					bundle.putSerializable("choose", bean);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast("先选择成员啊！亲");
				}
			}

			@Override
			public void onLeftClick(View v) {
				finish();
			}
		});

		// firstCharStr is empty here; getDataSucceed and updateListByKeyword later pass the
		// rebuilt string through updateFirstCharStr.
		mAdapter = new MyFriendAdapter(this, listViewUserList, chosenUserIdList, firstCharStr);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		mSideBar.setListView(mListView);
		mSideBar.setTextView(mTvContactIndex);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters after every edit, deletions included, so clearing the box restores the
				// full list, since every nickname contains the empty string.
				updateListByKeyword(s.toString());
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checkTheUser(position);
			}
		});

		updateHeaderRightButtonText();

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_context);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mSelectedMemberView.setLayoutManager(linearLayoutManager);
		memberSelectedAdapter = new MemberSelectedAdapter(_context);
		memberSelectedAdapter.setIsNickName(true);
		memberSelectedAdapter.setData(chosenUserList);
		mSelectedMemberView.setAdapter(memberSelectedAdapter);
		getData();
	}

	private void checkTheUser(int position) {
		// position indexes the filtered listViewUserList, so picking works while a search is
		// active.
		UserInfo3rdVo itemVo = listViewUserList.get(position);
		boolean isChecked = false;
		int checkIndex = -1;
		// Membership is checked by user id rather than object identity, because chosen users may
		// come from the intent bean instead of this list.
		for (int i = 0; i < chosenUserList.size(); i++) {
			if (chosenUserList.get(i).getUserId() == itemVo.getUserId()) {
				isChecked = true;
				checkIndex = i;
				break;
			}
		}
		if (isChecked && checkIndex != -1) { // 移除
			chosenUserList.remove(checkIndex);
			// remove with an int argument removes by position on the Long list, which keeps the
			// two lists aligned.
			chosenUserIdList.remove(checkIndex);
			memberSelectedAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			updateHeaderRightButtonText();
		} else { // 添加

			// The own id is compared as text because mCurrentUserId is stored as a string.
			if (!TextUtils.isEmpty(mCurrentUserId) && mCurrentUserId.equals(itemVo.getUserId() + "")) {
				showToast("不能@自己哦");
			} else {
				// With maxAccount 3 and three members chosen, a fourth pick shows the limit toast
				// and adds nothing.
				if (chosenUserList.size() >= maxAccount) {
					showToast("最多只能邀请" + maxAccount + "个成员");
				} else {
					chosenUserList.add(itemVo);
					chosenUserIdList.add(itemVo.getUserId());
					memberSelectedAdapter.notifyDataSetChanged();
					mAdapter.notifyDataSetChanged();
					updateHeaderRightButtonText();
				}
			}
		}
	}

	/**
	 * Shows the selected count (and the limit, if any) on the header's right button.
	 */
	private void updateHeaderRightButtonText() {
		String num;
		// With no limit and two chosen, only the count 2 is formatted; with a limit of 5 the
		// format gets 2 and 5.
		if (maxAccount == Integer.MAX_VALUE) {
			num = String.format(getString(R.string.userCenter_myFriend_num2), chosenUserIdList.size());
		} else {
			num = String.format(getString(R.string.userCenter_myFriend_num), chosenUserIdList.size(), maxAccount);
		}

		mHeaderView.setRightButtonText(num);
	}

	private void getData() {
		// The dialog is dismissed in the callback's onFinish.
		ToastUtils.showProgressDialog(this, getString(R.string.xlistview_header_hint_loading));
		HttpUtils.getColleagueListInGroup(groupId, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				getDataSucceed(t);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				showToast(getString(R.string.netWork_error));
			}

			@Override
			public void onFinish() {
				ToastUtils.dismissProgressDialog();
			}
		});
	}

	private void getDataSucceed(String data) {
		// An empty body, unparseable JSON, a false flag or an empty result each ends in a toast
		// and leaves the lists unchanged.
		if (StringUtils.isEmpty(data)) {
			showToast(getString(R.string.getData_error));
		} else {
			JSONObject jsonData = JsonUtils.getObject(data);
			if (jsonData == null) {
				showToast(getString(R.string.getData_error));
			} else {
				boolean success = jsonData.optBoolean("flag");
				if (!success) {
					showToast(jsonData.optString("errorMsg"));
				} else {
					String result = jsonData.optString("result");
					if (Utils.isEmpty(result)) {
						showToast(getString(R.string.loading_dataNull));
					} else {
						List<UserInfo3rdVo> resultList = JsonUtils.json2List(result,
								new TypeToken<List<UserInfo3rdVo>>() {
								}.getType());

						myFriendList.clear();
						listViewUserList.clear();
						// Drops the current user from the server list; because of the break, only
						// the first match is removed.
						if (!TextUtils.isEmpty(mCurrentUserId)) {
							for (int i = 0; i < resultList.size(); i++) {
								if (mCurrentUserId.equals(resultList.get(i).getUserId() + "")) {
									resultList.remove(i);
									break;
								}
							}
						}
						// Flags which chosen users still appear in the fresh list: chosen [A, B,
						// C] and result [A, C] give [true, false, true], so B is dropped.
						List<Boolean> isUserExistInTheDataList = new ArrayList<Boolean>();
						for (int i = 0; i < chosenUserList.size(); i++) {
							isUserExistInTheDataList.add(false);
						}
						for (int i = 0; i < resultList.size(); i++) {
							for (int j = 0; j < chosenUserList.size(); j++) {
								if (resultList.get(i).getUserId() == chosenUserList.get(j).getUserId()) {
									isUserExistInTheDataList.set(j, true);
								}
							}
						}
						// Walks backwards so that removing index i does not shift the indices
						// still to be checked.
						for (int i = chosenUserList.size() - 1; i >= 0; i--) {
							if (!isUserExistInTheDataList.get(i)) {
								// keep the id list in step with the user list
								chosenUserIdList.remove(Long.valueOf(chosenUserList.get(i).getUserId()));
								chosenUserList.remove(i);
							}
						}
						memberSelectedAdapter.notifyDataSetChanged();
						updateHeaderRightButtonText();

						// Both lists get the same users; the search filters myFriendList and shows
						// its matches in listViewUserList.
						myFriendList.addAll(resultList);
						listViewUserList.addAll(resultList);

						StringBuilder firstCharSb = new StringBuilder();
						for (int i = 0; i < myFriendList.size(); i++) {
							UserInfo3rdVo user = myFriendList.get(i);
							firstCharSb.append(user.getNickIndexKey());
						}
						firstCharStr = firstCharSb.toString();
						mAdapter.updateFirstCharStr(firstCharStr);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private void updateListByKeyword(String keyword) {
		// A case-sensitive substring match on nickname, always against the full myFriendList, so
		// both narrowing and widening the keyword work.
		List<UserInfo3rdVo> tempList = new ArrayList<UserInfo3rdVo>();
		for (int i = 0; i < myFriendList.size(); i++) {
			if (myFriendList.get(i).getNickName().contains(keyword)) {
				tempList.add(myFriendList.get(i));
			}
		}

		StringBuilder firstCharSb = new StringBuilder();
		for (int i = 0; i < tempList.size(); i++) {
			firstCharSb.append(tempList.get(i).getNickIndexKey());
		}
		firstCharStr = firstCharSb.toString();

		// Refilled in place, then the adapter is given the matching index string and notified.
		listViewUserList.clear();
		listViewUserList.addAll(tempList);
		mAdapter.updateFirstCharStr(firstCharStr);
		mAdapter.notifyDataSetChanged();
	}
}
