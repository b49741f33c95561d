/*
 * Fetches paged lists for the current user from the server: banners, news, special offers, usual
 * purchases, orders, merchandise and coupons. Each public method starts an AsyncTask. Its
 * doInBackground builds a URL carrying the user's id and token and returns the raw reply, or "" on
 * any error. onPostExecute then parses the reply on the main thread and branches on the integer
 * "status": 1 turns "data" into models and fires a success event, -1 (where handled) fires
 * "Pro_Fail", other values go to handleOtherStatus, and any exception fires "Pro_Error". Most
 * results are merged into a list kept in DataCacheService under a per-request key: startid "0"
 * clears it first, and any other startid appends to it.
 */
package com.daltalia.service;

import android.os.AsyncTask;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.AdvModel;
import com.daltalia.model.HotSpotModel;
import com.daltalia.model.OrderModel;
import com.daltalia.model.PreferEntialModel;
import com.daltalia.model.ProductModel;
import com.daltalia.model.PurchaseModel;
import com.daltalia.model.ReceiveMoneyModel;
import com.daltalia.model.RestaurantModel;
import com.daltalia.model.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method here returns at once, and results arrive only through fire(...) events.
 * Cache lists are changed only inside onPostExecute, which runs on the main thread.
 */
public class OthersServices extends BaseService {

	// 热点
	private List<HotSpotModel> parseHotSpotModel(JSONArray mListArray, boolean isRefresh) {

		// Maps each array element to a HotSpotModel, and a missing key becomes an empty string
		// through optString. All rows are built first and only then merged into the cache.
		List<HotSpotModel> models = new ArrayList<HotSpotModel>(mListArray.length());
		final int length = mListArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject mJsonObject = mListArray.optJSONObject(i);
			HotSpotModel model = new HotSpotModel();
			model.mHotSpotId = mJsonObject.optString("newsid");
			model.mHotSpotNameString = mJsonObject.optString("title");
			model.mHotSpotContentString = mJsonObject.optString("contents");
			model.mHotSpotTimeString = mJsonObject.optString("createtime");
			model.mHotSpotType = mJsonObject.optString("newstype");
			models.add(model);
		}
		// The list lives in DataCacheService under "HotSpotDataList", so it outlives this call,
		// and the caller gets that shared list back, not just this page.
		DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		List<HotSpotModel> cache = mDataCacheService.get("HotSpotDataList");

		// On first use a new empty list is registered under the key and then filled, so later
		// calls find and extend the same object.
		if (cache == null) {

			cache = new ArrayList<HotSpotModel>();
			mDataCacheService.put("HotSpotDataList", cache);
		}

		// A refresh drops earlier pages before the new rows go in. For example, 10 cached rows
		// plus a refresh bringing 10 new rows leaves 10, while a non-refresh call leaves 20.
		if (isRefresh) {

			cache.clear();
		}

		cache.addAll(models);
		return cache;
	}

	// 特价商品
	private List<ProductModel> parseSpecialOfferModel(JSONArray mListArray, boolean isRefresh, String type) {

		// Uses the same parse-then-merge steps as the hot spot parser, but the cache key comes
		// from the caller.
		List<ProductModel> models = new ArrayList<ProductModel>(mListArray.length());
		final int length = mListArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject mJsonObject = mListArray.optJSONObject(i);
			ProductModel model = new ProductModel();
			model.mProductId = mJsonObject.optString("merchanceid");
			model.mProductUrl = mJsonObject.optString("imgurl");
			model.mProductName = mJsonObject.optString("merchancename");
			// Prices stay strings, and a missing price or speprice reads as "0" instead of the
			// empty string.
			model.mProductPrice = mJsonObject.optString("price", "0");
			model.mProductSlaePrice = mJsonObject.optString("speprice", "0");
			// Missing numeric fields take fallback values: counts becomes 0, delivers -1 and
			// isspecal 1.
			model.mProductMount = mJsonObject.optInt("counts");
			model.mStoreID = mJsonObject.optString("storeid");
			model.mStoreName = mJsonObject.optString("storename");
			model.mDistance = mJsonObject.optString("distance");
			model.mTypeDelivery = mJsonObject.optInt("delivers", -1);
			model.mIsspecal = mJsonObject.optInt("isspecal", 1);
			models.add(model);
		}
		DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		// The cache key is the type argument; asyncGetSpecialOffer passes "SpecialOfferDataList".
		List<ProductModel> cache = mDataCacheService.get(type);

		if (cache == null) {
			cache = new ArrayList<ProductModel>();
			mDataCacheService.put(type, cache);
		}

		if (isRefresh) {
			cache.clear();
		}

		cache.addAll(models);
		return cache;
	}

	// 采购
	private List<PurchaseModel> parsePurchaseModelLin(JSONArray mListArray, boolean isRefresh, String type) {

		// Each purchase field is read from a key of the same name, except commonmerchanceid, which
		// comes from "comid".
		List<PurchaseModel> models = new ArrayList<PurchaseModel>(mListArray.length());
		final int length = mListArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject mJsonObject = mListArray.optJSONObject(i);
			PurchaseModel mPurchaseModel = new PurchaseModel();
			mPurchaseModel.tmerid = mJsonObject.optString("tmerid");
			mPurchaseModel.imgurl = mJsonObject.optString("imgurl");
			mPurchaseModel.commonmerchanceid = mJsonObject.optString("comid");
			mPurchaseModel.restaurantid = mJsonObject.optString("restaurantid");
			mPurchaseModel.storeid = mJsonObject.optString("storeid");
			mPurchaseModel.merchanceid = mJsonObject.optString("merchanceid");
			mPurchaseModel.merchancename = mJsonObject.optString("merchancename");
			mPurchaseModel.price = mJsonObject.optString("price");
			mPurchaseModel.createtime = mJsonObject.optString("createtime");
			mPurchaseModel.state = mJsonObject.optString("state");
			mPurchaseModel.isCommon = mJsonObject.optString("isCommon");
			models.add(mPurchaseModel);
		}
		DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		// Callers pass "PurchaseAllDataList" or "PurchaseSearchResult", so the full list and
		// search results sit in separate caches.
		List<PurchaseModel> cache = mDataCacheService.get(type);

		if (cache == null) {
			cache = new ArrayList<PurchaseModel>();
			mDataCacheService.put(type, cache);
		}

		if (isRefresh) {
			cache.clear();
		}

		cache.addAll(models);
		return cache;
	}

	// 代金券
	private List<PreferEntialModel> parsePreferEntialModel(JSONArray mListArray, boolean isRefresh, String type) {

		// In each coupon row, counts is the only integer field and reads 0 when it is absent.
		List<PreferEntialModel> models = new ArrayList<PreferEntialModel>(mListArray.length());
		final int length = mListArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject mJsonObject = mListArray.optJSONObject(i);
			PreferEntialModel mPreferEntialModel = new PreferEntialModel();
			mPreferEntialModel.preferentialid = mJsonObject.optString("preferentialid");
			mPreferEntialModel.preferentialname = mJsonObject.optString("preferentialname");
			mPreferEntialModel.preferentialtype = mJsonObject.optString("preferentialtype");
			mPreferEntialModel.achieve = mJsonObject.optString("achieve");
			mPreferEntialModel.give = mJsonObject.optString("give");
			mPreferEntialModel.discount = mJsonObject.optString("discount");
			mPreferEntialModel.counts = mJsonObject.optInt("counts");
			mPreferEntialModel.state = mJsonObject.optString("state");
			mPreferEntialModel.createtime = mJsonObject.optString("createtime");
			mPreferEntialModel.expiress = mJsonObject.optString("expiress");
			mPreferEntialModel.usetime = mJsonObject.optString("usetime");
			mPreferEntialModel.userid = mJsonObject.optString("userid");
			models.add(mPreferEntialModel);
		}
		DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		// The caller chooses the key: one per coupon filter in asyncGetCoupon, or
		// "CounponDataList" in asyncGetCouponNow.
		List<PreferEntialModel> cache = mDataCacheService.get(type);

		if (cache == null) {
			cache = new ArrayList<PreferEntialModel>();
			mDataCacheService.put(type, cache);
		}

		if (isRefresh) {
			cache.clear();
		}

		cache.addAll(models);
		return cache;
	}

	// 订单
	private List<ReceiveMoneyModel> parseOrderModels(JSONArray mListArray, boolean isRefresh, String type) {
		// Parses in two levels. Each top-level element is a group labelled by its "time" value
		// that holds an "orders" array, and each order becomes an OrderModel with an attached
		// RestaurantModel.
		List<ReceiveMoneyModel> modelsName = new ArrayList<ReceiveMoneyModel>(mListArray.length());
		try {
			for (int i = 0; i < mListArray.length(); i++) {
				JSONObject objects = mListArray.optJSONObject(i);
				String receiveName = objects.optString("time");
				ReceiveMoneyModel receiveMoneyModel = new ReceiveMoneyModel();
				receiveMoneyModel.mReceiveMoneyName = receiveName;
				// getJSONArray throws JSONException when "orders" is missing or not an array. The
				// catch below then ends the whole loop: groups finished before it are kept and the
				// current group is never added.
				JSONArray models = objects.getJSONArray("orders");
				List<OrderModel> orderModels = new ArrayList<OrderModel>();
				for (int j = 0; j < models.length(); j++) {
					JSONObject jsonObject = models.optJSONObject(j);
					OrderModel orderModel = new OrderModel();
					// 订单Id
					orderModel.mOrderID = jsonObject.optString("orderid");
					orderModel.mOrderNumber = jsonObject.optString("ordernum");
					// 餐厅对象
					RestaurantModel mRestaurantModel = new RestaurantModel();
					// The restaurant carries only its name and id, and it is linked to the order a
					// few steps later.
					mRestaurantModel.mRestaurantName = jsonObject.optString("restaurantname");
					mRestaurantModel.mRestaurantID = jsonObject.optString("restaurantid");
					// 创建时间
					orderModel.mCreatetime = jsonObject.optString("createtime");
					// 状态
					orderModel.mState = Integer.valueOf(jsonObject.optString("state"));
					// 订单总价
					orderModel.mCusprice = jsonObject.optString("cusprice");
					// 订单优惠价
					orderModel.mDiscount = jsonObject.optString("discount");
					// 配送时间
					orderModel.mDeliveryTime = jsonObject.optString("delievestart");
					// 餐厅的对象
					orderModel.mRestaurantModel = mRestaurantModel;
					// By this point the order's state has been parsed with Integer.valueOf. A
					// missing or non-numeric "state" throws NumberFormatException, which the
					// JSONException catch does not take, so it reaches onPostExecute's catch and
					// ends as "Pro_Error".
					orderModels.add(orderModel);
				}
				receiveMoneyModel.mOrderModels = orderModels;
				modelsName.add(receiveMoneyModel);
			}
		} catch (JSONException e) {
			// The error is only printed, and execution falls through to the cache merge, so a
			// malformed reply still merges every group that was complete.
			e.printStackTrace();
		}
		// This merge matches the other parsers and is keyed by "GetUnfinishedOrder" or
		// "GetFinisheOrder", as chosen in asyncGetUnfinishedOrder.
		DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		List<ReceiveMoneyModel> cache = mDataCacheService.get(type);
		if (cache == null) {
			cache = new ArrayList<ReceiveMoneyModel>();
			mDataCacheService.put(type, cache);
		}
		if (isRefresh) {
			cache.clear();
		}
		cache.addAll(modelsName);
		return cache;
	}

	/**
	 * type "0" picks the general banner path, and any other value, null included, picks the
	 * restaurant banner path. It always asks for the first 10 rows.
	 */
	public void asyncGetBanner(final String type) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				try {
					// The current user is read on the background thread; if it is null, the field
					// access throws and the catch logs it, so "" is returned.
					final User user = App.getInstance().getUserService().getCurrentUser();
					String path = "0".equals(type) ? HanNongSite.GetBanner
							: HanNongSite.GetRestaurantBanner;
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", "0", "offset", "10", "alloweds", "true" });
					// Any failure while building or sending the request leaves str as "".
					// onPostExecute cannot parse that as JSON, so it reports "Pro_Error".
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// This runs on the main thread after doInBackground, and new JSONObject("")
					// throws, so a failed request always ends in the catch below.
					JSONObject mJsonObject = new JSONObject(result);
					// optInt returns 0 when "status" is missing or not numeric, and 0 goes to the
					// default branch.
					int status = mJsonObject.optInt("status");
					switch (status) {
						case 1: {
							// Banners are built fresh on each call and sent with
							// "Pro_Advertising"; they are not kept in DataCacheService.
							JSONArray mArray = mJsonObject.getJSONArray("data");
							List<AdvModel> models = new ArrayList<AdvModel>(mArray.length());
							for (int i = 0; i < mArray.length(); i++) {
								JSONObject object = mArray.getJSONObject(i);
								AdvModel model = new AdvModel();
								model.bannertype = object.optString("bannertype");
								model.imgurl = object.optString("imgurl");
								model.bannername = object.optString("bannername");
								model.url = object.optString("url");
								models.add(model);
							}
							fire("Pro_Advertising", models);
						}
						break;
						default:
							handleOtherStatus(status, mJsonObject);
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
	 * type chooses store news ("0") or restaurant news, and both feed the one "HotSpotDataList"
	 * cache. The page size is fixed at 10.
	 */
	public void asyncGetHotSpot(final String type, final String startid) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				// 需要传的参数
				final String offset = "10";
				try {
					final User user = App.getInstance().getUserService().getCurrentUser();
					String path = "0".equals(type) ? HanNongSite.GetStoreNews
							: HanNongSite.GetRestaurantNews;
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", startid, "offset", offset, "alloweds", "true" });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					int status = mJsonObject.optInt("status");
					switch (status) {
						case 1: {
							JSONArray mArray = mJsonObject.getJSONArray("data");
							List<HotSpotModel> list = null;
							// startid "0" marks the first page, so the cache is cleared before the
							// new rows; any other value appends. Both branches fire the same event
							// with the whole cached list.
							if ("0".equals(startid)) {
								list = parseHotSpotModel(mArray, true);
								fire("GetHotSpotSuccess", list);
							} else {
								list = parseHotSpotModel(mArray, false);
								fire("GetHotSpotSuccess", list);
							}
						}
						break;
						default:
							handleOtherStatus(status, mJsonObject);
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
	 * Searches special offers with searchfilter plus the given latitude and longitude, which are
	 * put into the URL exactly as passed.
	 */
	public void asyncGetSpecialOffer(final String startid, final String searchfilter, final String latitude, final String longitude) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				final String offset = "10";
				try {
					final User user = App.getInstance().getUserService().getCurrentUser();
					String path = HanNongSite.GetSpecialOfferDataList;
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "searchfilter", searchfilter, "startid", startid, "offset", offset, "userid", user.mUserID, "tokenid", user.mTokenID, "alloweds", "true", "longitude", longitude, "latitude", latitude });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					int status = mJsonObject.optInt("status");
					switch (status) {
						case 1: {
							JSONArray mArray = mJsonObject.getJSONArray("data");
							List<ProductModel> list = null;
							if ("0".equals(startid)) {
								list = parseSpecialOfferModel(mArray, true, "SpecialOfferDataList");
								fire("GetSpecialOfferSuccess", list);
							} else {
								list = parseSpecialOfferModel(mArray, false, "SpecialOfferDataList");
								fire("GetSpecialOfferSuccess", list);
							}
						}
						break;
						// -1 is the server's failure reply, and its "msg" value is forwarded with
						// "Pro_Fail"; opt gives null when "msg" is absent.
						case -1:
							fire("Pro_Fail", mJsonObject.opt("msg"));
							break;
						default:
							handleOtherStatus(status, mJsonObject);
							break;
					}
				} catch (Exception e) {
					// This catch fires "Pro_Error" without logging, unlike the banner and news
					// handlers.
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * Fetches the user's usual products 10 at a time into "PurchaseAllDataList".
	 */
	public void asyncGetAllPurchase(final String startid) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				final String offset = "10";
				try {
					final User user = App.getInstance().getUserService().getCurrentUser();
					String path = HanNongSite.GetAllUsualProduct;
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", startid, "offset", offset, "alloweds", "true" });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					int status = mJsonObject.optInt("status");
					switch (status) {
						case 1: {
							JSONArray mArray = mJsonObject.getJSONArray("data");
							List<PurchaseModel> list = null;
							// startid.equals throws on a null startid, and the
							// NullPointerException is caught below and reported as "Pro_Error".
							if (startid.equals("0")) {
								list = parsePurchaseModelLin(mArray, true, "PurchaseAllDataList");
								fire("GetAllPurchaseProductSuccess", list);
							} else {
								list = parsePurchaseModelLin(mArray, false, "PurchaseAllDataList");
								fire("GetAllPurchaseProductSuccess", list);
							}
						}
						break;
						case -1:
							fire("Pro_Fail", mJsonObject.opt("msg"));
							break;
						default:
							handleOtherStatus(status, mJsonObject);
							break;
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	// 获取订单，time为"1"时取未完成订单，否则取已完成订单
	public void asyncGetUnfinishedOrder(final String startid, final String time) {
		// Orders are paged 20 at a time, twice the size of the other lists here, and time is sent
		// as the "type" parameter.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				final String offset = "20";
				try {
					final User user = App.getInstance().getUserService().getCurrentUser();
					String path = HanNongSite.GetUnfinishedOrder;
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", startid, "offset", offset, "type", time });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					int status = mJsonObject.optInt("status");
					switch (status) {
						case 1: {
							JSONArray mArray = mJsonObject.getJSONArray("data");
							// The same "1" test picks both the cache key and the event name, so
							// unfinished and finished orders never share a list. For example, time
							// "2" uses "GetFinisheOrder" and fires "GetFinishedOrder_Success".
							String type = time.equals("1") ? "GetUnfinishedOrder" : "GetFinisheOrder";
							// "0".equals(startid) decides the refresh, so a null startid counts as
							// a later page instead of throwing.
							List<ReceiveMoneyModel> models = parseOrderModels(mArray, "0".equals(startid), type);
							if (time.equals("1")) {
								fire("GetUnfinishedOrder_Success", models);
							} else {
								fire("GetFinishedOrder_Success", models);
							}
						}
						break;
						case -1:
							fire("Pro_Fail", mJsonObject.opt("msg"));
							break;
						default:
							handleOtherStatus(status, mJsonObject);
							break;
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	// 获取全部的商品信息
	public void asyncGetAllMerchaces(final String startid) {
		// Loads all merchandise 10 per page into "AllMerchacesMrList". Parsing goes through
		// handleProductModel, so only the fields it sets are filled.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				try {
					String path = HanNongSite.GetAllMerchaces;
					final String offset = "10";
					final User user = App.getInstance().getUserService().getCurrentUser();
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", startid, "offset", offset });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					// A reply without a "status" key is ignored, and no event is fired for it.
					if (mJsonObject.has("status")) {
						int status = mJsonObject.optInt("status");
						switch (status) {
							case 1: {
								List<ProductModel> models = new ArrayList<>();
								// optJSONArray returns null when "data" is absent;
								// handleProductModel then fails on array.length(), which ends in
								// "Pro_Error".
								handleProductModel(models, mJsonObject.optJSONArray("data"));
								DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
								List<ProductModel> cache = mDataCacheService.get("AllMerchacesMrList");
								if (cache == null) {
									cache = new ArrayList<ProductModel>();
									mDataCacheService.put("AllMerchacesMrList", cache);
								}
								if (startid.equalsIgnoreCase("0")) {
									cache.clear();
								}
								// Each page is appended before sorting, so the whole cached list
								// is sorted again every time, not just the new page.
								cache.addAll(models);
								// 已添加的商品排在前面
								Collections.sort(cache, new Comparator<ProductModel>() {
									@Override
									public int compare(ProductModel lhs, ProductModel rhs) {
										// Sorts in descending order of mIsAdd because rhs is
										// compared to lhs. With mIsAdd values 0,1,0 the result is
										// 1,0,0, and since Collections.sort is stable, equal items
										// keep their order.
										return Integer.compare(rhs.mIsAdd, lhs.mIsAdd);
									}
								});
								// The event carries the cached list itself, already sorted.
								fire("All_Merchaces_Success", cache);
							}
							break;
							default:
								handleOtherStatus(status, mJsonObject);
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
	 * This is the search form of asyncGetAllMerchaces, cached under "SearchMerchacesMrList" so
	 * search results never mix with the full list.
	 */
	public void asyncSearchAllMerchaces(final String startid, final String filter) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				try {
					String path = HanNongSite.SearchAllMerchaces;
					final String offset = "10";
					final User user = App.getInstance().getUserService().getCurrentUser();
					// filter is form-encoded as UTF-8, so "a b" is sent as "a+b". A null filter
					// makes encode throw, which gives "" and then "Pro_Error".
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", startid, "offset", offset, "filter", URLEncoder.encode(filter, "UTF-8") });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					if (mJsonObject.has("status")) {
						int status = mJsonObject.optInt("status");
						switch (status) {
							case 1: {
								List<ProductModel> models = new ArrayList<>();
								handleProductModel(models, mJsonObject.optJSONArray("data"));
								DataCacheService mDataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
								List<ProductModel> cache = mDataCacheService.get("SearchMerchacesMrList");
								if (cache == null) {
									cache = new ArrayList<ProductModel>();
									mDataCacheService.put("SearchMerchacesMrList", cache);
								}
								if (startid.equalsIgnoreCase("0")) {
									cache.clear();
								}
								cache.addAll(models);
								// 已添加的商品排在前面
								Collections.sort(cache, new Comparator<ProductModel>() {
									@Override
									public int compare(ProductModel lhs, ProductModel rhs) {
										return Integer.compare(rhs.mIsAdd, lhs.mIsAdd);
									}
								});
								fire("Search_Merchaces_Success", cache);
							}
							break;
							default:
								handleOtherStatus(status, mJsonObject);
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

	// 获取收货时间
	public void asyncGetReceivedTime(final String startid) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				try {
					// Builds the same userid, tokenid, startid and offset query as the merchandise
					// requests, against the finished-time path.
					String path = HanNongSite.GetFinishedTime;
					final String offset = "10";
					final User user = App.getInstance().getUserService().getCurrentUser();
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", startid, "offset", offset });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					// As in the merchandise handlers, a reply with no "status" key produces no
					// event.
					if (mJsonObject.has("status")) {
						int status = mJsonObject.optInt("status");
						switch (status) {
							case 1: {
							}
							break;
							default:
								handleOtherStatus(status, mJsonObject);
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
	 * Reuses parsePurchaseModelLin but caches under "PurchaseSearchResult", so a search leaves the
	 * full purchase list untouched.
	 */
	public void asyncPurchaseSearch(final String startid, final String filter) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				try {
					String path = HanNongSite.PurchaseSearchResult;
					final String offset = "10";
					final User user = App.getInstance().getUserService().getCurrentUser();
					// The filter is URL-encoded here as in asyncSearchAllMerchaces, with the same
					// "" result when encoding or the request fails.
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", startid, "offset", offset, "filter", URLEncoder.encode(filter, "UTF-8") });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					int status = mJsonObject.optInt("status");
					switch (status) {
						case 1: {
							JSONArray mArray = mJsonObject.getJSONArray("data");
							List<PurchaseModel> list = null;
							if (startid.equals("0")) {
								list = parsePurchaseModelLin(mArray, true, "PurchaseSearchResult");
								fire("GetPurchaseSearchResultSuccess", list);
							} else {
								list = parsePurchaseModelLin(mArray, false, "PurchaseSearchResult");
								fire("GetPurchaseSearchResultSuccess", list);
							}
						}
						break;
						case -1:
							fire("Pro_Fail", mJsonObject.opt("msg"));
							break;
						default:
							handleOtherStatus(status, mJsonObject);
							break;
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	// 代金券//0未使用1使用2过期3全部
	public void asyncGetCoupon(final String startid, final int type) {
		// type is sent as the numeric "type" parameter and, on success, also picks which coupon
		// cache receives the page.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				try {
					String path = HanNongSite.GetCounponList;
					final String offset = "10";
					final User user = App.getInstance().getUserService().getCurrentUser();
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", startid, "offset", offset, "type", String.valueOf(type) });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					int status = mJsonObject.optInt("status");
					switch (status) {
						case 1: {
							JSONArray mArray = mJsonObject.getJSONArray("data");
							List<PreferEntialModel> list = null;
							String dataConstant;
							// Any type not equal to the unused, used or over constants falls
							// through to "CouponDataListAll".
							if (type == Constants.Type_Coupon_Unuse) {
								dataConstant = "CouponDataListUnused";
							} else if (type == Constants.Type_Coupon_Used) {
								dataConstant = "CouponDataListUsed";
							} else if (type == Constants.Type_Coupon_Over) {
								dataConstant = "CouponDataListOver";
							} else {
								dataConstant = "CouponDataListAll";
							}
							// The list is refreshed only when startid is "0", so each filter keeps
							// its own list that grows page by page.
							list = parsePreferEntialModel(mArray, "0".equals(startid), dataConstant);
							fire("GetCouponResultSuccess", list);
						}
						break;
						case -1:
							fire("Pro_Fail", mJsonObject.opt("msg"));
							break;
						default:
							handleOtherStatus(status, mJsonObject);
							break;
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	// 按价格获取可用的代金券
	public void asyncGetCouponNow(final String price) {
		// Always asks for the first 10 coupons matching price, with no paging parameter.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String str = "";
				try {
					String path = HanNongSite.GetCouponNowList;
					final String offset = "10";
					final User user = App.getInstance().getUserService().getCurrentUser();
					final String url = HanNongSite.generateRequestUrl(path, new String[] { "userid", user.mUserID, "tokenid", user.mTokenID, "startid", "0", "offset", offset, "price", price });
					str = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					int status = mJsonObject.optInt("status");
					switch (status) {
						case 1: {
							JSONArray mArray = mJsonObject.getJSONArray("data");
							// Always refreshes, so "CounponDataList" holds only the latest
							// successful reply.
							List<PreferEntialModel> list = parsePreferEntialModel(mArray, true, "CounponDataList");
							fire("Get_Coupon_Success", list);
						}
						break;
						case -1:
							fire("Pro_Fail", mJsonObject.opt("msg"));
							break;
						default:
							handleOtherStatus(status, mJsonObject);
							break;
					}
				} catch (Exception e) {
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	// 处理商品model
	private void handleProductModel(List<ProductModel> data, JSONArray array) throws JSONException {
		// Appends into the caller's list instead of returning a new one. getJSONObject throws
		// JSONException on a non-object element, and the signature passes it up to the caller's
		// catch.
		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject object = array.getJSONObject(i);
			ProductModel model = new ProductModel();
			model.mProductUrl = object.optString("imgurl");
			model.mProductName = object.optString("merchancename");
			model.mProductId = object.optString("merchanceid");
			// isadd arrives as a string and is parsed to an int, the value the merchandise sort
			// uses. A missing key gives "", so Integer.parseInt throws NumberFormatException and
			// the whole batch fails.
			model.mIsAdd = Integer.parseInt(object.optString("isadd"));
			model.mProductPrice = object.optString("price");
			model.mTire = object.optString("merchancenum");
			data.add(model);
		}
	}

	/**
	 * Only passes each status not handled above to BaseService, so those statuses behave exactly
	 * as they do in the base class.
	 */
	@Override
	public void handleOtherStatus(int status, JSONObject json) {
		super.handleOtherStatus(status, json);
	}
}
