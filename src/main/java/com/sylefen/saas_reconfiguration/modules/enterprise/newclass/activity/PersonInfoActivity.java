/*
 * Shows one class member's profile. The launching intent supplies a user id and a display name,
 * the screen asks the server for that user's record, and it fills the bound views from the reply.
 * initWidget relies on initData having run first, because the title uses the name read there. The
 * decoded UserInfoVo is kept in a field so that a tap on the department row can open
 * DepartmentActivity with the full department path.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.config.Config;
import com.sylefen.saas_reconfiguration.modules.base.view.CircleImageView;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.enterprise.etputil.EtpUtil;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.UserInfoVo;
import com.sylefen.saas_reconfiguration.modules.usercenter.activity.DepartmentActivity;
import com.sylefen.saas_reconfiguration.modules.usercenter.activity.UserInfoActivity;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;

/***
 * 班级 --> 班级成员 --> 个人资料详情界面
 */
public class PersonInfoActivity extends SchoActivity {

	@BindView(id = R.id.ll_header)
	private NormalHeader header;
	@BindView(id = R.id.person_info_head)
	private CircleImageView personhead;
	@BindView(id = R.id.person_info_name)
	private TextView personname;
	@BindView(id = R.id.person_info_level)
	private TextView personlevel;
	@BindView(id = R.id.userinfo_username)
	private TextView realname;
	@BindView(id = R.id.usersex)
	private TextView personsex;
	@BindView(id = R.id.personinfo_mobile)
	private TextView personmobile;
	@BindView(id = R.id.personemail)
	private TextView personemail;
	@BindView(id = R.id.usercenter_userinfo_company_tv)
	private TextView tv_company;
	@BindView(id = R.id.personcompany)
	private TextView personcompany;
	@BindView(id = R.id.personinfo_department_tv)
	private TextView tv_department;
	@BindView(id = R.id.persondepartment)
	private TextView persondepartment;
	@BindView(id = R.id.rl_person_headview)
	private RelativeLayout head;
	@BindView(id = R.id.level_line)
	private View line;
	@BindView(id = R.id.personinfo_position_tv)
	private TextView tv_position;
	@BindView(id = R.id.personposition)
	private TextView personposition;
	@BindView(id = R.id.person_info_signature)
	private TextView personsignature;
	@BindView(id = R.id.tv_score)
	private TextView personintegral;
	@BindView(id = R.id.person_info_department)
	private RelativeLayout rlDparment;

	/*
	 * 参数
	 */
	private UserInfoVo userInfoVo;
	/**
	 * userId and userName come from the launching intent's "userId" and "name" extras;
	 * StudentInfoAdapter is one caller that supplies both.
	 */
	private long userId;
	private String userName;


	@Override
	public void setRootView() {
		setContentView(R.layout.act_personinfo);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initData() {
		super.initData();
		// When the theme has a background image, it takes priority over the flat theme color for
		// the title bar.
		if (ThemeUtils.checkIsHaveThemeBackground(getApplicationContext()))
			findViewById(R.id.title_layout)
					.setBackgroundDrawable(ThemeUtils.getThemeBackground(getApplicationContext()));
		else
			findViewById(R.id.title_layout).setBackgroundColor(
					ThemeUtils.getThemeColor(getApplicationContext()));
		
		// A missing "userId" extra falls back to 1. getLongExtra also returns that default when
		// the extra was stored as another type, so the request then goes out with id 1.
		userId = getIntent().getLongExtra("userId", 1L);
		// userName may be null; initWidget checks it before building the title.
		userName=getIntent().getStringExtra("name");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// The activity itself is the click listener, and onClick reacts only to the department
		// row.
		rlDparment.setOnClickListener(this);
		
		String title;
		// A non-empty name is put in front of the title string, while a null or empty name leaves
		// the title string alone.
		if (!TextUtils.isEmpty(userName)) {
			title = userName + getString(R.string.userCenter_personInfo_title);
		} else {
			title = getString(R.string.userCenter_personInfo_title);
		}
		
		header.initView(R.drawable.form_back, title, null, new NormalHeader.HeaderListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {
			}
		});

		// The ZHIDE package shows school, class and profession captions in place of company,
		// department and position; only the captions change, and the values still come from the
		// same record fields.
		if (Config.currentPackage == Config.PackageType.ZHIDE) {
			tv_company.setText(getString(R.string.userCenter_userinfo_school));
			tv_department.setText(getString(R.string.userCenter_userinfo_class));
			tv_position.setText(getString(R.string.userCenter_userinfo_profession));
		} else {
			tv_company.setText(getString(R.string.usercenter_userinfo_company));
			tv_department.setText(getString(R.string.usercenter_userinfo_department));
			tv_position.setText(getString(R.string.usercenter_userinfo_position));
		}
		
		head.setBackgroundColor(ThemeUtils.getThemeColor(this));
		line.setVisibility(View.GONE);
		personlevel.setTextColor(ThemeUtils.getThemeColor(this));
		
		// The request starts last, after every view it fills has been styled and labelled.
		getPersonInfo();

	}

	/**
	 * Fetches the record for userId. A successful reply must parse as JSON with a true "flag"; its
	 * "result" string then goes through EtpUtil.decodeUtf8 before being mapped to UserInfoVo. An
	 * unparsable reply or a false flag leaves the screen as laid out with no message, and only a
	 * network failure shows a toast.
	 */
	private void getPersonInfo() {
		HttpUtils.getStudyPersonInfo(userId, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				JSONObject json = JsonUtils.getObject(t);
				super.onSuccess(t);
				if (json != null) {
					boolean flag = json.optBoolean("flag");
					String result = json.optString("result");
					if (flag) {
						// onClick later reads this stored object; until it is set the field stays
						// null and department taps do nothing.
						userInfoVo = JsonUtils.jsonToObject(
								EtpUtil.decodeUtf8(result), UserInfoVo.class);
						showInfo(userInfoVo);
					}

				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				showToast(getString(R.string.netWork_error));
			}

		});

	}

	private void showInfo(UserInfoVo vo) {
		if (vo != null) {
			ImageUtils.LoadAvatar(personhead, vo.getAvasterURL(), vo.getSex());
			personname.setText(vo.getNickName());

			personlevel.setText("Lv." + vo.getLevel());
			realname.setText(vo.getRealName());
			personsex.setText(vo.getGender());
			personmobile.setText(vo.getUsername());
			personemail.setText(vo.getEmail());
			personcompany.setText(vo.getOrgName());
			// The department path is reshaped by UserInfoActivity.deptChanged for display only,
			// while onClick forwards the raw getDeptFullName value.
			persondepartment.setText(UserInfoActivity.deptChanged(vo.getDeptFullName()));
			personposition.setText(vo.getPosition());
			// The second format argument is the total for the next level, the points still needed
			// plus the points held; for example, 80 to go with 120 held gives 200.
			String level = String.format(getString(R.string.userCenter_personInfo_integral),
					vo.getIntegralAmountStr(), vo.getIntegralToNextLevel() + vo.getIntegralAmount());
			personintegral.setText(level);

			// A null or empty remark hides the signature row instead of showing a blank line.
			if (vo.getRemark() != null && !TextUtils.isEmpty(vo.getRemark())) {
				personsignature.setText(vo.getRemark());
				personsignature.setVisibility(View.VISIBLE);
			} else
				personsignature.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_info_department:
			// Taps made before the record has loaded are ignored.
			if (userInfoVo != null) {
				Intent intent = new Intent(_context, DepartmentActivity.class);
				intent.putExtra("fullDept", userInfoVo.getDeptFullName());
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

}
