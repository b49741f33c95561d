package com.daltalia.xiaofan.view.person;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.User;
import com.daltalia.service.HanNongSite;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;
import com.daltalia.xiaofan.view.person.msg.OrderMsgListFragment;
import com.daltalia.xiaofan.view.person.msg.SpeMsgListFragment;
import com.daltalia.xiaofan.view.person.msg.SysMsgListFragment;

import org.json.JSONObject;

public class MsgFragment extends BaseStoreFragment {
	
	private BroadcastReceiver receiver;
	private ImageView redspot1;
	private ImageView redspot2;
	private ImageView redspot3;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_person_msg;
	}

	protected void init() {
		super.init();

		int[] ids = {
				R.id.msgOrder,
				R.id.msgSpecial,
				R.id.msgSystem
		};
		for (int i = 0; i< ids.length; i++){
			((View) findViewById(ids[i])).setOnClickListener(this);
		}
		
		redspot1=(ImageView)findViewById(R.id.redspot1);
		redspot2=(ImageView)findViewById(R.id.redspot2);
		redspot3=(ImageView)findViewById(R.id.redspot3);
		
		getUnreadMun();
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if(!hidden){
			getUnreadMun();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
		case R.id.msgOrder:
			jumpTo(new OrderMsgListFragment());
			break;
		case R.id.msgSpecial:
			jumpTo(new SpeMsgListFragment());
			break;
		case R.id.msgSystem:
			jumpTo(new SysMsgListFragment());
			break;
		}
	}
	
	private void getUnreadMun() {
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				
				String result = "";
				
				try {
					
					String url = HanNongSite.GetUnreadMun;
					User user = App.getInstance().getUserService().getCurrentUser();
					
					url = HanNongSite.generateRequestUrl(url,
							new String[] { 
									"userid", user.mUserID,
									"tokenid", user.mTokenID
									}
							);
					result = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				
				try{
					JSONObject json = new JSONObject(result);
					if(json.optInt("status")==1){
						JSONObject nowJson=json.optJSONArray("data").optJSONObject(0);
						String SysMsgMun=nowJson.optString("systemMsgNums");
						String OrdersMsgMun=nowJson.optString("ordersMsgNums");
						String SpeMsgMun=nowJson.optString("specialMsgNums");
						
						redspot1.setVisibility(Integer.valueOf(OrdersMsgMun)>0 ? View.VISIBLE : View.GONE);
						redspot2.setVisibility(Integer.valueOf(SpeMsgMun)>0 ? View.VISIBLE : View.GONE);
						redspot3.setVisibility(Integer.valueOf(SysMsgMun)>0 ? View.VISIBLE : View.GONE);
						
					}
				}catch(Exception e){
					Log.e("", e);
				}
				
				
			}
		}.execute();
		
	}

}
