/*
 * Base for fragments that keep one root view for their whole life, wire a shared back button and
 * title, and switch between fragments in R.id.container. onCreateView inflates the layout from
 * getLayoutID and calls init only while no root view is cached, then calls registerListener on
 * every view creation. replace swaps the content without a back stack entry, while jumpTo adds the
 * new fragment, hides this one and records a back stack entry. Error events from a property change
 * source go to handle methods that close loading and show a long toast.
 */
package com.daltalia.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.R;
import com.daltalia.util.T;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Fragment Base Class
 * <p>
 * How to use:
 * a subclass of BaseFragment need to implement
 * only the function getLayoutID and add @Override your layout
 * 
 */
public abstract class BaseFragment extends Fragment implements  View.OnClickListener, PropertyChangeListener {
    
    /**
     * 当前fragment的固定根view
     */
    protected View mRootView;
    
    /**
     * 获取当前布局Id，供基类使用
     * 
     * @return 当前布局Id
     */
    protected abstract int getLayoutID();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view survives when the fragment's view is destroyed and recreated, so init runs once
        // per fragment instance until onDestroy clears mRootView.
        if(mRootView == null){
            mRootView = inflater.inflate(getLayoutID(), container, false);
            init();
        }
        registerListener();
        
        // A view can have only one parent; the cached view is detached from its old container
        // because adding a view that still has a parent throws IllegalStateException.
        if (mRootView.getParent() != null) {
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }
    
    @Override
    public void onDestroy() {
        // Dropping the cached view here releases it, and any later onCreateView inflates again.
        mRootView = null;
        super.onDestroy();
    }
    
    /**
     * title resource id setting, override if there are titles which no need this method to implement 
     * */
    protected int getTitleResID(){
    	// Zero means no title, and init then leaves the txtTitle text unchanged.
    	return 0;
    };
    
    /**
     * init fragment, the method will be invoked once when the root view
     * is inflated in onCreateView
     * */
    protected void init() {
    	// Both views are optional in the layout; a missing back button or title is skipped.
    	if(mRootView!=null){
    		View view = mRootView.findViewById(R.id.back);
            if(view != null)view.setOnClickListener(this);
    		TextView textview = (TextView) mRootView.findViewById(R.id.txtTitle);
    		if(textview != null && getTitleResID()!=0)textview.setText(getTitleResID());
    	}
    }
    
    /**
     * override this method to react when this fragment becomes active
     * */
    public void active(){
    	
    }
    
    /**
     * override this method to react when this fragment becomes inactive
     * */
    public void deActive(){
    	
    }
    
    /**
     * listener like back, login and so on binding, if there are some UI need listener, 
     * invoked in onCreateView
     * */
    protected void registerListener(){
    	
    }
    
    protected <T> T findViewById(int resId) {
        // Unchecked cast: the type is inferred from the assignment, so a wrong target type fails
        // with ClassCastException at the caller; mRootView must already exist.
        return (T) mRootView.findViewById(resId);
    }
    
    protected void replace(Fragment fragment) {
    	replace(fragment, R.id.container);
    }
    
    protected void replace(Fragment fragment, String tag) {
    	replace(fragment, R.id.container ,tag);
    }

    protected void replace(Fragment fragment, int containerId) {
    	replace(fragment, containerId, null);
    }
    
    protected void replace(Fragment fragment, int containerId, String tag) {
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
    	// This fragment is removed and the container contents replaced without addToBackStack, so
    	// Back cannot return here.
    	ft.remove(this);
    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    	ft.replace(containerId, fragment, tag);
    	ft.commit();
    }
    
    protected void jumpTo(Fragment fragment) {
    	jumpTo(fragment, R.id.container);
    }

    protected void jumpTo(Fragment fragment, int containerId) {
    	jumpTo(getFragmentManager(), fragment, containerId);
    }
    
    protected void jumpTo(FragmentManager fm, Fragment fragment) {
    	jumpTo(fm, fragment, R.id.container);
    }
    
    protected void jumpTo(FragmentManager fm, Fragment fragment, int containerId) {
    	FragmentTransaction ft = fm.beginTransaction();
    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    	ft.add(containerId, fragment);
    	ft.addToBackStack(null);
    	// Hiding instead of removing keeps this fragment and its view alive; popping the entry
    	// removes the added fragment and shows this one again.
    	ft.hide(this);
    	ft.commit();
    }
    
    protected void jumpTo(Fragment fragment, String tag) {
    	jumpTo(getFragmentManager(), fragment, R.id.container, tag);
    }
    
    protected void jumpTo(FragmentManager fm, Fragment fragment, int containerId, String tag) {
    	FragmentTransaction ft = fm.beginTransaction();
    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    	ft.add(containerId, fragment, tag);
    	ft.addToBackStack(null);
    	ft.hide(this);
    	ft.commit();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back){
            handleBack();
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Property names match case-insensitively and each new value is cast to String; unknown
        // names are ignored.
        if("Pro_Fail".equalsIgnoreCase(event.getPropertyName())){
            String promt = (String)event.getNewValue();
            handleFail(promt);
        } else if("Pro_Error".equalsIgnoreCase(event.getPropertyName())) {
            String promt = (String)event.getNewValue();
            handleError(promt);
        } else if("Pro_DataError".equalsIgnoreCase(event.getPropertyName())) {
            String promt = (String)event.getNewValue();
            handleDataError(promt);
        } else if("Pro_ParamsError".equalsIgnoreCase(event.getPropertyName())) {
            String promt = (String)event.getNewValue();
            handleParamsError(promt);
        } else if("Pro_TokenTimeout".equalsIgnoreCase(event.getPropertyName())) {
            String promt = (String)event.getNewValue();
            handleTokenTimeOut(promt);
        } else if("Pro_OtherError".equalsIgnoreCase(event.getPropertyName())) {
            String promt = (String)event.getNewValue();
            handleOtherError(promt);
        }
    }
    
    protected void closeLoading(){
        
    }
    
    public void removeAllInBackStack(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        System.err.println(count);
        for (int i = 0; i < count; i++) {
            try {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and
                // executePendingTransactions applies the pop at once instead of later; an
                // exception on one attempt is printed and the loop goes on.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    protected void jumpToLogin() {
    }
    
    protected void backStackBottom() {
        removeAllInBackStack(getFragmentManager());
        // The stack is cleared synchronously first, so whatever jumpToHome does starts from an
        // empty back stack.
        jumpToHome();
    }
    
    protected void jumpToHome() {
    }
    
    protected void handleBack() {
        // Pops the newest entry asynchronously; after a jumpTo this takes the added fragment away
        // and shows the hidden one again.
        getFragmentManager().popBackStack();
    }
    
    protected void handleFail(String promt) {
        closeLoading();
        // The prompt must be non-null because equals is called on it; an empty prompt closes
        // loading and shows no toast.
        if (!promt.equals("")) {
            T.showLong(getActivity(), promt);
        }
    }
    
    protected void handleError(String promt) {
        closeLoading();
        if (!promt.equals("")) {
            T.showLong(getActivity(), promt);
        }
    }
    
    protected void handleDataError(String promt) {
        closeLoading();
        if (!promt.equals("")) {
        	T.showLong(getActivity(), promt);
        }
    }
    
    protected void handleParamsError(String promt) {
        closeLoading();
        if (!promt.equals("")) {
        	T.showLong(getActivity(), promt);
        }
    }
    
    protected void handleTokenTimeOut(String promt) {
        closeLoading();
        // The prompt is not shown here, and jumpToLogin is empty in this class, so only subclasses
        // that override it react.
        jumpToLogin();
    }
    
    protected void handleOtherError(String promt) {
        closeLoading();
        if (!promt.equals("")) {
        	T.showLong(getActivity(), promt);
        }
    }
    
    /**
     * 刷新model数据后应该执行的操作
     * */
    public void refresh(){
    	
    }
    
    
}
