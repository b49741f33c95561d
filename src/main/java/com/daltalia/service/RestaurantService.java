/*
 * Loads restaurant-side data for the signed-in user: the home banner, a paged list of hot stores
 * near a position, the user's own restaurant profile and the cuisine list. Every public method
 * follows one pattern: an AsyncTask requests a HanNongSite URL built with the current user's id
 * and token, then onPostExecute parses the JSON reply on the UI thread, stores the result in
 * DataCacheService under a fixed key and announces it through fire. Where status -1 is handled it
 * fires Pro_Fail with the server message, other statuses go to handleOtherStatus, and exceptions
 * mostly become Pro_Error. The banner request differs: it falls back to built-in entries instead
 * of reporting an error.
 */
package com.daltalia.service;

import android.os.AsyncTask;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.AdvModel;
import com.daltalia.model.RestaurantModel;
import com.daltalia.model.StoreModel;
import com.daltalia.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 商家Service
 *
 */

public class RestaurantService extends BaseService {

    /**
     * Turns one page of store JSON into StoreModels and merges it into the shared HotStoreDataList
     * cache, clearing that list first when clear is true. It returns the whole cached list, not
     * just the new page: a first page of 10 stores with clear true leaves 10 entries, and a
     * following page of 10 with clear false leaves 20. A null element in data makes json.optString
     * throw, and the caller's catch turns that into Pro_Error.
     */
    private List<StoreModel> parseStoreModel(JSONArray data, boolean clear) {
        List<StoreModel> storeModels = new ArrayList<StoreModel>(data.length());
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            StoreModel storeModel = new StoreModel();
            storeModel.mStoreId = json.optString("storeid");
            storeModel.mStoreUrl = json.optString("imgurl");
            storeModel.mStoreName = json.optString("storename");
            storeModel.mStoreAddress = json.optString("address");
            storeModel.mDelivers = json.optInt("delivers");
            storeModel.mDistance = json.optString("distance");
            storeModel.mStoreLevel = json.optString("starts");
            storeModels.add(storeModel);
        }
        DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
        List<StoreModel> distributorModelList = mDataCacheService.get("HotStoreDataList");
        if (distributorModelList == null) {
            distributorModelList = new ArrayList<StoreModel>();
            mDataCacheService.put("HotStoreDataList", distributorModelList);
        }
        if (clear) {
            distributorModelList.clear();
        }
        distributorModelList.addAll(storeModels);
        return distributorModelList;
    }

    /**
     * 获取商家首页广告
     */
    public void asyncGetRestaurantBanner() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // An empty result makes new JSONObject throw in onPostExecute, which here leads to
                // the fallback banner rather than to an error event.
                String result = "";
                try {
                    User user = App.getInstance().getUserService().getCurrentUser();
                    String url = HanNongSite.GetRestaurantBanner;
                    url = HanNongSite.generateRequestUrl(url, new String[]{"userid", user.mUserID, "tokenid", user.mTokenID});
                    result = HanNongSite.getInstance().httpRequest(url);
                } catch (Exception e) {
                    Log.e("", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Stays null unless a status-1 reply reaches the cache step; the finally block
                // uses that null to decide whether to install the fallback entries.
                List<AdvModel> advModels = null;
                try {
                    JSONObject json = new JSONObject(result);
                    // Only status 1 is handled. Any other status, including -1, leaves advModels
                    // null, so it ends in the fallback banner rather than in handleOtherStatus.
                    int status = json.optInt("status");
                    switch (status) {
                        case 1: {
                            JSONArray data = json.getJSONArray("data");
                            advModels = App.getInstance().getService("DataCache_Service", DataCacheService.class).get("AdvList");
                            // The cached AdvList is reused and cleared rather than replaced, so
                            // the list under that key stays the same object across refreshes.
                            if (advModels == null) {
                                advModels = new ArrayList<AdvModel>(data.length());
                                App.getInstance().getService("DataCache_Service", DataCacheService.class).put("AdvList", advModels);
                            } else {
                                advModels.clear();
                            }
                            // If an item fails to parse partway through, advModels is already
                            // non-null, so the finally block skips the fallback and no
                            // Pro_Advertising event is fired; the cache then holds only the items
                            // read before the failure.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                AdvModel advModel = new AdvModel();
                                advModel.imgurl = object.optString("imgurl");
                                advModel.url = object.optString("url");
                                advModel.bannername = object.optString("bannername");
                                advModel.bannertype = object.optString("bannertype");
                                advModels.add(advModel);
                            }
                            fire("Pro_Advertising", advModels);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("", e);
                } finally {
                    if (advModels == null) { // 未取得广告时显示默认广告
                        advModels = App.getInstance().getService("DataCache_Service", DataCacheService.class).get("AdvList");
                        if (advModels == null) {
                            advModels = new ArrayList<AdvModel>();
                            App.getInstance().getService("DataCache_Service", DataCacheService.class).put("AdvList", advModels);
                        } else {
                            advModels.clear();
                        }
                        // The fallback writes two hard-coded entries into the same AdvList cache
                        // and fires the same event as a successful load, so listeners cannot tell
                        // the two cases apart by event name.
                        advModels.add(new AdvModel("http://203.0.113.2/appserver/upload/user/20150730/c190c6cf-b838-46b8-b091-922926e32c34.png", "http://www.weibo.com"));
                        advModels.add(new AdvModel("http://203.0.113.2/appserver/upload/user/20150730/c190c6cf-b838-46b8-b091-922926e32c34.png", "http://www.baidu.com"));
                        fire("Pro_Advertising", advModels);
                    }
                }
            }
        }.execute();
    }

    /**
     * 获取热门分销商
     */
    public void asyncGetHotStore(final String longitude, final String latitude, final String startid) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    // The first page (startid "0") is requested with offset 10 and any later page
                    // with offset -10; the same "0" test later decides whether the cached store
                    // list is cleared.
                    String offset = "0".equals(startid) ? "10" : "-10";
                    User user = App.getInstance().getUserService().getCurrentUser();
                    String url = HanNongSite.GetHotStore;
                    url = HanNongSite.generateRequestUrl(url, new String[]{
                            "userid", user.mUserID,
                            "tokenid", user.mTokenID,
                            "startid", startid,
                            "offset", offset,
                            "alloweds", "true",
                            "longitude", longitude,
                            "latitude", latitude
                    });
                    result = HanNongSite.getInstance().httpRequest(url);
                } catch (Exception e) {
                    Log.e("", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");
                    switch (status) {
                        case -1: {
                            // Pro_Fail carries the raw msg value from the reply, which is null
                            // when the key is absent.
                            fire("Pro_Fail", json.opt("msg"));
                            break;
                        }
                        case 1: {
                            JSONArray data = json.getJSONArray("data");
                            // Passing clear only for startid "0" makes a fresh first page replace
                            // HotStoreDataList while later pages are appended; both paths fire the
                            // full accumulated list, not just the new page.
                            if ("0".equals(startid)) {
                                List<StoreModel> storeModels = parseStoreModel(data, true);
                                fire("GetHotStoreSuccess", storeModels);
                            } else {
                                List<StoreModel> storeModels = parseStoreModel(data, false);
                                fire("GetHotStoreSuccess", storeModels);
                            }
                            break;
                        }
                        default:
                            handleOtherStatus(status, json);
                            break;
                    }
                } catch (Exception e) {
                    // Unlike the banner and product requests, this catch does not log the
                    // exception; it only fires Pro_Error, which also covers an empty reply from a
                    // failed request.
                    fire("Pro_Error", "");
                }
            }
        }.execute();
    }

    /**
     * 获取当前用户的信息
     */
    public void asycGetNowUserResInfo() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    User user = App.getInstance().getUserService().getCurrentUser();
                    String url = HanNongSite.GetNowUserResInfo;
                    url = HanNongSite.generateRequestUrl(url, new String[]{
                            "userid", user.mUserID,
                            "tokenid", user.mTokenID
                    });
                    result = HanNongSite.getInstance().httpRequest(url);
                } catch (Exception e) {
                    Log.e("", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");
                    switch (status) {
                        case -1: {
                            fire("Pro_Fail", json.opt("msg"));
                            break;
                        }
                        case 1: {
                            // optJSONObject yields null if data is missing, and the next line then
                            // throws, ending in Pro_Error.
                            JSONObject data = json.optJSONObject("data");
                            RestaurantModel mRestaurantModel = new RestaurantModel();
                            mRestaurantModel.mRestaurantName = data.optString("restaurantname");
                            // These writes go straight into mCaiXiModel, so they depend on a new
                            // RestaurantModel already holding one; the cuisine id comes from
                            // restauranttype and its name from the name key.
                            mRestaurantModel.mCaiXiModel.mCaiXiID = data.optString("restauranttype");
                            mRestaurantModel.mAddress = data.optString("address");
                            mRestaurantModel.mPhone = data.optString("phone");
                            mRestaurantModel.mContract = data.optString("contract");
                            // paytype falls back to 0 when the key is absent or cannot be read as
                            // a number.
                            mRestaurantModel.mPayType = data.optInt("paytype", 0);
                            mRestaurantModel.mCaiXiModel.mCaiXiName = data.optString("name");
                            // Each reply builds a new RestaurantModel, which is stored under
                            // BaseInfo and is the same object passed with
                            // GetNowRestaurantInfoSuccess.
                            App.getInstance().getDataCacheService().put("BaseInfo",mRestaurantModel);
                            fire("GetNowRestaurantInfoSuccess",mRestaurantModel);
                            break;
                        }
                        default: {
                            handleOtherStatus(status, json);
                            break;
                        }
                    }
                } catch (Exception e) {
                    fire("Pro_Error", "");
                }
            }

        }.execute();
    }

    /**
     * 获取菜系列表
     */
    public void asycGetCaiXiList() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    User user = App.getInstance().getUserService().getCurrentUser();
                    // The cuisine list needs only the user id and token; the trailing comma in the
                    // array literal adds no element.
                    String url = HanNongSite.GetUiList;
                    url = HanNongSite.generateRequestUrl(url, new String[]{
                            "userid", user.mUserID,
                            "tokenid", user.mTokenID,
                    });
                    result = HanNongSite.getInstance().httpRequest(url);
                } catch (Exception e) {
                    Log.e("", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");
                    switch (status) {
                        case -1: {
                            fire("Pro_Fail", json.opt("msg"));
                            break;
                        }
                        case 1: {
                            JSONArray data = json.optJSONArray("data");
                            List<RestaurantModel.CaiXiModel> caiXiModelList = new ArrayList<RestaurantModel.CaiXiModel>();
                            for(int i = 0;i<data.length();i++){
                                // The loop reuses json for each item, so after it json no longer
                                // refers to the whole reply; nothing after the loop reads the
                                // reply again.
                                json = data.optJSONObject(i);
                                RestaurantModel.CaiXiModel mCaiXiModel = new RestaurantModel.CaiXiModel();
                                mCaiXiModel.mCaiXiID = json.optString("uid");
                                mCaiXiModel.mCaiXiName = json.optString("name");
                                caiXiModelList.add(mCaiXiModel);
                            }
                            // The cache is cleared and refilled in place under CaiXiList, but fire
                            // receives the freshly built caiXiModelList, a separate list holding
                            // the same items.
                            List<RestaurantModel.CaiXiModel> mCacheModel = (List<RestaurantModel.CaiXiModel>) App.getInstance().getDataCacheService().get("CaiXiList");
                            if(mCacheModel == null){
                                mCacheModel = new ArrayList<RestaurantModel.CaiXiModel>();
                                App.getInstance().getDataCacheService().put("CaiXiList",mCacheModel);
                            }
                            mCacheModel.clear();
                            mCacheModel.addAll(caiXiModelList);
                            fire("Pro_CaiXiList",caiXiModelList);
                            break;
                        }
                        default:{
                            handleOtherStatus(status,json);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including an empty reply or a missing data array, fires
                    // Pro_Error without logging.
                    fire("Pro_Error", "");
                }
            }
        }.execute();
    }
}
