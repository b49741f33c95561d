/*
 * Runs shopping-cart requests for the current user on background AsyncTasks and reports the
 * results as named events through fire. Each task builds a request URL from alternating parameter
 * names and values plus the user's id and token, runs the request off the main thread, then parses
 * the reply in onPostExecute. A status of 1 is success and -1 carries a server message; other
 * codes go to handleOtherStatus. Any exception while parsing ends in Pro_Error. Cart listings are
 * written into lists held by the app's data cache.
 */
package com.daltalia.service;

import android.os.AsyncTask;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.OrderModel;
import com.daltalia.model.ProductModel;
import com.daltalia.model.User;

import java.beans.PropertyChangeListener;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCarService extends BaseService {
	/* 获取购物车商品列表 */
	public void getShopCar(final int ordertype) {
		// Fetches the cart for one order type. Only ordertype 1 (ShopCarList_Self) and 2
		// (ShopCarList_Home) select a cache key and an event name.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Stays empty when the request throws; parsing an empty string then throws in
				// onPostExecute, which fires Pro_Error.
				String data = "";
				try {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					String url = HanNongSite.generateRequestUrl(
							HanNongSite.GetShoppingCar,
							new String[] {
									"ordertype",
									String.valueOf(ordertype),
									"userid",
									user.mUserID,
									"tokenid", user.mTokenID });
					data = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}

				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// Each data element is one store with its mcList of products. If data or
						// mcList is missing, length() is called on null, and the whole reply is
						// reported as Pro_Error.
						JSONArray array = json.optJSONArray("data");
						List<OrderModel> models = new ArrayList<OrderModel>(
								array.length());
						for (int i = 0; i < array.length(); i++) {
							json = array.optJSONObject(i);
							OrderModel model = new OrderModel();
							model.mStoreModel.mStoreName = json
									.optString("storename");
							model.mStoreModel.mStoreId = json
									.optString("storeid");
							JSONArray mcList = json.optJSONArray("mcList");
							model.mProductModels = new ArrayList<ProductModel>(
									mcList.length());
							// Counts default to 0 and prices to the string "0" when absent, so a
							// product without a price still parses.
							for (int j = 0; j < mcList.length(); j++) {
								JSONObject object = mcList.getJSONObject(j);
								ProductModel productModel = new ProductModel();
								productModel.mTmerID = object
										.optString("tmerid");
								productModel.mShopCarId = object
										.optString("shopcarid");
								productModel.mProductUrl = object
										.optString("imgurl");
								productModel.mProductId = object
										.optString("merchanceid");
								productModel.mProductName = object
										.optString("merchancename");
								productModel.mProductNum = object
										.optInt("num", 0);
								productModel.mProductPrice = object.optString(
										"price", "0");
								productModel.mProductSlaePrice = object
										.optString("speprice", "0");
								productModel.mIsspecal = object.optInt(
										"isspecal", 0);
								model.mProductModels.add(productModel);
							}
							models.add(model);
						}

						// The cached list is cleared and refilled in place rather than replaced,
						// and the event carries that cached list, not the temporary models list.
						List<OrderModel> mOrderModels = null;
						String pro = "";
						switch (ordertype) {
						case 1:
							mOrderModels = createOrderModelsFromCache("ShopCarList_Self");
							pro = "Pro_Type_Shopcar_Self";
							break;
						case 2:
							mOrderModels = createOrderModelsFromCache("ShopCarList_Home");
							pro = "Pro_Type_Shopcar_Home";
							break;
						}
						mOrderModels.clear();
						mOrderModels.addAll(models);
						fire(pro, mOrderModels);
						break;
					case -1:
						fire("Pro_Fail", json.optString("msg"));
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

	/**
	 * Never returns null: on first use for a key it creates an empty list and stores it in the
	 * data cache under that key before returning it.
	 */
	private List<OrderModel> createOrderModelsFromCache(String cache) {
		DataCacheService mDataCacheService = getApp().getDataCacheService();
		List<OrderModel> mCacheModels = mDataCacheService.get(cache);
		if (null == mCacheModels) {
			mCacheModels = new ArrayList<OrderModel>();
			mDataCacheService.put(cache, mCacheModels);
		}
		return mCacheModels;
	}

	/* 修改购物车中商品数量 */
	public void asyncChangeNum(final String shopcarid, final int nums, 
			final ProductModel productModel) {
		// On success the product's count is set from the reply's data field, not from nums, so the
		// model holds whatever number the server returns; a missing data field yields 0.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String data = "";
				try {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					String url = HanNongSite.generateRequestUrl(
							HanNongSite.ChangeNumShoppingCar,
							new String[] { "shopcarid", shopcarid, "nums",
									String.valueOf(nums), "userid",
									user.mUserID, "tokenid", user.mTokenID });
					data = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}

				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						System.err.println(nums);
						productModel.mProductNum = json.optInt("data");
						fire("Pro_ChangeNum_Success",
								json.optString("msg"));
						break;
					case -1:
						fire("Pro_Fail", json.optString("msg"));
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

	/* 添加订单支付 */
	public void asyncAddPay(final PropertyChangeListener l, final JSONArray array,
			final String paytype, final String state) throws Exception {
		// Builds one pay record per order id on the calling thread before the task starts. Each id
		// serves as both orderid and paycontent, with the shared paytype and state. A JSON error
		// here reaches the caller through the declared exception, and no request is sent.
		final JSONArray payjson = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = new JSONObject();
			String orderid = array.getString(i);
			object.put("orderid", orderid);
			object.put("paycontent", orderid);
			object.put("paytype", paytype);
			object.put("state", state);
			payjson.put(object);
		}

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String data = "";
				try {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					// The pay list is serialized and URL-encoded as UTF-8 before it is passed as a
					// parameter value.
					String url = HanNongSite
							.generateRequestUrl(
									HanNongSite.AddPay,
									new String[] {
											"payjson",
											URLEncoder.encode(
													payjson.toString(), "utf-8"),
											"userid", user.mUserID, "tokenid",
											user.mTokenID });

					data = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}

				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				// Every outcome goes to the caller's listener l. The timeout status code gets its
				// own Pro_TokenTimeout event instead of reaching handleOtherStatus, and success
				// passes back the submitted state as a string.
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						fire(l, "Pro_AddPay_Shopcar", state + "");
						break;
					case -1:
						fire(l, "Pro_Fail", json.opt("msg"));
						break;
					case Constants.State_TimeOut:
						fire(l, "Pro_TokenTimeout",
								json.optString("msg"));
						break;
					default:
						handleOtherStatus(l, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(l, "Pro_Error", "");
				}
			}
		}.execute();
	}
}
