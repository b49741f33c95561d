/*
 * Lets services report results as PropertyChangeEvents, either broadcast through one lazily
 * created PropertyChangeSupport or sent straight to a single listener the caller passes in.
 * handleOtherStatus turns a status code from a JSON reply into one of the Pro_ error names in
 * Constants and sends it down one of those two paths.
 */
package com.daltalia.service;

import com.daltalia.App;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.json.JSONObject;

public abstract class BaseService implements Service {
    /**
     * Created on the first addPropertyChangeListener call; until then fire and remove do nothing.
     */
    private PropertyChangeSupport mSupport;

    public App getApp() {
        return App.getInstance();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (mSupport == null) {
            mSupport = new PropertyChangeSupport(this);
        }

        mSupport.addPropertyChangeListener(l);
    }

    @Override
    public void fire(String propertyName, Object newVal) {
        // A null old value makes PropertyChangeSupport deliver every event, since it skips an
        // event only when old and new are both non-null and equal.
        fire(propertyName, null, newVal);
    }

    @Override
    public void fire(String propertyName, Object oldVal, Object newVal) {
        if (mSupport != null) {
            mSupport.firePropertyChange(propertyName, oldVal, newVal);
        }
    }

    public void fire(PropertyChangeListener l, String propertyName, Object newVal) {
        fire(l, propertyName, null, newVal);
    }

    public void fire(PropertyChangeListener l, String propertyName, Object oldVal, Object newVal) {
        // Goes only to l, bypassing mSupport and its registered listeners; a null l throws
        // NullPointerException.
        l.propertyChange(new PropertyChangeEvent(this, propertyName, oldVal, newVal));
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (mSupport != null) {
            mSupport.removePropertyChangeListener(l);
        }
    }

    @Override
    public void removeAllPropertyChangeListener() {
        if (mSupport != null) {
            // The returned array is a fresh copy, so removals inside the loop do not shift the
            // entries still to visit.
            PropertyChangeListener[] listeners = mSupport.getPropertyChangeListeners();
            for (int i = 0; i < listeners.length; i++) {
                PropertyChangeListener listener = listeners[i];
                mSupport.removePropertyChangeListener(listener);
            }
        }
    }

    /**
     * 处理除State_OK,State_Fail以外的项，共用项直接在这里分发出来
     */
    protected void handleOtherStatus(int status, JSONObject json) {
        // optString yields an empty string when msg is absent.
        String msg = json.optString("msg");
        switch (status) {
            case Constants.State_ParamError:
                fire(Constants.Pro_ParamsError, msg);
                break;
            case Constants.State_DataError:
                fire(Constants.Pro_DataError, msg);
                break;
            case Constants.State_TimeOut:
                fire(Constants.Pro_TokenTimeout, msg);
                break;
            // State_Error (-1) and State_IntenalError (-505) have no case here and fall to
            // default, firing Pro_OtherError.
            case 0:
                fire(Constants.Pro_Error, msg);
                break;
            default:
                fire(Constants.Pro_OtherError, msg);
                break;
        }
    }


    /**
     * 处理除State_OK,State_Fail以外的项，共用项直接在这里分发出来
     */
    protected void handleOtherStatus(PropertyChangeListener l, int status, JSONObject json) {
        String msg = json.optString("msg");
        switch (status) {
            case Constants.State_ParamError:
                fire(l, Constants.Pro_ParamsError, msg);
                break;
            case Constants.State_DataError:
                fire(l, Constants.Pro_DataError, msg);
                break;
            case Constants.State_TimeOut:
                fire(l, Constants.Pro_TokenTimeout, msg);
                break;
            case Constants.State_IntenalError:
                fire(l, Constants.Pro_Error, msg);
                break;
            case Constants.State_Error:
                fire(l, Constants.Pro_Error, msg);
                break;
            // Other codes, including 0, send nothing to l, whereas -505 and -1 both map to
            // Pro_Error above.
            default:
                break;
        }
    }

}
