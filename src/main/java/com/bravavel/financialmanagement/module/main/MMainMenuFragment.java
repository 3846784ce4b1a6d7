/*
 * Shows the side menu's account panel: one layout with login and register buttons for a signed-out
 * user, another with a welcome line and logout and reset-password buttons for a signed-in one.
 * onResume picks the panel from the "isLogin" flag in the MSessionManager session every time the
 * fragment resumes, so coming back from the login screen updates it. The logout button clears the
 * session keys and switches panels at once. The other buttons open the login, registration or
 * password-reset screens, and their casts need the host activity to be an MMainActivity.
 */
package com.bravavel.financialmanagement.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.entity.MUser;
import com.bravavel.financialmanagement.module.login.MForgetPwdStepOneActivity;
import com.bravavel.financialmanagement.module.login.MLoginActivity;
import com.bravavel.financialmanagement.module.login.MRegisterStepOneActivity;
import com.bravavel.financialmanagement.util.MSessionManager;

public class MMainMenuFragment extends Fragment implements View.OnClickListener {

	private Button loginBtn;
	private Button regBtn;
	private LinearLayout logout_ll;
	private LinearLayout login_ll;
	private TextView welcom_tip;
	private Button exit_btn;
	private Button reset_pwd_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = inflater.inflate(R.layout.layout_menu, null);
		logout_ll = (LinearLayout)inflate.findViewById(R.id.logout_ll);
		regBtn = (Button)inflate.findViewById(R.id.reg_btn);
		loginBtn = (Button)inflate.findViewById(R.id.login_btn);
		regBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		
		login_ll =  (LinearLayout)inflate.findViewById(R.id.login_ll);
		welcom_tip = (TextView)inflate.findViewById(R.id.welcom_tip);
		exit_btn = (Button)inflate.findViewById(R.id.exit_btn);
		
		reset_pwd_btn = (Button)inflate.findViewById(R.id.reset_pwd_btn);
		exit_btn.setOnClickListener(this);
		reset_pwd_btn.setOnClickListener(this);
		return inflate;
	}

	@Override
	public void onResume() {
		// A missing "isLogin" entry, as after logout, leaves both panels at whatever visibility
		// they already had.
		Object tmp = MSessionManager.getInstance().getSession().get("isLogin");
		if(null!=tmp){
			boolean bTmp = (Boolean) tmp;
			if(bTmp==true){
				logout_ll.setVisibility(View.GONE);
				login_ll.setVisibility(View.VISIBLE);
				// A true flag expects "userInfo" to hold an MUser, and its phone number starts the
				// welcome text.
				welcom_tip.setText(""+((MUser)MSessionManager.getInstance().getSession().get("userInfo")).getPhoneNum()+",你好");
			}else{
				logout_ll.setVisibility(View.VISIBLE);
				login_ll.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn: {
			Intent intent2 = new Intent(getActivity(), MLoginActivity.class);
			startActivity(intent2);
			((MMainActivity) getActivity()).setGoBack();
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			((MMainActivity) getActivity()).setGoBack();
			break;
		}
		case R.id.reg_btn:
			Intent intent = new Intent(getActivity(), MRegisterStepOneActivity.class);
			startActivity(intent);
			((MMainActivity) getActivity()).setGoBack();
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			((MMainActivity) getActivity()).setGoBack();
			break;
		case R.id.exit_btn:
			// Both keys are removed, so the next onResume finds no flag and keeps the signed-out
			// panel that is shown here.
			MSessionManager.getInstance().getSession().remove("isLogin");
			MSessionManager.getInstance().getSession().remove("userInfo");
			logout_ll.setVisibility(View.VISIBLE);
			login_ll.setVisibility(View.GONE);
			break;
		case R.id.reset_pwd_btn:
			Intent rintent = new Intent(getActivity(), MForgetPwdStepOneActivity.class);
			// The forget-password activity is reused here, with a "title" extra set to the
			// reset-password text.
			rintent.putExtra("title", "重置密码");
			startActivity(rintent);
			((MMainActivity) getActivity()).setGoBack();
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			((MMainActivity) getActivity()).setGoBack();
			break;
		default:
			break;
		}
	}

	private View inflate;

}
