/*
 * Base for the store's fragments: it opens login only while App.IsOpenLogin is false and then sets
 * the flag, and it returns home by switching MainFragment's pager to page 0.
 */
package com.daltalia.xiaofan.view;

import com.daltalia.App;
import com.daltalia.view.BaseFragment;

public class BaseStoreFragment extends BaseFragment {

	@Override
	protected int getLayoutID() {
		return 0;
	}

	@Override
	protected void jumpToLogin() {
		 if(!App.IsOpenLogin)
	    {   
	    	   backStackBottom();
	    	   jumpTo(new LoginFragment());
	    	   App.IsOpenLogin = true;
	    }
	}
	
	@Override
	protected void jumpToHome()
	{
		MainFragment fragment = (MainFragment) getFragmentManager().findFragmentByTag(
				"MainFragment.Tag");
		if (fragment != null)
		{
			fragment.pagerChange(0);
		}
	}

}
