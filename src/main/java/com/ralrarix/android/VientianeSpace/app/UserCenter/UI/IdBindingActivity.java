/*
 * Lets the user enter a real name and ID number, plus a phone number and SMS code when the stored
 * profile has no mobile, and binds them on the server. initView fills the form from the stored
 * profile and hides the phone section when a mobile is present. onCode requests an SMS code and
 * starts a 60-second countdown through the handler. onSave validates the fields in order and picks
 * one of two URLs by the same mobile test. After success it writes the entered name into the
 * stored profile and opens the main screen.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.IDCardUtils;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import java.text.ParseException;

/**
 * 绑定身份认证
 */
@ContentView(R.layout.activity_id_binding)
public class IdBindingActivity extends MilanixActivity {
	@ViewInject(R.id.name_edit)//姓名
	private EditText name_edit;
	@ViewInject(R.id.id_edit)//身份证号
	private EditText id_edit;
	@ViewInject(R.id.get_code)//获取验证码
	private TextView get_code;
	@ViewInject(R.id.code)//验证码
	private EditText code;
	@ViewInject(R.id.tel_edit)//电话号码
	private EditText tel_edit;
	@ViewInject(R.id.other_show)//手机号和验证码布局
	private LinearLayout other_show;


	@ViewInject(R.id.checkbox)
	private CheckBox checkbox;

	/**
	 * Message code for countdown ticks; totle_time holds the seconds left and is set back to 60
	 * when a countdown ends.
	 */
	private final int START_TIME = 1;
	private int totle_time = 60;



	public static final String EXTRA_ID_TEXT = "id_num";

	private String strName;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == START_TIME) {

				// The label runs from 60s down to 2s; the tick that finds 1 left resets the button
				// instead of showing 1s.
				if (totle_time > 1) {
					get_code.setText(totle_time + "s");    //倒计时开始
					totle_time--;

					get_code.setTextColor(Color.parseColor("#999999"));

					get_code.setEnabled(false);
					get_code.setBackgroundResource(R.drawable.gray_stroke_rect_bg);
					// The same handler is re-posted each second while the countdown runs.
					handler.sendEmptyMessageDelayed(START_TIME, 1000);

				} else {
					totle_time = 60;
					get_code.setText("获取");
					get_code.setTextColor(Color.parseColor("#f2992f"));
					get_code.setBackgroundResource(R.drawable.red_stroke_rect_bg);
					get_code.setEnabled(true);    //倒计时一分钟完成

				}
			}
		}
	};

	@Override
	protected void initView() {
		JSONObject userData = PreferencesUtil.getInstatnce(this).getUser();
		// Without a stored profile, an error with code 0401 is reported and the form stays empty.
		if (userData == null) {
			RequestResult.error(this, "0401", "未登录");
			return;
		}

		// An empty mobile in the profile means the phone and code fields are needed, so they are
		// shown; onSave applies the same test.
		if(!StringUtils.isEmpty(userData.getString("mobile"))){
			other_show.setVisibility(View.GONE);
		}else{
			other_show.setVisibility(View.VISIBLE);
		}

		String nameStr = userData.getString("username");

		// Falls back to the separately stored user name when the profile's username is empty.
		nameStr = TextUtils.isEmpty(nameStr) ? PreferencesUtil.getInstatnce(this).getUserName() : nameStr;

		String idStr = userData.getString("id_number");

		name_edit.setText(nameStr);
		id_edit.setText(idStr);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void oberserMsg(String msg, JSONObject data) {

	}

	@Event(value = {R.id.get_code}, type = View.OnClickListener.class)
	private void onCode(View v) {

		final String mobile = tel_edit.getText().toString().trim();
		if (StringUtils.isEmpty(mobile)) {
			showWarning("请输入手机号码");
			return;
		}
		// Only the length is checked, so any eleven characters pass.
		if (mobile.length() != 11) {
			showWarning("手机号码必须是11位");
			return;
		}

		EGRequestParams params = new EGRequestParams();
		params.addBodyParameter("mobile", mobile);
		HttpHelper.post(this, HttpUrls.YZM, params, new HttpHelper.Ok() {
			@Override
			public void complete(String result) {
			}

			@Override
			public void success(String body) {
				// The countdown starts only after the server accepts the code request, so a failed
				// send leaves the button enabled.
				// A second reply drops the pending tick, so only one countdown runs.
				handler.removeMessages(START_TIME);
				handler.sendEmptyMessage(START_TIME);
			}
		});
	}

	@Event(value = {R.id.save}, type = View.OnClickListener.class)
	private void onSave(View view) {
		final JSONObject userData = PreferencesUtil.getInstatnce(this).getUser();
		if (userData == null) {
			startActivity(LoginActivity.class, "登录");
			return;
		}

		String codeStr = code.getText().toString().trim();

        String mobile = tel_edit.getText().toString().trim();
		// Phone and code are required only for a profile without a mobile; otherwise whatever is
		// typed in them is not sent.
		if(StringUtils.isEmpty(userData.getString("mobile"))){
			if (StringUtils.isEmpty(mobile)) {
				showWarning("请输入手机号码");
				return;
			}

			if (StringUtils.isEmpty(codeStr)) {
				showWarning("请输入验证码");
				return;
			}
		}

		strName = name_edit.getText().toString().trim();
		if (StringUtils.isEmpty(strName)) {
			showWarning("请输入姓名");
			return;
		}


		String idNum = id_edit.getText().toString().trim();
		if (StringUtils.isEmpty(idNum)) {
			showWarning("请输入身份证号码");
			return;
		}
		// The ID format check runs for 15 or 18 characters; any other length is turned away with the
		// same warning. A ParseException is printed and the save continues.
		if (idNum.length() == 15 || idNum.length() == 18) {
			try {
				if (!IDCardUtils.isIDCard(idNum)) {
					showWarning("身份证号码格式不正确");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			showWarning("身份证号码格式不正确");
			return;
		}
		// The agreement checkbox is tested after all the fields, so field warnings appear first.
		if (!checkbox.isChecked()) {
			showWarning("请先同意赏金任务功能使用说明");
			return;
		}
		final EGRequestParams params = new EGRequestParams();


		// A profile with a mobile sends only the ID number and name to this URL; one without a
		// mobile switches URL and adds the phone and code.
		String url = HttpUrls.BIND_IDCARD_NO_MOBILE;

		if(StringUtils.isEmpty(userData.getString("mobile"))){
			url = HttpUrls.BIND_IDCARD;
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("verify_code", codeStr);
		}

		params.addBodyParameter("IdNumber", idNum);
		params.addBodyParameter("username", strName);

		HttpHelper.post(this, url, params, new HttpHelper.Ok() {
			@Override
			public void success(String body) {
				PreferencesUtil preferencesUtil = PreferencesUtil.getInstatnce(IdBindingActivity.this);
				// The profile is read again here instead of reusing the copy from the start of
				// onSave, so the new name goes onto the latest stored record.
				JSONObject userData = preferencesUtil.getUser();
				if (userData == null) {
					startActivity(LoginActivity.class, "登录");
					return;
				}
				userData.put("username", strName);
				preferencesUtil.saveUser(userData.toJSONString());
				preferencesUtil.saveUserName(strName);
				// Opens the main screen and then finishes this one, so going back does not return
				// to the form.
				startActivity(MainActivity.class, "首页");
				finish();
			}

			@Override
			public void complete(String result) {


			}
		});

	}

	@Event(value = R.id.setBack, type = View.OnClickListener.class)
	private void onSetBack(View view) {
		// Opens the main screen; unlike the save path, this handler does not call finish.
		startActivity(MainActivity.class, "首页");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home item opens the main screen, and the item is still passed to the
		// superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			startActivity(MainActivity.class, "首页");
		}
		return super.onOptionsItemSelected(item);
	}

	@Event(value = {R.id.t_tv1}, type = View.OnClickListener.class)
	private void onRules(View view) {
		Bundle bundle = new Bundle();
		// The rules page receives its address in the bundle under the key url.
		bundle.putString("url", HttpUrls.TASK_RULES);
		startActivity(CommRulesActivity.class, "", bundle);
	}
}
