/*
 * Lists the special messages cached under "MsgSpecialList", with the same login and home handling
 * as the other message lists. It redraws on a "Pro_Msg_Special" event.
 */
package com.daltalia.xiaofan.view.person.msg;

import com.daltalia.App;
import com.daltalia.model.MsgModel;
import com.daltalia.service.Constants;
import com.daltalia.view.BaseMsgListFragment;
import com.daltalia.xiaofan.view.LoginFragment;
import com.daltalia.xiaofan.view.MainFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * 
 * 特别消息列表
 * 
 */
public class SpeMsgListFragment extends BaseMsgListFragment {

	@Override
	public void jumpToLogin() {
		// Because the global App.IsOpenLogin flag is set right after the jump, a second call does
		// not push another login page.
		if (!App.IsOpenLogin) {
			backStackBottom();
			jumpTo(new LoginFragment());
			App.IsOpenLogin = true;
		}
	}

	@Override
	protected void jumpToHome() {
		// If no fragment is tagged "MainFragment.Tag", the call does nothing.
		MainFragment fragment = (MainFragment) getFragmentManager()
				.findFragmentByTag("MainFragment.Tag");
		if (fragment != null) {
			fragment.pagerChange(0);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// The name is compared without regard to case, after the base class has handled the event.
		if (("Pro_Msg_Special")
				.equalsIgnoreCase(event.getPropertyName())) {
			closeLoading();
			getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected int getType() {
		return Constants.Type_Msg_Special;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<MsgModel> getDataSource() {
		return (List<MsgModel>) App.getInstance().getDataCacheService()
				.get("MsgSpecialList");
	}
}
