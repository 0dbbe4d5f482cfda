package com.elvolix.dada.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseFragment;
import com.elvolix.dada.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * The home tab's map page: an AMap 2D map centred on the location HomeListFragment saved ("lat" and
 * "lng"), with a marker there. The location is read again whenever the page resumes or is shown,
 * because the fix usually arrives after this page was built. Without a saved location the map
 * keeps its default view.
 */
public class MapFragment extends BaseFragment {
    public static final String TAG = "MapFragment";
    private static final float ZOOM = 15F;
    private MapView map_view;
    private AMap aMap;
    private Marker marker;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        map_view = (MapView) view.findViewById(R.id.map_view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The MapView must get onCreate before its map is used.
        map_view.onCreate(savedInstanceState);
        aMap = map_view.getMap();
        marker = null;
        showLocation();
    }

    /**
     * Centres the map on the saved location and puts the marker there (moving the one already
     * shown).
     */
    private void showLocation() {
        if (aMap == null || getActivity() == null) return;
        String lat = ShareUtil.getStringData(getActivity(), "lat", "");
        String lng = ShareUtil.getStringData(getActivity(), "lng", "");
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) return;
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
        if (marker == null) {
            marker = aMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            marker.setPosition(latLng);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this when the map page is turned to.
        if (isVisibleToUser) {
            showLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        map_view.onResume();
        showLocation();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        map_view.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map_view != null) {
            map_view.onSaveInstanceState(outState);
        }
    }

    /**
     * The pager destroys this page's view (not the fragment) when it scrolls away and builds a new
     * MapView when it comes back, so each MapView is destroyed with its view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map_view.onDestroy();
        map_view = null;
        aMap = null;
        marker = null;
    }
}
