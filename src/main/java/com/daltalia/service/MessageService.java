/*
 * Fetches one page of messages of a given type on a background thread, parses the JSON reply into
 * MsgModel objects and merges them into a per-type list kept in the app's data cache. A startid of
 * "0" asks for the first page and replaces the cached list; any other id appends the new page to
 * it. The merged list is then fired under a type-specific property name. Failures of any kind,
 * from a missing current user to an unparseable reply, end in a "Pro_Error" event.
 */
package com.daltalia.service;

import android.os.AsyncTask;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.MsgModel;
import com.daltalia.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageService extends BaseService {

    public void asyncGetMsgList(final int type, final String startid) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Stays empty if anything throws, which makes the JSON parse in onPostExecute fail
                // and fire Pro_Error.
                String result = "";
                try {
                    // Negative offset when paging on from an existing message id
                    String offset = "0".equals(startid) ? "10" : "-10";
                    User user = App.getInstance().getUserService().getCurrentUser();

                    String url = HanNongSite.generateRequestUrl(HanNongSite.GetMsg, new String[]{
                            "type", "" + type,
                            "startid", startid,
                            "offset", offset,
                            "userid", user.mUserID,
                            "tokenid", user.mTokenID
                    });


                    // Blocking network call, which is allowed here because doInBackground runs off
                    // the main thread.
                    result = HanNongSite.getInstance().httpRequest(url);
                } catch (Exception e) {
                    Log.e("", e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Runs on the main thread, so the cache update and the fired events happen
                    // there.
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");

                    switch (status) {
                        // Status 1 marks success; every other value goes to handleOtherStatus
                        // along with the whole reply.
                        case 1: {
                            JSONArray data = json.optJSONArray("data");

                            List<MsgModel> modelList = new ArrayList<MsgModel>(data.length());

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.optJSONObject(i);
                                MsgModel model = parseMsgModel(object);
                                modelList.add(model);
                            }

                            // A type outside the three known constants leaves this null and pro
                            // empty, so the clear or addAll below throws and the catch fires
                            // Pro_Error.
                            List<MsgModel> msgModels = null;
                            String pro = "";
                            switch (type) {
                                case Constants.Type_Msg_System:
                                    msgModels = creatCacheModels("MsgSystemList");
                                    pro = "Pro_Msg_System";
                                    break;
                                case Constants.Type_Msg_Order:
                                    msgModels = creatCacheModels("MsgOrderList");
                                    pro = "Pro_Msg_Order";
                                    break;
                                case Constants.Type_Msg_Special:
                                    msgModels = creatCacheModels("MsgSpecialList");
                                    pro = "Pro_Msg_Special";
                                    break;
                            }

                            // For a first page, earlier pages are dropped so the list holds only
                            // the fresh results.
                            if ("0".equals(startid)) {
                                msgModels.clear();
                            }

                            msgModels.addAll(modelList);
                            fire(pro, msgModels);

                            break;
                        }
                        default:
                            handleOtherStatus(status, json);
                            break;
                    }
                } catch (Exception e) {
                    Log.e("", e);
                    fire("Pro_Error", "");
                }
            }
        }.execute();
    }

    /**
     * Missing state and storeid default to "0"; other absent fields become empty strings through
     * optString.
     */
    private MsgModel parseMsgModel(JSONObject json) {
        MsgModel model = new MsgModel();
        model.mContent = json.optString("content");
        model.mMsgID = json.optString("msgid");
        model.mOrderNum = json.optString("ordernum");
        model.mState = json.optString("state", "0");
        model.mStoreID = json.optString("storeid", "0");
        model.mTime = json.optString("time");
        model.mTitle = json.optString("title");
        model.mOrderID = json.optString("orderid");

        return model;
    }

    /**
     * Creates and stores an empty list the first time a cache key is seen, so callers always get a
     * non-null list they can clear and extend.
     */
    private List<MsgModel> creatCacheModels(String cachetype) {
        List<MsgModel> models = App.getInstance().getDataCacheService().get(cachetype);
        if (models == null) {
            models = new ArrayList<MsgModel>();
            App.getInstance().getDataCacheService().put(cachetype, models);
        }
        return models;
    }
}
