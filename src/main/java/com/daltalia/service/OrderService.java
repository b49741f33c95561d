/*
 * Wraps order-related server calls in AsyncTasks. Each public method builds a request URL on a
 * background thread from the current user's id and token plus call-specific parameters, fetches
 * the response text, then parses it on the main thread and reports to the given
 * PropertyChangeListener through fire with an event name and a payload. A status of 1 is the
 * success path and most other statuses go to handleOtherStatus, while an exception while handling
 * the response becomes a Pro_Error event. The private handle helpers turn JSON arrays into
 * OrderModel and ProductModel lists, and two of the paged order lists add each page to lists held
 * by the data cache service.
 */
package com.daltalia.service;

import android.os.AsyncTask;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.OrderDeliteModel;
import com.daltalia.model.OrderModel;
import com.daltalia.model.ProductModel;
import com.daltalia.model.RestaurantModel;
import com.daltalia.model.StoreModel;
import com.daltalia.model.User;

import java.beans.PropertyChangeListener;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fire and handleOtherStatus are not declared here and are called unqualified, so they come from
 * BaseService or its ancestors; every response handler below depends on them.
 */
public class OrderService extends BaseService{

	
	/**
	 * Loads one page of either the waiting or the history order list, chosen by comparing
	 * orderType with Constants.Order_Wt_Type; any other value takes the history branch. startid is
	 * sent unchanged and also decides below whether the cached list is reset.
	 */
	public void asyncGeOrdertList(final PropertyChangeListener listener,final int orderType,final String startid){
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Stays empty if anything in the request throws; the empty string then makes the
				// JSONObject constructor in onPostExecute throw, which ends in Pro_Error.
				String result = "";
				try {
					User user = App.getInstance().getUserService()
							.getCurrentUser();

					String url = "";
					// Sent as the offset parameter, as the same fixed string on every call.
					String offset = "10";
					if (Constants.Order_Wt_Type == orderType) {
						url = HanNongSite.GetOrderWtList;
					} else {
						url = HanNongSite.GetOrderHisList;
					}

					// Arguments after the base URL are name and value pairs, in order.
					url = HanNongSite.generateRequestUrl(url, "userid",
							user.mUserID, "tokenid", user.mTokenID, "offset",
							offset, "startid", startid);

					result = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}

				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread after doInBackground; a response without a status key
				// fires no event at all.
				try {
					JSONObject json = new JSONObject(result);
					if (json.has("status")) {
						int status = json.optInt("status");

						switch (status) {
						case 1:
							JSONArray array = json.optJSONArray("data");
							List<OrderModel> data = new ArrayList<OrderModel>();
							// A missing data array is null here, so array.length() throws, as does
							// any element that is not an object, and both land in the catch below.
							handleOrderDataList(data, array);
							DataCacheService service = App.getInstance()
									.getService("DataCache_Service",
											DataCacheService.class);
							// The cache keeps one list per kind under a fixed key, created on the
							// first success and reused afterwards, so later pages of the same kind
							// are added to the same list object.
							List<OrderModel> cache = null;
							if (Constants.Order_Wt_Type == orderType) {
								cache = service
										.get("OrderWtList");
							} else {
								cache = service
										.get("OrderHisList");
							}

							if (null == cache) {
								cache = new ArrayList<OrderModel>();
								if (Constants.Order_Wt_Type == orderType) {
									service.put("OrderWtList",
											cache);
								} else {
									service.put("OrderHisList",
											cache);
								}
							}

							// a start id of "0" requests the first page, so the cached list is replaced
							if ("0".equals(startid)) {
								cache.clear();
							}

							// Example: a first call with startid "0" returning 10 orders leaves 10
							// in the cache; a following call with another startid returning 5
							// leaves 15, and the listener is handed the whole cached list each
							// time, not just the new page.
							cache.addAll(data);
							if (Constants.Order_Wt_Type == orderType) {
								fire(listener,
										"Order_WtList_Success",
										cache);
							} else {
								fire(listener,
										"Order_HisList_Success",
										cache);
							}
							break;

						default:
							handleOtherStatus(listener, status, json);
							break;
						}
					}

				} catch (Exception e) {
					// Also reached when the response was empty or not JSON, because the JSONObject
					// constructor throws on such text.
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();
	}
	
	
	/**
	 * Fetches the goods of one order and reports them as a ProductModel list; the result is not
	 * cached.
	 */
	public void asyncGetOrderMrList(final PropertyChangeListener listener,final String orderid){
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				User user = App.getInstance().getUserService()
						.getCurrentUser();
				try{
				String url = HanNongSite.generateRequestUrl(HanNongSite.GetOrderMrList,
						"userid", user.mUserID, 
						"tokenid", user.mTokenID,
						"orderid",orderid
						);

				result = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
					  android.util.Log.i("message", e.toString());
				}

				return result;
			}
			
			
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.has("status")) {
						int status = json.optInt("status");

						switch (status) {
						case 1:
							JSONArray array = json.optJSONArray("data");
							List<ProductModel> data = new ArrayList<ProductModel>();
							// The argument order here is array first, list second, the reverse of
							// handleOrderDataList.
							handleOrderMerchandiseList(array,data);

							// asyncGetOrderAllMrList uses the same event name, so a listener tells
							// the two apart only by which call it made.
							fire(listener,
									"Order_MrList_Success",
									data);
							break;

						default:
							handleOtherStatus(listener, status, json);
							break;
						}
					}

				} catch (Exception e) {
					fire(listener, "Pro_Error", "");
					Log.e("", e);
				}
			}
			
			
		}.execute();
	}


	/**
	 * Loads one page of orders filtered by ordertype. "1", compared ignoring case, uses the self
	 * list and cache key, and any other value uses the home list. Paging and caching follow the
	 * same scheme as asyncGeOrdertList.
	 */
	public void asyncOrderList(final PropertyChangeListener listener,
			final String startid, final String ordertype) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String offset = "10";
				User user = App.getInstance().getUserService()
						.getCurrentUser();
				
				try {
					String url = HanNongSite.GetOrderList;

					url = HanNongSite.generateRequestUrl(url, "userid",
							user.mUserID, "tokenid", user.mTokenID, "offset",
							offset, "startid", startid, "ordertype", ordertype);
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
					if (json.has("status")) {
						int status = json.optInt("status");

						switch (status) {
						case 1:
							JSONArray array = json.optJSONArray("data");
							List<OrderModel> data = new ArrayList<OrderModel>();
							handleOrderDataList(data, array);
							DataCacheService service = App.getInstance()
									.getService("DataCache_Service",
											DataCacheService.class);
							List<OrderModel> cache = null;
							// ordertype must be non-null; a null makes equalsIgnoreCase throw, and
							// the call ends in Pro_Error.
							if (ordertype.equalsIgnoreCase("1")) {
								cache = service
										.get("OrderSelfList");
							} else {
								cache = service
										.get("OrderHomeList");
							}

							if (null == cache) {
								cache = new ArrayList<OrderModel>();
								if (ordertype.equalsIgnoreCase("1")) {
									service.put(
											"OrderSelfList",
											cache);
								} else {
									service.put(
											"OrderHomeList",
											cache);
								}
							}

							// a start id of "0" requests the first page, so the cached list is replaced
							if ("0".equals(startid)) {
								cache.clear();
							}

							cache.addAll(data);
							if (ordertype.equalsIgnoreCase("1")) {
								fire(listener,
										"Orde_SelfList_Success",
										cache);
							} else {
								fire(listener,
										"Orde_HomeList_Success",
										cache);
							}
							break;

						default:
							handleOtherStatus(listener, status, json);
							break;
						}
					}

				} catch (Exception e) {
					fire(listener, "Pro_Error", "");
					Log.e("", e);
				}
			}

		}.execute();
	}
	
	
	/**
	 * Same request shape as asyncGetOrderMrList against another endpoint. It is parsed with
	 * handleOrderMerchandiseList2, which takes the product URL from the notes field.
	 */
	public void asyncGetOrderAllMrList(final PropertyChangeListener listener,
			final String orderid
			){
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				User user = App.getInstance().getUserService()
						.getCurrentUser();
				try{
					String url = HanNongSite.GetOrderAllMrList;
					
					url = HanNongSite.generateRequestUrl(url, "userid",
							user.mUserID, "tokenid", user.mTokenID, "orderid", orderid);

					result = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
					  android.util.Log.i("message", e.toString());
				}

				return result;
			}
			
			
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.has("status")) {
						int status = json.optInt("status");

						switch (status) {
						case 1:
							JSONArray array = json.optJSONArray("data");
							List<ProductModel> data = new ArrayList<ProductModel>();
							handleOrderMerchandiseList2(array,data);

							fire(listener,
									"Order_MrList_Success",
									data);
							break;

						default:
							handleOtherStatus(listener, status, json);
							break;
						}
					}

				} catch (Exception e) {
					fire(listener, "Pro_Error", "");
					Log.e("", e);
				}
			}
			
			
		}.execute();
		
	}
	
	/**
	 * Fetches one page from the GetEdOrders endpoint with the same paging parameters as
	 * asyncOrderList, but nothing is cached: each success reports only that page.
	 */
	public void asyncEdOrders(final PropertyChangeListener listener,
			final String startid, final String ordertype) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String offset = "10";
				try {
					String url = HanNongSite.GetEdOrders;
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					url = HanNongSite.generateRequestUrl(url, "userid",
							user.mUserID, "tokenid", user.mTokenID, "offset",
							offset, "startid", startid, "ordertype", ordertype);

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
					if (json.has("status")) {
						int status = json.optInt("status");

						switch (status) {
						case 1:
							List<OrderModel> data = new ArrayList<OrderModel>();
							JSONArray array = json.optJSONArray("data");
							handleOrderDataList(data, array);
							// "2" selects the home event and any other value the self event, so
							// the default here falls to self, whereas asyncOrderList defaults to
							// home.
							if (ordertype.equalsIgnoreCase("2")) {
								fire(listener,
										"Order_HomeEdList_Success",
										data);
							} else {
								fire(listener,
										"Order_SelfEdList_Success",
										data);
							}
							break;

						default:
							handleOtherStatus(listener, status, json);
							break;
						}
					}

				} catch (Exception e) {
					fire(listener, "Pro_Error", "");
					Log.e("", e);
				}
			}

		}.execute();
	}
	
	
	/**
	 * Fetches a single order's detail and maps it into an OrderDeliteModel, fired as
	 * Pro_OrderDelite.
	 */
	public void asyncGetOrder(final PropertyChangeListener listener,
			final String orderid) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String url = HanNongSite.GetOrder;
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					url = HanNongSite.generateRequestUrl(url,
							"orderid", orderid,
							"userid", user.mUserID,
							"tokenid", user.mTokenID);
				       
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
					if (json.has("status")) {
						int status = json.optInt("status");

						switch (status) {
						case 1:
							  // A response without a data object leaves this null, so the first
							  // optString below throws and the listener gets Pro_Error.
							  JSONObject data = json.optJSONObject("data");
                                 OrderDeliteModel model = new  OrderDeliteModel();
                                 // Server field names differ from model names: contract fills the
                                 // receiver name, state fills mOrderType and ordertype fills
                                 // mDeliveryMethods. Missing text fields become empty strings and
                                 // missing numbers become 0.
                                 model.mReceiverName = data.optString("contract");
                                 model.mReceiverPhone = data.optString("phone");
                                 model.mReceiverAddress = data.optString("address");
                                 model.mResID = data.optString("restaurantid");
                                 model.mBeginTime = data.optString("delievestart");
                                 model.mEndTime = data.optString("delieveend");
                                 model.mReservationDiscount = data.optString("discount");
                                 model.mStoreID = data.optString("storeid");
                                 model.mOrderType = data.optInt("state");
                                 model.mDeliveryMethods = data.optInt("ordertype");
                                 model.mProductCount = data.optInt("stomrs");
                                 model.mTotalPrice = data.optString("cusprice");
                                 model.mTotal = data.optInt("stonum");
                                 model.mSorting = data.optInt("sorting");
							fire(listener,
									"Pro_OrderDelite",
									model);
							break;

						default:
							handleOtherStatus(listener, status, json);
							break;
						}
					}

				} catch (Exception e) {
					fire(listener, "Pro_Error", "");
					Log.e("", e);
				}
			}

		}.execute();
	}

	
	
	/**
	 * Appends one OrderModel per array element to data, in array order; a null array or a
	 * non-object element throws and aborts the rest of the list.
	 */
	private void handleOrderDataList(List<OrderModel> data, JSONArray array)
			throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);

			OrderModel model = new OrderModel();
			model.mOrderID = object.optString("orderid");
			model.mOrderNumber = object.optString("ordernumber");
			model.mDiscount = object.optString("discount");
			// Unlike the counters below, this has no default, so a missing ordertype gives an
			// empty string and parseInt throws NumberFormatException.
			model.mDeliveryMethods = Integer.parseInt(object.optString("ordertype"));
			model.mTotalPrice = object.optString("orignalprice");
			model.mCusprice = object.optString("cusprice");
			model.mStoreModel.mStoreId = object.optString("storeid");
			model.mStoreModel.mStoreName = object.optString("storename");
			model.mRestaurantModel.mRestaurantID = object
					.optString("restaurantid");
			model.mRestaurantModel.mRestaurantName = object
					.optString("restaurantname");
			// Example: a missing stonum yields "0" and so 0, but a present non-numeric value,
			// including an empty string, still makes parseInt throw.
			model.mTotal = Integer.parseInt(object.optString("stonum", "0"));
			model.mState = Integer.parseInt(object.optString("state", "0"));
			model.mProductCount = Integer
					.parseInt(object.optString("stomrs", "0"));
			model.mBeginTime = object.optString("delievestart");
			model.mEndTime = object.optString("delieveend");
			model.mCreatetime = object.optString("createtime");
			if (object.has("merList")) {
				// optString gives the value's text whether merList arrives as a nested array or as
				// a string holding JSON, and re-parsing that text covers both forms.
				String str = object.optString("merList");
				JSONArray merList = new JSONArray(str);
				// Products are appended to the order's own mProductModels list.
				handleOrderMerchandiseList(merList, model.mProductModels);
			}

			data.add(model);
		}
	}

	
	/**
	 * Builds one ProductModel per element. merchanceid is read as a number and turned into text,
	 * so a missing id becomes "0", and a missing nums becomes 0.
	 */
	private void handleOrderMerchandiseList(JSONArray array,
			List<ProductModel> data) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ProductModel model = new ProductModel();
			model.mTmerID = object.optString("tmerid");
			model.mProductUrl = object.optString("imgurl");
			model.mProductId = object.optInt("merchanceid") + "";
			model.mProductName = object.optString("merchancename");
			model.mProductType = object.optInt("mertypeid");
			 model.mProductPrice = object.optString("price");
			model.mProductNum = object.optInt("nums", 0);

			model.mIsspecal = object.optInt("isspecal");
			model.mProductSlaePrice = object.optString("speprice");
			model.mProductCountNum = object.optInt("stomrs");
			data.add(model);
		}
	}
	
	/**
	 * Same as handleOrderMerchandiseList except that mProductUrl comes from the notes field
	 * instead of imgurl.
	 */
	private void handleOrderMerchandiseList2(JSONArray array,
			List<ProductModel> data) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ProductModel model = new ProductModel();
			model.mTmerID = object.optString("tmerid");
			model.mProductUrl = object.optString("notes");
			model.mProductId = object.optInt("merchanceid") + "";
			model.mProductName = object.optString("merchancename");
			model.mProductType = object.optInt("mertypeid");

			model.mProductPrice = object.optString("price");
			model.mProductNum = object.optInt("nums", 0);

			model.mIsspecal = object.optInt("isspecal");
			model.mProductSlaePrice = object.optString("speprice");
			model.mProductCountNum = object.optInt("stomrs");
			data.add(model);
		}
	}
	
	
	
	
	
	/**
	 * Fetches one store's details into a StoreModel and fires GetStoreInfo with it.
	 */
	public void asycGetStoreInfo(final PropertyChangeListener listener,
			final String storeid) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					String url = HanNongSite.GetStoreInfo;
					url = HanNongSite.generateRequestUrl(url,
							"storeid",storeid,
							"userid",user.mUserID,
							"tokenid",user.mTokenID);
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

					// There is no has("status") check here, so a missing status reads as 0 and
					// goes to handleOtherStatus instead of being ignored.
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						StoreModel model = new StoreModel();
						model.mStoreId = data.optString("storeid");
						model.mStoreName = data.optString("storename");
						model.mStoreAddress = data.optString("address");
						model.mStoreLevel = data.optString("starts");
						model.mStorePhone = data.optString("phone");
						model.mContract = data.optString("contract");
						model.mDistance = data.optString("distance");
						model.mStoreUrl = data.optString("imgurl");
						fire(listener, "GetStoreInfo", model);
						break;
					case -1:
						// The raw msg value is passed on, which is null when absent, unlike
						// asyncAddPay, which passes optString's empty string.
						fire(listener, "Pro_Fail", json.opt("msg"));
						break;

					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					// Failures here are reported to the listener but not logged.
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();
	}

	/**
	 * Same flow as asycGetStoreInfo, but for a restaurant. Only the name, address, phone and
	 * contract are taken from the response.
	 */
	public void asycGetResInfo(final PropertyChangeListener listener,
			final String resid) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					String url = HanNongSite.GetResInfo;
					url = HanNongSite.generateRequestUrl(url,
							"restaurantid",resid,
							"userid",user.mUserID,
							"tokenid",user.mTokenID);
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
					case 1:
						JSONObject data = json.optJSONObject("data");
						RestaurantModel model = new RestaurantModel();
						model.mRestaurantName = data.optString("restaurantname");
						model.mAddress = data.optString("address");
						model.mPhone = data.optString("phone");
						model.mContract = data.optString("contract");
						fire(listener, "GetResInfo", model);
						break;
					case -1:
						fire(listener, "Pro_Fail", json.opt("msg"));
						break;

					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();
	}

	

	/**
	 * Builds the payment payload on the caller's thread before the task starts. A JSONException
	 * from reading array or putting values therefore reaches the caller through the throws clause,
	 * not as Pro_Error.
	 */
	public void asyncAddPay(final PropertyChangeListener listener,
			JSONArray array,String paytype,String state) throws Exception {
		final JSONArray payjson = new JSONArray(); 
		for(int i=0;i<array.length();i++){
			JSONObject object = new JSONObject();
			// Each order id fills both orderid and paycontent, while paytype and state are shared
			// by all entries. Example: ids a1 and b2 with one paytype give two objects that differ
			// only in their id fields.
			String orderid = array.getString(i);
			object.put("orderid", orderid);
			object.put("paycontent",orderid);
			object.put("paytype", paytype);
			object.put("state", state);
			payjson.put(object);
		}
		
		
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					String url = HanNongSite.AddPay;
					// The JSON text holds quotes, braces and commas, so it is URL-encoded as UTF-8
					// before going in as the payjson parameter.
					url = HanNongSite.generateRequestUrl(url,
							"payjson",URLEncoder.encode(payjson.toString(),"utf-8"),
							"userid",user.mUserID,
							"tokenid",user.mTokenID);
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
					// Success fires with an empty payload, and -1 passes the server message as
					// text.
					if(status==1){
						fire(listener, "Pro_AddPay_Order", "");
					}else if(status==-1){
						 fire(listener, "Pro_Fail",json.optString("msg"));
					}else{
						handleOtherStatus(listener, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				} 
			}

		}.execute();
		
	}


	/**
	 * Deletes one order on the server. Success fires Order_Delete_Success with a fixed message
	 * string, and no cached order list is changed here.
	 */
	public void asyncDelOrder(final PropertyChangeListener listener,
			final String orderid) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String url = HanNongSite.DelOrder;
					User user = App.getInstance().getUserService()
							.getCurrentUser();

					url = HanNongSite.generateRequestUrl(url,
							"userid", user.mUserID, 
							"tokenid", user.mTokenID,
							"orderid", orderid);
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
					if (json.has("status")) {
						int status = json.optInt("status");
						switch (status) {
						case 1:
							fire(listener, 
							     "Order_Delete_Success", 
							     "删除订单成功");
							break;

						default:
							handleOtherStatus(listener, status, json);
							break;
						}
					}

				} catch (Exception e) {
					fire(listener, "Pro_Error", "");
					Log.e("", e);
				}
			}

		}.execute();
	}
	
}
