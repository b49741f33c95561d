/*
 * Lists the order messages stored in the data cache under "MsgOrderList" and redraws them when a
 * "Pro_Msg_Order" property event arrives. Tapping a row opens the details of that message's order.
 */
package com.daltalia.xiaofan.view.person.msg;

import android.view.View;
import android.widget.AdapterView;

import com.daltalia.App;
import com.daltalia.model.MsgModel;
import com.daltalia.service.Constants;
import com.daltalia.view.BaseMsgListFragment;
import com.daltalia.xiaofan.view.LoginFragment;
import com.daltalia.xiaofan.view.MainFragment;
import com.daltalia.xiaofan.view.order.OrderDetailsFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * 
 * 订单消息列表
 * 
 */
public class OrderMsgListFragment extends BaseMsgListFragment {

	@Override
	public void jumpToLogin() {
		// App.IsOpenLogin is shared by the whole app, so only the first caller clears the back
		// stack and pushes a LoginFragment. The flag is set after the jump, and nothing here
		// resets it.
		if (!App.IsOpenLogin) {
			backStackBottom();
			jumpTo(new LoginFragment());
			App.IsOpenLogin = true;
		}
	}

	@Override
	protected void jumpToHome() {

		// If the main fragment is not found under this tag, nothing happens; otherwise its pager
		// is moved to page 0.
		MainFragment fragment = (MainFragment) getFragmentManager()
				.findFragmentByTag("MainFragment.Tag");
		if (fragment != null) {
			fragment.pagerChange(0);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The base handling runs before this type's own redraw.
		super.propertyChange(event);
		if (("Pro_Msg_Order").equalsIgnoreCase(event.getPropertyName())) {
			closeLoading();
			getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected int getType() {
		return Constants.Type_Msg_Order;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<MsgModel> getDataSource() {
		return (List<MsgModel>) App.getInstance().getDataCacheService()
				.get("MsgOrderList");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only rows whose view tag is a MsgModel open a detail page; any other tap is ignored.
		if (view.getTag() != null && view.getTag() instanceof MsgModel) {
			MsgModel model = (MsgModel) view.getTag();
			jumpTo(OrderDetailsFragment.newInstance(model.mOrderID));
		}
	}
}
