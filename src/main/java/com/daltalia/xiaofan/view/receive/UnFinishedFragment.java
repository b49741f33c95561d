/*
 * Unfinished-orders tab: sends data type 1 with requests. Each "GetUnfinishedOrder_Success" event
 * replaces its list, notifies the inherited adapter and stops the refresh indicators.
 */
package com.daltalia.xiaofan.view.receive;

import android.widget.BaseAdapter;

import com.daltalia.model.ReceiveMoneyModel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class UnFinishedFragment extends BaseReceiceFragment {

	ArrayList<ReceiveMoneyModel> lists = new ArrayList<ReceiveMoneyModel>();

	@Override
	protected boolean getIsVisible() {
		return false;
	}

	@Override
	protected ArrayList<ReceiveMoneyModel> getOrDataSource() {
		return lists;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equalsIgnoreCase(
				"GetUnfinishedOrder_Success")) {
			// A null value skips the adapter notification but still stops the indicators. Every
			// event, matched or not, is then passed on to the superclass.
			lists = (ArrayList<ReceiveMoneyModel>) event.getNewValue();
			if (lists != null)
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
			closeLoading();
		}
		super.propertyChange(event);
	}

	@Override
	protected int getDataType() {
		return 1;
	}

}
