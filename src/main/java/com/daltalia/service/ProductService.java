/*
 * Fetches product data for the signed-in user from the HanNongSite server and turns the JSON
 * replies into ProductModel lists. Each public method starts an AsyncTask. Its doInBackground
 * builds the request URL from the current user's id and token and returns the raw reply, or an
 * empty string on failure. Its onPostExecute then parses that reply on the UI thread. A status of
 * 1 rebuilds a list held in DataCacheService and passes it to fire, other statuses go to
 * handleOtherStatus, and a parse error fires Pro_Error.
 */
package com.daltalia.service;

import android.os.AsyncTask;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.ProductModel;
import com.daltalia.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductService extends BaseService {

    /**
     * 合并订单
     */
    public void asyncMegerOrders() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Starts empty so that a failed request hands onPostExecute a string that new
                // JSONObject rejects; that routes the failure into the catch, which fires
                // Pro_Error.
                String result = "";
                try {
                    String url = HanNongSite.GetMegerOrders;
                    User user = App.getInstance().getUserService().getCurrentUser();
                    url = HanNongSite.generateRequestUrl(url, new String[]{"userid", user.mUserID, "tokenid", user.mTokenID});
                    result = HanNongSite.getInstance().httpRequest(url);
                } catch (Exception e) {
                    Log.e("", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a status key falls through silently: no event is fired, not
                    // even Pro_Error.
                    if (jsonObject.has("status")) {
                        int ret = jsonObject.optInt("status");
                        switch (ret) {
                            case 1: {
                                JSONArray array = jsonObject.optJSONArray("data");
                                List<ProductModel> productModels = new ArrayList<ProductModel>();
                                // optJSONArray returns null when data is missing or is not an
                                // array, so array.length() throws here and the catch fires
                                // Pro_Error. Only count, price, image and name are read for each
                                // item; the product id is left unset.
                                for (int i = 0; i < array.length(); i++) {
                                    ProductModel productModel = new ProductModel();
                                    JSONObject object = array.getJSONObject(i);
                                    productModel.mProductNum = object.optInt("nums");
                                    productModel.mProductPrice = object.optString("price");
                                    productModel.mProductUrl = object.optString("imgurl");
                                    productModel.mProductName = object.optString("merchancename");
                                    productModels.add(productModel);
                                }
                                DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
                                List<ProductModel> cache = mDataCacheService.get("MegerOrdersList");
                                if (cache == null) {
                                    cache = new ArrayList<ProductModel>();
                                    mDataCacheService.put("MegerOrdersList", cache);
                                }
                                // The cached list is emptied and refilled in place, so the
                                // previous contents under MegerOrdersList are replaced rather than
                                // extended, and that same list object is what fire receives.
                                cache.clear();
                                cache.addAll(productModels);
                                fire("Orders_Meger_Success", cache);
                                break;
                            }
                            default: {
                                handleOtherStatus(ret, jsonObject);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("", e);
                    fire("Pro_Error", "");
                }
            }

        }.execute();
    }

    /**
     * 分页获取商品列表
     */
    public void asyncAddProductGetAll(final String startid) {
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... voids) {
                String result = "";
                // The page size is fixed at 10, so the caller chooses only startid; type is sent
                // as 3 on every call.
                String offset = "10";
                try {
                    String url = HanNongSite.GetAllProduct;
                    User user = App.getInstance().getUserService().getCurrentUser();
                    url = HanNongSite.generateRequestUrl(url,new String[]{
                            "userid",user.mUserID,
                            "tokenid",user.mTokenID,
                            "startid",startid,
                            "offset",offset,
                            "type","3"
                    });
                    result = HanNongSite.getInstance().httpRequest(url);
                }catch (Exception e){
                    Log.e("",e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("status")){
                        int ret = jsonObject.optInt("status");
                        switch (ret){
                            case 1:{
                                JSONArray array = jsonObject.optJSONArray("data");
                                List<ProductModel> productModels = new ArrayList<ProductModel>();
                                for (int i = 0;i<array.length();i++){
                                    ProductModel productModel = new ProductModel();
                                    JSONObject object = array.getJSONObject(i);
                                    productModel.mProductId = object.optString("merchanceid");
                                    // Unlike the other fields, getString throws when merchancename
                                    // is absent, so one unnamed item aborts the whole page and
                                    // fires Pro_Error instead of AddProductGetAll.
                                    productModel.mProductName = object.getString("merchancename");
                                    productModel.mProductPrice = object.optString("price");
                                    productModel.mProductMount = object.optInt("stock");
                                    productModel.mTypeDelivery = object.optInt("delivers");
                                    productModel.mProductSlaePrice = object.optString("speprice");
                                    productModel.mProductUrl = object.optString("imgurl");
                                    productModels.add(productModel);
                                }
                                DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service",DataCacheService.class);
                                List<ProductModel> storeAllProductDataList = mDataCacheService.get("StoreAllMrList");
                                if(storeAllProductDataList==null){
                                    storeAllProductDataList = new ArrayList<ProductModel>();
                                    mDataCacheService.put("StoreAllMrList",storeAllProductDataList);
                                }
                                // Each call replaces StoreAllMrList with just the page it
                                // received, so earlier pages fetched with other startid values are
                                // dropped; the hot-store list in RestaurantService can instead
                                // accumulate pages.
                                storeAllProductDataList.clear();
                                storeAllProductDataList.addAll(productModels);
                                fire("AddProductGetAll",storeAllProductDataList);
                                break;
                            }
                            default:{
                                handleOtherStatus(ret,jsonObject);
                                break;
                            }
                        }
                    }
                }catch (Exception e){
                    Log.e("",e);
                    fire("Pro_Error","");
                }
            }
        }.execute();
    }

}
