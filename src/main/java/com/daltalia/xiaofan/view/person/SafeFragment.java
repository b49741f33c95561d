package com.daltalia.xiaofan.view.person;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.model.User;
import com.daltalia.view.BaseFragment;
import com.daltalia.view.person.IsBindedPhoneFragment;
import com.daltalia.xiaofan.R;

public class SafeFragment extends BaseFragment {

	private LinearLayout layout1, layout2,layoutBank;
	private TextView mTxtPhone;
	private ImageView gotologin;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_person_safe;
	}

	protected void init() {
		super.init();
		

		mTxtPhone = (TextView) findViewById(R.id.txtPhone);
		User user = App.getInstance().getUserService().getCurrentUser();
		mTxtPhone.setText(user.mPhone);
		
		
		int[] ids = {
				R.id.phoneContainer, 
				R.id.pwdContainer
		};
		for (int i = 0; i < ids.length; i++){
			((View) findViewById(ids[i])).setOnClickListener(this);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (!hidden) {
			
			User user = App.getInstance().getUserService().getCurrentUser();
			mTxtPhone.setText(user.mPhone);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int id = v.getId();

		if (id == R.id.phoneContainer) {
			jumpTo(new IsBindedPhoneFragment());
		} else if (id == R.id.pwdContainer) {
			jumpTo(new AlterPwdFragment());
		} 
	}
}
