/*
 * Lets the user pick a location on a Baidu map and hands it back to the rest of the app as a local
 * broadcast. The location client reports a fix about every second; the first fix centres the map,
 * drops a draggable marker and reverse-geocodes that point into the address field. Dragging the
 * marker reverse-geocodes the new point, while a timer polls the address field and
 * forward-geocodes edited text, moving the marker to the result. mAddress and mCurrentLatLng are
 * the shared state all these paths update, and onDestroyView broadcasts them as "Action_Location".
 */
package com.daltalia.xiaofan.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.daltalia.view.BaseFragment;
import com.daltalia.xiaofan.R;

import java.util.Timer;
import java.util.TimerTask;

public class MapFragment extends BaseFragment {

    // 定位相关
    private LocationClient mLocClient;
    /**
     * Registered with the location client in init; it keeps receiving fixes until onDestroy stops
     * the client.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Only the first fix moves the camera, records the position and adds the marker; later fixes
     * only refresh the blue location dot.
     */
    private boolean isFirstLoc = true;// 是否首次定位,定位图标不改变，图标移到手机的中心

    /**
     * The last address known to match the map: starts as the "Address" argument and is replaced by
     * every successful geocode or reverse geocode. The timer compares the text field against it to
     * detect edits.
     */
    private String mAddress;
    private GeoCoder geoCoder;

    private Timer mTimer;
    private EditText mEditAddress;
    /**
     * Position of the chosen point; null until the first fix or geocode result, and only broadcast
     * when set.
     */
    private LatLng mCurrentLatLng;

    /**
     * Stores the address under "Address", the key init reads back, so the fragment must be built
     * through this method.
     */
    public static MapFragment create(String address) {
        Bundle mBundle = new Bundle();
        mBundle.putString("Address", address);
        MapFragment fragement = new MapFragment();
        fragement.setArguments(mBundle);
        return fragement;
    }

    @Override
    protected int getTitleResID() {
        return R.string.map_location;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_map_layout;
    }

    @Override
    protected void init() {
        super.init();
        mAddress = getArguments().getString("Address");
        mEditAddress = (EditText) this.findViewById(R.id.editAddress);
        mEditAddress.setText(mAddress);

        // 地图初始化
        mMapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        // 设置定位参数
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps
        // Requests fixes in bd09ll, the same coordinate type that is passed straight into the map
        // layer and LatLng below.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 1000 ms scan span makes the client deliver fixes repeatedly, about once a second,
        // rather than once.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        // 开始定位
        mLocClient.start();
        mBaiduMap.setOnMarkerDragListener(this.getMarkerDragListener());

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this.getGeoCoderResultListener());

        mTimer = new Timer();
        // Runs on the timer's own thread, first after 3 s and then every 5 s, so the geocode
        // request is posted to the view's UI thread. Example: the user types a new street; it
        // differs from mAddress, so a geocode is sent; on success both mAddress and the field
        // become the result text, so the next tick sees them equal and stops querying. A failed
        // geocode leaves mAddress unchanged, so the query repeats every 5 s.
        mTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                if (mEditAddress.getText() != null
                        && !mAddress.equalsIgnoreCase(mEditAddress.getText()
                        .toString())) {
                    getView().post(new Runnable() {

                        @Override
                        public void run() {
                            // 按输入的地址进行geo查询
                            GeoCodeOption opt = new GeoCodeOption();
                            // An empty city makes the lookup rely on the typed address text alone.
                            opt.city("");
                            opt.address(mEditAddress.getText().toString());
                            geoCoder.geocode(opt);
                        }
                    });
                }
            }
        }, 3000, 5000);
    }

    @Override
    public void onDestroyView() {
        Intent intent = new Intent("Action_Location");
        intent.putExtra("Address", mAddress);
        if (mCurrentLatLng != null) {
            // Coordinates are sent as strings built by concatenation, and are left out entirely
            // when no position was ever found.
            intent.putExtra("Latitude", mCurrentLatLng.latitude + "");
            intent.putExtra("Longitude", mCurrentLatLng.longitude + "");
        }
        LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(
                intent);
        // The timer posts to the view, so it stops with it; init starts a new one with a new view.
        mTimer.cancel();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing mMapView after onDestroy is what the location listener checks to ignore fixes
        // that arrive late.
        mTimer.cancel();
        geoCoder.destroy();
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // The accuracy circle uses the fix's radius, while the direction is always fixed at
            // 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                // The position is recorded before the reverse geocode and moveMarker, because both
                // read mCurrentLatLng.
                mCurrentLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(mCurrentLatLng);
                mBaiduMap.animateMapStatus(u);

                // 反geo查询
                ReverseGeoCodeOption geoOpt = new ReverseGeoCodeOption();
                geoOpt.location(mCurrentLatLng);
                geoCoder.reverseGeoCode(geoOpt);

                moveMarker();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Decodes the pointer drawable as if drawn for xhigh density and scales it to the screen, e.g.
     * a 320 dpi source on a 480 dpi screen is enlarged 1.5 times. It adds a new draggable marker
     * at mCurrentLatLng without removing earlier overlays, so callers that want one marker clear
     * the map first.
     */
    private void moveMarker() {
        // 加载图标并缩放
        BitmapFactory.Options opt = new BitmapFactory.Options();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        opt.inScreenDensity = metrics.densityDpi;
        opt.inTargetDensity = metrics.densityDpi;
        opt.inDensity = DisplayMetrics.DENSITY_XHIGH;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.pointer, opt);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(mCurrentLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .draggable(true);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    private OnGetGeoCoderResultListener getGeoCoderResultListener() {
        return new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // A forward geocode moves the point: the field and mAddress take the matched
                // address, the cursor goes to the end, and the map is cleared before the marker is
                // redrawn at the result.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    mAddress = result.getAddress();
                    mEditAddress.setText(mAddress);
                    mEditAddress.setSelection(mAddress.length());

                    mCurrentLatLng = result.getLocation();
                    mBaiduMap.clear();
                    moveMarker();
                }
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // A reverse geocode only updates the text; the marker is already at the point
                    // that was looked up.
                    mAddress = result.getAddress();
                    mEditAddress.setText(mAddress);
                    mEditAddress.setSelection(mAddress.length());

                }
            }
        };
    }

    private BaiduMap.OnMarkerDragListener getMarkerDragListener() {
        return new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The dropped position becomes the chosen point before its address is looked up.
                mCurrentLatLng = marker.getPosition();
                // 反geo查询
                ReverseGeoCodeOption opt = new ReverseGeoCodeOption();
                opt.location(mCurrentLatLng);
                geoCoder.reverseGeoCode(opt);
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        };
    }
}
