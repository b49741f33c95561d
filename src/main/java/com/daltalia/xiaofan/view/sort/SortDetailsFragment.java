/*
 * Shows the details of one order: product rows, how many kinds there are, the total quantity and
 * price, delivery or pickup information, and a dialog with the restaurant's contact details that
 * can start a phone call. newInstance packs the order into arguments, and init reads them back and
 * fills the screen through loadOrderDetail. init also asks OrderService for the restaurant. That
 * answer comes back later through propertyChange and fills the contact fields. dialogCreate and
 * callPhone read those fields, so the dialog and the call only have real data after that event has
 * arrived.
 */
package com.daltalia.xiaofan.view.sort;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.model.OrderDeliteModel;
import com.daltalia.model.ProductModel;
import com.daltalia.model.RestaurantModel;
import com.daltalia.service.Constants;
import com.daltalia.service.OrderService;
import com.daltalia.view.ShowProductImgFragment;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SortDetailsFragment extends BaseStoreFragment {
	private TextView txtCanGuanName, txtPeddlerName, txtPeddlerPhone, txtPeddlerAdress;
	private TextView txtCallPhone, txtInformationCancel, txtDeliveryTime, txtDiscount;
	private RelativeLayout layoutDelivery, layoutOrderDetail, layoutSince, numChangeContainer,numContainer;
	private ImageView imgProduct;
	private TextView txtProductName, txtProductPrice, txtProductNum;
	private ImageView imgPhone;
	private LinearLayout layoutMerchandise;
	private TextView txtVariety, txtTotal, txtTotalPrice, btnSorting;
	private AlertDialog mDialog;
	private OrderDeliteModel mData;// 数据
	private RestaurantModel mCanGuanModel;// 餐馆数据

	private String mResID;
	private int mOrderType = 0; // 订单类型

	private String mStorephone = "";
	private String mStorecontract = "";
	private String mStoreaddress = "";
	private String mOrderid = "";
	private String mDeliveryTime = "";
	private String mDiscount = "";
	private String mStoreName = "";

	/**
	 * All order data travels in the fragment's argument Bundle under fixed keys. init reads it
	 * back with the same keys, so a key renamed in one place must be renamed in the other.
	 */
	public static SortDetailsFragment newInstance(ArrayList<ProductModel> productmodle, int OrderType,String resid,String orderid,String DeliveryTime,String Discount,String StoreName) {
		SortDetailsFragment fragment = new SortDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("productdata", productmodle);
		bundle.putInt("orderType", OrderType);
		bundle.putString("resid", resid);
		bundle.putString("orderid", orderid);
		bundle.putString("deliveryTime", DeliveryTime);
		bundle.putString("discount", Discount);
		bundle.putString("storename", StoreName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_order_details1;
	}

	@Override
	protected void init() {
		super.init();
		mData = new OrderDeliteModel();
		// The product list is the only source for the totals and the item rows. loadOrderDetail
		// calls size() on it without a null check, so callers must pass a non-null list.
		mData.mListProductModel = (List<ProductModel>) getArguments().getSerializable("productdata");
		mOrderType = getArguments().getInt("orderType");
		mResID = getArguments().getString("resid");
		mOrderid = getArguments().getString("orderid");
		mDeliveryTime = getArguments().getString("deliveryTime");
		mDiscount = getArguments().getString("discount");
		mStoreName = getArguments().getString("storename");

		txtVariety = (TextView) findViewById(R.id.txtVariety);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtTotalPrice = (TextView) findViewById(R.id.txtTotalPrice);
		txtDeliveryTime = (TextView) findViewById(R.id.txtDeliveryTime);
		txtDiscount = (TextView) findViewById(R.id.txtDiscount);
		layoutMerchandise = (LinearLayout) findViewById(R.id.merchandise);
		layoutOrderDetail = (RelativeLayout) findViewById(R.id.layoutOrderDetail);
		layoutDelivery = (RelativeLayout) findViewById(R.id.layoutDelivery);
		layoutSince = (RelativeLayout) findViewById(R.id.layoutSince);
		imgPhone = (ImageView) findViewById(R.id.phone);
		btnSorting = (TextView)findViewById(R.id.btnSorting);
		imgPhone.setOnClickListener(this);

		// Both sections start hidden, and loadOrderDetail then shows exactly one of them based on
		// mOrderType.
		layoutDelivery.setVisibility(View.GONE);
		layoutSince.setVisibility(View.GONE);

		// The restaurant answer arrives later through propertyChange as "GetResInfo". Until then,
		// mCanGuanModel is null and the three contact strings stay empty.
		App.getInstance().getService("Order_Service", OrderService.class).asycGetResInfo(this,mResID);

		loadOrderDetail(mData);

	}

	@Override
	protected void registerListener() {
		super.registerListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:
			dialogCreate();
			break;
		case R.id.txtCallPhone:
			callPhone();
			break;
		case R.id.txtInformationCancel:
			if(mDialog != null){
				mDialog.dismiss();
			}
			break;
		}
		// The base class still sees every click after the local cases, including clicks on ids
		// this switch does not handle.
		super.onClick(v);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Only this event sets mCanGuanModel. dialogCreate reads its restaurant name directly, so
		// the dialog depends on this event having already been received.
		if (event.getPropertyName().equalsIgnoreCase(
				"GetResInfo")) {

			mCanGuanModel = (RestaurantModel) event.getNewValue();
			mStorephone = mCanGuanModel.mPhone;
			mStorecontract = mCanGuanModel.mContract;
			mStoreaddress = mCanGuanModel.mAddress;

		}
	}

	/**
	 * 加载订单详情
	 */
	private void loadOrderDetail(OrderDeliteModel data) {
		if (data != null) {

			// 设置订单包含的商品
			txtVariety.setText(String.valueOf(data.mListProductModel.size())
					+ "种");
			// Quantity and price are summed in one pass. For example, 3 units at "2.50" and 1 at
			// "10" give a total of 4 and a price of 17.5. A price string that Double.parseDouble
			// cannot read throws NumberFormatException. An empty list gives 0 and ¥0.00.
			int total = 0;
			double totalprice = 0;
			int i = 0;
			for (i = 0; i < data.mListProductModel.size(); i++) {
				total += data.mListProductModel.get(i).mProductNum;
				String priceText = data.mListProductModel.get(i).mProductPrice;
				double price = Double.parseDouble(priceText);
				totalprice += data.mListProductModel.get(i).mProductNum * price;
			}

			txtTotal.setText(String.valueOf(total) + "斤");
			// The pattern always keeps two decimals and groups thousands, so 17.5 becomes "17.50"
			// and 1234.5 becomes "1,234.50".
			DecimalFormat df = new DecimalFormat("###,###,##0.00");
			txtTotalPrice.setText("￥" + df.format(totalprice));

			// 送货上门 | 上门自提
			if (mOrderType == Constants.Type_Delivery_Home) {
				layoutDelivery.setVisibility(View.VISIBLE);
				txtDeliveryTime.setText(mDeliveryTime);
				txtDiscount.setText(mDiscount + "倍");
			} else {
				layoutSince.setVisibility(View.VISIBLE);
			}

			//展示商品数据
			layoutMerchandise.removeAllViews();
			List<ProductModel> proudctmodle = data.mListProductModel;
			for (i = 0; i < proudctmodle.size(); i++) {
				View view = LayoutInflater.from(App.getInstance().getContext())
						.inflate(R.layout.order_item, null);


				// Each row hides the quantity editor and shows only the fixed count, so this
				// screen is read-only.
				numChangeContainer = (RelativeLayout) view.findViewById(R.id.numChangeContainer);
				numContainer = (RelativeLayout) view.findViewById(R.id.numContainer);
				numChangeContainer.setVisibility(View.GONE);
				numContainer.setVisibility(View.VISIBLE);

				// p is final and local to each iteration, so each image listener opens its own
				// product's URL. The imgProduct and text fields, by contrast, are overwritten on
				// every pass and end up pointing at the last row.
				final ProductModel p = proudctmodle.get(i);
				imgProduct = (ImageView) view.findViewById(R.id.image);
				imgProduct.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击商品图片查看大图
						jumpTo(ShowProductImgFragment.create(p.mProductUrl));
					}
				});
				txtProductName = (TextView) view
						.findViewById(R.id.txtItemName);
				txtProductPrice = (TextView) view.findViewById(R.id.txtPrice1);
				txtProductNum = (TextView) view.findViewById(R.id.txtNum);

				// 图片加载
				App.getInstance().getImageLoaderService()
						.load(imgProduct, p.mProductUrl);

				// 信息绑定
				txtProductName.setText(p.mProductName);
				txtProductPrice.setText(p.mProductPrice);
				txtProductNum.setText("x" + p.mProductNum);

				layoutMerchandise.addView(view);
			}
		}
	}

	private void setGone() {
		layoutDelivery.setVisibility(View.GONE);
		layoutSince.setVisibility(View.GONE);
	}

	// 餐馆联系方式提示框
	private void dialogCreate() {
		// 实例化自定义的dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A new dialog view is inflated on each tap. mDialog always holds the most recent dialog,
		// and that is the one the cancel button dismisses.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.layout_information_restaurant, null);
		txtCanGuanName = (TextView) view.findViewById(R.id.txtCanGuanName);
		txtCallPhone = (TextView) view.findViewById(R.id.txtCallPhone);
		txtInformationCancel = (TextView) view
				.findViewById(R.id.txtInformationCancel);
		txtPeddlerName = (TextView) view.findViewById(R.id.txtPeddlerName);
		txtPeddlerPhone = (TextView) view.findViewById(R.id.txtPeddlerPhone);
		txtPeddlerAdress = (TextView) view.findViewById(R.id.txtPeddlerAdress);
		txtCanGuanName.setText(mCanGuanModel.mRestaurantName);
		txtPeddlerName.setText(mStorecontract);
		txtPeddlerPhone.setText(mStorephone);
		txtPeddlerAdress.setText(mStoreaddress);
		// Both buttons send their clicks back to this fragment's onClick, where they are told
		// apart by view id.
		txtCallPhone.setOnClickListener(this);
		txtInformationCancel.setOnClickListener(this);

		builder.setView(view);
		mDialog = builder.create();
		mDialog.show();
	}

	// 拨号
	private void callPhone() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// mStorephone is empty until "GetResInfo" has arrived, which yields the bare URI "tel:".
		// ACTION_CALL dials right away rather than opening the dialer, and Android requires the
		// CALL_PHONE permission for it.
		String uri = "tel:" + mStorephone;
		intent.setData(Uri.parse(uri));
		getActivity().startActivity(intent);
	}
}
