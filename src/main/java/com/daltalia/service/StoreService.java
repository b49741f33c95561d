/*
 * Fetches store data from the server on background threads and turns the JSON replies into model
 * objects for listeners. Each public method builds a request URL from its arguments plus the
 * current user's id and token, and sends it in doInBackground. In onPostExecute it reads the
 * status field: 1 parses the data, and -1 fires Pro_Fail with the server message (asyncSearch,
 * asyncManagerA and asyncSearchSource have no -1 case). Any other value goes to handleOtherStatus.
 * Paged calls merge each page into a list in the shared DataCacheService under a fixed key,
 * clearing it when startid is "0", and fire an event carrying that list. Any exception while
 * handling a reply ends in a Pro_Error event.
 */
package com.daltalia.service;

import android.os.AsyncTask;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.ProductModel;
import com.daltalia.model.StoreCircleModel;
import com.daltalia.model.StoreModel;
import com.daltalia.model.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcomes reach callers only through the fire and handleOtherStatus calls inherited from
 * BaseService; no public method returns data, so callers must listen for the event names fired
 * below.
 */
public class StoreService extends BaseService {
	
	/**
	 * Maps each district entry, with its nested mertype list, into a StoreCircleModel, then merges
	 * the page into the cached list under the fixed key StoreCircleList. A missing entry or a
	 * missing mertype array throws here, and the exception reaches the caller's catch, which fires
	 * Pro_Error.
	 */
	private List<StoreCircleModel> parseStoreCircleModel(JSONArray data,boolean clear) {
		List<StoreCircleModel> models = new ArrayList<StoreCircleModel>(data.length());
		for(int i = 0 ; i < data.length() ; i++){
			JSONObject json = data.optJSONObject(i);
			StoreCircleModel model = new StoreCircleModel();
			model.mStoreCircleId = json.optString("districtid");
			model.mStoreCircleUrl = json.optString("imgurl");
			model.mStoreCircleName = json.optString("districtname");
			// delivers falls back to -1 when absent, while parseStoreModel falls back to 0.
			model.mDelivers = json.optInt("delivers", -1);
			model.mDistance = json.optString("distance");
			JSONArray merArray = json.optJSONArray("mertype");
			model.mMerTypes = new ArrayList<StoreCircleModel.MerType>(merArray.length());
			for(int j = 0 ; j < merArray.length() ; j++){
				JSONObject merObject = merArray.optJSONObject(j);
				StoreCircleModel.MerType merType = new StoreCircleModel.MerType();
				merType.mMerID = merObject.optString("mertypeid");
				merType.mMerName = merObject.optString("mertypename");
				model.mMerTypes.add(merType);
			}
			model.mStoreCircleAddress = json.optString("address");
			model.mCreateTimeString = json.optString("createtime");
			models.add(model);
		}
		
		// The cache service is looked up on each call; an empty list is registered the first time,
		// so later pages have somewhere to accumulate.
		DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		List<StoreCircleModel> cache = mDataCacheService.get("StoreCircleList");
		if(cache == null){
			cache = new ArrayList<StoreCircleModel>();
			mDataCacheService.put("StoreCircleList", cache);
		}
		// With clear true the cached list is emptied first, so a first page replaces earlier
		// results; with false the page is appended.
		if(clear){
			cache.clear();
		}
		// Returns the accumulated list rather than just this page. A first page of 10 followed by
		// a later page of 10 with clear false gives 20 entries.
		cache.addAll(models);
		return cache;
	}
	
	/**
	 * Uses the same merge pattern as parseStoreCircleModel, but the caller supplies the cache key.
	 * That keeps the recent, comment-ordered, store-search and collection lists apart. Only
	 * listing fields are read here; iscollect, phone and contract are read by asyncGetStoreInfo
	 * instead.
	 */
	private List<StoreModel> parseStoreModel(JSONArray data,boolean clear,String cacheKey) {
		List<StoreModel> models = new ArrayList<StoreModel>(data.length());
		for(int i = 0 ; i < data.length() ; i++){
			JSONObject json = data.optJSONObject(i);
			StoreModel model = new StoreModel();
			model.mStoreId = json.optString("storeid");
			model.mStoreUrl = json.optString("imgurl");
			model.mStoreName = json.optString("storename");
			model.mStoreAddress = json.optString("address");
			model.mDelivers = json.optInt("delivers");
			model.mDistance = json.optString("distance");
			model.mStoreLevel = json.optString("starts");
			models.add(model);
		}
		
		DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		List<StoreModel> distributorModelList = mDataCacheService.get(cacheKey);
		if(distributorModelList == null){
			distributorModelList = new ArrayList<StoreModel>();
			mDataCacheService.put(cacheKey, distributorModelList);
		}
		if(clear){
			distributorModelList.clear();
		}
		distributorModelList.addAll(models);
		return distributorModelList;
	}
	
	/**
	 * Builds product entries for a store's goods or for product search. Stock goes into
	 * mProductMount, along with the special-price fields; isspecal falls back to 0 and delivers to
	 * -1 when absent. Results merge into the list cached under cacheKey, which is cleared first
	 * when clear is true.
	 */
	private List<ProductModel> parseStoreGoodModel(JSONArray data,boolean clear,String cacheKey) {
		List<ProductModel> models = new ArrayList<ProductModel>(data.length());
		for(int i = 0 ; i < data.length() ; i++){
			JSONObject json = data.optJSONObject(i);
			ProductModel model = new ProductModel();
			model.mTmerID = json.optString("tmerid");
			model.mProductId = json.optString("merchanceid");
			model.mProductUrl = json.optString("imgurl");
			model.mProductName = json.optString("merchancename");
			model.mProductPrice = json.optString("price");
			model.mProductMount = json.optInt("stock");
			model.mStoreID = json.optString("storeid");
			model.mStoreName = json.optString("storename");
			model.mProductSlaePrice = json.optString("speprice");
			model.mTypeDelivery = json.optInt("delivers",-1);
			model.mIsspecal = json.optInt("isspecal",0);
			model.mDistance = json.optString("distance");
			models.add(model);
		}
		
		DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		List<ProductModel> cache = mDataCacheService.get(cacheKey);
		if(cache == null){
			cache = new ArrayList<ProductModel>();
			mDataCacheService.put(cacheKey, cache);
		}
		if(clear){
			cache.clear();
		}
		cache.addAll(models);
		return cache;
	}
	
	/**
	 * Differs from parseStoreGoodModel in reading counts as the amount and the state field as
	 * mType. The cache handling is the same.
	 */
	private List<ProductModel> parseStoreProductModel(JSONArray data,boolean clear,String cacheKey) {
		List<ProductModel> models = new ArrayList<ProductModel>(data.length());
		for(int i = 0 ; i < data.length() ; i++){
			JSONObject json = data.optJSONObject(i);
			ProductModel model = new ProductModel();
			model.mTmerID = json.optString("tmerid");
			model.mProductId = json.optString("merchanceid");
			model.mProductUrl = json.optString("imgurl");
			model.mProductName = json.optString("merchancename");
			model.mProductPrice = json.optString("price");
			model.mProductMount = json.optInt("counts");
			model.mStoreID = json.optString("storeid");
			// state is read as a string and converted with Integer.valueOf. A missing field gives
			// an empty string from optString, and that, like a non-numeric value, throws
			// NumberFormatException, which ends in the caller's Pro_Error.
			model.mType = Integer.valueOf(json.optString("state"));
			models.add(model);
		}
		
		DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		List<ProductModel> cache = mDataCacheService.get(cacheKey);
		if(cache == null){
			cache = new ArrayList<ProductModel>();
			mDataCacheService.put(cacheKey, cache);
		}
		if(clear){
			cache.clear();
		}
		cache.addAll(models);
		return cache;
	}
	
	/**
	 * Loads one page of store circles near the given coordinates and fires GetStoreCircleSuccess
	 * with the StoreCircleList cache. startid "0" starts a fresh list; any other value appends to
	 * it.
	 */
	public void asyncGetStoreCircle(final String longitude,
			final String latitude , final String startid) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Starts empty so that a failed request still reaches onPostExecute. Parsing an
				// empty string there throws JSONException, and Pro_Error is fired.
				String result = "";
				try {
					String address = HanNongSite.GetStoreCircle;
					// The first page sends offset "10" and later pages send "-10". For example,
					// startid "0" gives "10" and startid "42" gives "-10".
					String offset = "0".equals(startid) ? "10" : "-10";
					// If no user is current, reading user.mUserID throws; the exception is logged
					// and result stays empty.
					User user = App.getInstance().getUserService().getCurrentUser();
					// The array alternates parameter names and values, so each name sits directly
					// before its value.
					address = HanNongSite.generateRequestUrl(
							address, new String[] { "longitude",
									longitude, "latitude", latitude , "startid" , startid,
									"offset" , offset , "userid" , user.mUserID , "tokenid" , user.mTokenID ,"alloweds","true"});
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			// AsyncTask runs this on the main thread after doInBackground finishes, so listeners
			// fired here are notified on that thread.
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A reply without status reads as 0, so it goes to handleOtherStatus.
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.getJSONArray("data");
						// Both branches fire the same event. They differ only in whether the
						// cached list is cleared before the page is added.
						if("0".equals(startid)){
							List<StoreCircleModel> models = parseStoreCircleModel(data,true);
							fire("GetStoreCircleSuccess", models);
						}else{
							List<StoreCircleModel> models = parseStoreCircleModel(data,false);
							fire("GetStoreCircleSuccess", models);
						}
						break;
					case -1:
						fire("Pro_Fail", json.opt("msg"));
						break;
					default:
						handleOtherStatus(status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("err", e);
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * Loads a page of stores in one circle. searchType picks both the cache key and the event
	 * name, so results for the recent ordering and for the other ordering never mix.
	 */
	public void asyncGetStore(final String longitude,
			final String latitude , final String startid , final String circleId,final int searchType) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String address = HanNongSite.GetDistrictStore;
					String offset = "0".equals(startid) ? "10" : "-10";
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address, new String[] { "longitude",
									longitude, "latitude", latitude, "startid" , startid,
									"searchtype", String.valueOf(searchType) , "districtid" , circleId ,
									"offset" , offset , "userid" , user.mUserID , "tokenid" , user.mTokenID ,"alloweds","true"});
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.getJSONArray("data");
						String cacheKey;
						// Any searchType other than Search_Store_Recent is treated as the comment
						// ordering, including unexpected values.
						if(searchType == Constants.Search_Store_Recent){
							cacheKey = "RecentStoreList";
						}else{
							cacheKey = "CommentStoreList";
						}
						String proKey;
						if(searchType == Constants.Search_Store_Recent){
							proKey = "Pro_Store_Recent";
						}else{
							proKey = "Pro_Store_CommentsPriority";
						}
						if("0".equals(startid)){
							List<StoreModel> models = parseStoreModel(data,true,cacheKey);
							fire(proKey, models);
						}else{
							List<StoreModel> models = parseStoreModel(data,false,cacheKey);
							fire(proKey, models);
						}
						break;
					case -1:
						fire("Pro_Fail", json.opt("msg"));
						break;
					default:
						handleOtherStatus(status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("err", e);
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}
	
	/**
	 * Pages through one store's goods into the StoreGoodList cache and fires GetStoreGoodSuccess.
	 * The offset and clear rules match asyncGetStoreCircle.
	 */
	public void asyncGetStoreGood(final String startid,final String storeId) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String address = HanNongSite.GetMerchanceByStore;
					String offset = "0".equals(startid) ? "10" : "-10";
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address, new String[] {"userid" , user.mUserID , "tokenid" , user.mTokenID , "offset" , offset , "startid" , startid , "storeid" ,storeId ,"alloweds","true"});
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.getJSONArray("data");
						if("0".equals(startid)){
							List<ProductModel> models = parseStoreGoodModel(data,true,"StoreGoodList");
							fire("GetStoreGoodSuccess", models);
						}else{
							List<ProductModel> models = parseStoreGoodModel(data,false,"StoreGoodList");
							fire("GetStoreGoodSuccess", models);
						}
						break;
					case -1:
						fire("Pro_Fail", json.opt("msg"));
						break;
					default:
						handleOtherStatus(status, json);
						break;
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}
	
	/**
	 * 搜索
	 * @param longitude
	 * @param latitude
	 * @param startid
	 * @param type
	 * 0:店铺 1:商品
	 * @param key
	 */
	public void asyncSearch(final String longitude,
			final String latitude,final String startid,final int type,final String key) {
		// There is no case for status -1 here, so it goes to handleOtherStatus like any other
		// status that is not 1.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String address = HanNongSite.Search;
					// The offset is always 10, whatever startid is; only the clear decision
					// depends on startid.
					String offset = "10";
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address,
							new String[] { "longitude", longitude, "latitude",
									latitude, "startid", startid,
									"searchtype", String.valueOf(type),
									"searchfilter",URLEncoder.encode(key,"utf-8"), "offset", offset ,
									"userid" , user.mUserID , "tokenid" , user.mTokenID ,"alloweds","true"});
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// optJSONArray yields null when data is missing or not an array. The
						// parsers then throw on data.length(), and Pro_Error fires with the
						// exception message.
						JSONArray data = json.optJSONArray("data");
						String cacheKey ;
						// Store search and product search keep separate cache lists and event
						// names, so a new store search never clears product results.
						if(type == Constants.Search_Store){
							cacheKey = "SearchStoreList";
						}else{
							cacheKey = "SearchProductList";
						}
						String fireKey;
						if(type == Constants.Search_Store){
							fireKey = "Pro_Search_Store";
						}else{
							fireKey = "Pro_Search_Product";
						}
						// A type matching neither Search_Store nor Search_Product fires nothing on
						// success.
						if("0".equals(startid)){
							if(type == Constants.Search_Store){
								List<StoreModel> models = parseStoreModel(data,true,cacheKey);
								fire(fireKey, models);
							}else if(Constants.Search_Product == type){
								List<ProductModel> models = parseStoreGoodModel(data,true,cacheKey);
								fire(fireKey, models);
							}
						}else{
							if(type == Constants.Search_Store){
								List<StoreModel> models = parseStoreModel(data,false,cacheKey);
								fire(fireKey, models);
							}else if(Constants.Search_Product == type){
								List<ProductModel> models = parseStoreGoodModel(data,false,cacheKey);
								fire(fireKey, models);
							}
						}
						break;
					default:
						handleOtherStatus(status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					// This handler sends the exception message with Pro_Error; the other handlers
					// send an empty string.
					fire("Pro_Error", e.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * 收藏店铺
	 * @param startid
	 */
	public void asyncStoreCollection(final String startid) {
		// Pages through the user's collected stores into StoreCollectDataList, using the same
		// offset and clear rules as asyncGetStoreCircle. The request carries no alloweds
		// parameter.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String address = HanNongSite.GetCollectStrore;
					String offset = "0".equals(startid) ? "10" : "-10";
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address, new String[] {"startid" , startid , "offset" , offset
									,"userid" , user.mUserID , "tokenid" , user.mTokenID});
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.getJSONArray("data");
						// The collection list has its own cache key, so clearing it never touches
						// the recent or search store lists.
						String cacheKey = "StoreCollectDataList";
						if("0".equals(startid)){
							List<StoreModel> models = parseStoreModel(data,true,cacheKey);
							fire("GetCollectStoreSuccess", models);
						}else{
							List<StoreModel> models = parseStoreModel(data,false,cacheKey);
							fire("GetCollectStoreSuccess", models);
						}
						break;
					case -1:
						fire("Pro_Fail", json.opt("msg"));
						break;
					default:
						handleOtherStatus(status, json);
						break;
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}
	
	/**
	 * 获取店铺信息
	 * @param storeid
	 */
	public void asyncGetStoreInfo(final String storeid) {
		// Fetches one store's details as a single object rather than a page, so nothing is cached.
		// The model carries iscollect, contract and phone, which the list parsers do not read.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String address = HanNongSite.GetStoreInfo;
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address, new String[] {
									 "userid" , user.mUserID , "tokenid" , user.mTokenID , "storeid" , storeid ,"alloweds","true"});
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// optJSONObject gives null for a missing data object; the first optString
						// call then throws, ending in Pro_Error.
						JSONObject data = json.optJSONObject("data");
						StoreModel model = new StoreModel();
						model.mStoreId = data.optString("storeid");
						model.mStoreName = data.optString("storename");
						model.mStoreUrl = data.optString("imgurl");
						model.mStoreAddress = data.optString("address");
						model.mStoreLevel = data.optString("starts");
						model.mIsCollect = data.optInt("iscollect");
						model.mContract = data.optString("contract");
						model.mPhone = data.optString("phone");
						fire("GetStoreInfo", model);
						break;
					case -1:
						fire("Pro_Fail", json.opt("msg"));
						break;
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
	
	//----------------获取商品类表
	public void asyncGetStoreProduct(final String startid,final String state) {
		// Pages through the current user's store products with a fixed offset of 20. state is sent
		// as the type parameter, and replies go through parseStoreProductModel into
		// StoreProductDataList.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String address = HanNongSite.GetStoreProductList;
					String offset = "20";
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address, new String[] {
									 "userid" , user.mUserID , "tokenid" , user.mTokenID , "offset" , offset ,"startid" , startid , "type" , state});
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.getJSONArray("data");
						// startid "0" replaces the cached product list; any other startid appends
						// to it, and the event carries the whole list either way.
						if("0".equals(startid)){
							List<ProductModel> models = parseStoreProductModel(data,true,"StoreProductDataList");
							fire("GetStoreProductSuccess", models);
						}else{
							List<ProductModel> models = parseStoreProductModel(data,false,"StoreProductDataList");
							fire("GetStoreProductSuccess", models);
						}
						break;
					case -1:
						fire("Pro_Fail", json.opt("msg"));
						break;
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
	
	//----------------获取当前登陆用户店铺资料
	public void asycGetNowUserStoreInfo() {
		// Reads the logged-in user's own store and fires GetNowStoreInfoSuccess with a model that
		// includes the store id. Nothing is cached.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String address = HanNongSite.GetNowUserStoreInfo;
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address, new String[] {
									 "userid" , user.mUserID , "tokenid" , user.mTokenID });
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						StoreModel model = new StoreModel();
						model.mStoreId = data.optString("storeid");
						model.mStoreName = data.optString("storename");
						model.mStoreAddress = data.optString("address");
						model.mPhone = data.optString("phone");
						model.mContract = data.optString("contract");
						fire("GetNowStoreInfoSuccess", model);
						break;
					case -1:
						fire("Pro_Fail", json.opt("msg"));
						break;
					default:
						handleOtherStatus(status, json);
						break;
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}
	
	//----------------获取当前登陆用户店铺资料--简单
	public void asycGetNowStoreInfo() {
		// Sends the same request as asycGetNowUserStoreInfo but keeps different fields. It fills
		// mStorePhone, payusers and the image instead of the store id, stores the model under
		// BaseInfo, then fires Pro_BaseInfo.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String address = HanNongSite.GetNowUserStoreInfo;
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address, new String[] {
									 "userid" , user.mUserID , "tokenid" , user.mTokenID });
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						StoreModel model = new StoreModel();
						model.mStoreName = data.optString("storename");
						model.mStoreAddress = data.optString("address");
						model.mStorePhone = data.optString("phone");
						model.mContract = data.optString("contract");
						model.mPayUsers = data.optString("payusers");
						model.mStoreUrl = data.optString("imgurl");
						// The model is stored before the event fires, so a listener that reads
						// BaseInfo from the cache in response already sees this reply.
						DataCacheService dataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
						dataCacheService.put("BaseInfo", model);
						fire("Pro_BaseInfo", model);
						break;
					case -1:
						fire("Pro_Fail", json.opt("msg"));
						break;
					default:
						handleOtherStatus(status, json);
						break;
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}
	
	//---------------商品销量
	
	/**
	 * Loads a page of the store's product sales; type "0" and "1" each have their own cached list, any other value uses the full list.
	 */
	public void asyncManagerA(final String type , final String startid) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				// The page size is always 10, for every type and startid.
				String offset = "10";
				try {
					String address = HanNongSite.GetStoreAllMrList;
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address, new String[] { "startid" , startid , "type" , type ,"offset" , offset ,
							"userid" , user.mUserID , "tokenid" , user.mTokenID});
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Unlike the other handlers, a reply without a status key is ignored: no event
					// fires at all, not even Pro_Error.
					if(json.has("status")){
						int status = json.optInt("status");
						switch (status) {
						case 1:
							List<ProductModel> data = new ArrayList<ProductModel>();
							// handleProductModel fills the new page. A missing stock field, or a
							// non-numeric state or isspecal, throws and leads to Pro_Error before
							// any cache is changed.
							handleProductModel(data,json.optJSONArray("data"));
							DataCacheService service = App.getInstance().getService("DataCache_Service", DataCacheService.class);
							// The three branches differ only in cache key and event name. For
							// example, type "1" with startid "0" empties StoreGeneralMrList, adds
							// this page and fires Store_GeneralMrList_Success. With startid "10",
							// the page is appended to whatever that list already holds.
							if(type.equalsIgnoreCase("0")){
								List<ProductModel> cache = service.get("StoreSaleMrList");
								if(cache == null){
									cache = new ArrayList<ProductModel>();
									service.put("StoreSaleMrList", cache);
								}
								if(startid.equalsIgnoreCase("0")){
									cache.clear();
								}
								cache.addAll(data);
								fire("Store_SaleMrList_Success", cache);
							}else if(type.equalsIgnoreCase("1")){
								List<ProductModel> cache = service.get("StoreGeneralMrList");
								if(cache == null){
									cache = new ArrayList<ProductModel>();
									service.put("StoreGeneralMrList", cache);
								}
								if(startid.equalsIgnoreCase("0")){
									cache.clear();
								}
								cache.addAll(data);
								fire("Store_GeneralMrList_Success", cache);
							}else{
								List<ProductModel> cache = service.get("StoreAllMrList");
								if(cache == null){
									cache = new ArrayList<ProductModel>();
									service.put("StoreAllMrList", cache);
								}
								if(startid.equalsIgnoreCase("0")){
									cache.clear();
								}
								cache.addAll(data);
								fire("Store_AllMrList_Success", cache);
							}
							break;
						default:
							handleOtherStatus(status, json);
							break;
						}
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
					Log.e("", e);
				}
			}
		}.execute();
	}
	
	/**
	 * Searches by filter text and fires Search_Source_Success with only the parsed reply. Nothing
	 * is cached and there is no paging.
	 */
	public void asyncSearchSource(final String filter) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String address = HanNongSite.SearchSource;
					User user = App.getInstance().getUserService().getCurrentUser();
					address = HanNongSite.generateRequestUrl(
							address, new String[] { "userid" , user.mUserID , "tokenid" , user.mTokenID , "filter" , URLEncoder.encode(filter, "UTF-8")});
					result = HanNongSite.getInstance().httpRequest(address);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if(json.has("status")){
						int status = json.optInt("status");
						switch (status) {
						case 1:
							List<ProductModel> data = new ArrayList<ProductModel>();
							handleProductModel(data, json.optJSONArray("data"));
							fire("Search_Source_Success", data);
							break;
						default:
							handleOtherStatus(status, json);
							break;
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
	 * Appends parsed entries to the caller's list instead of returning one. It is stricter than
	 * the other parsers: getJSONObject and getInt throw on a missing entry or stock. isspecal and
	 * state pass through Integer.parseInt, so an absent field, which optString turns into an empty
	 * string, throws NumberFormatException. The exception stops the loop and propagates to the
	 * caller's catch.
	 */
	private void handleProductModel(List<ProductModel> data,JSONArray array) throws JSONException{
		for(int i=0;i < array.length(); i++){
			JSONObject object = array.getJSONObject(i);
			ProductModel model = new ProductModel();
			model.mTmerID = object.optString("tmerid");
			model.mProductUrl = object.optString("imgurl");
			model.mProductName = object.optString("merchancename");
			model.mProductPrice = object.optString("price");
			model.mProductSlaePrice = object.optString("speprice");
			model.mProductMount = object.getInt("stock");
			model.mIsspecal = Integer.parseInt(object.optString("isspecal"));
			// state goes into mState here, while parseStoreProductModel puts the same field into
			// mType.
			model.mState = Integer.parseInt(object.optString("state"));
			model.mProductId = object.optString("merchanceid");
			data.add(model);
		}
	}
	
}
