/*
 * Lets the user pick a nearby place: it asks for one high-accuracy location fix, then searches
 * points of interest within 2000 metres of it and lists them. The location listener stores the
 * coordinates and runs the first search with the current keyword, which starts empty. Each edit of
 * the text box resets the page to 1 and searches again, replacing the list. Scrolling to the end
 * fetches the next page of 30 with the same query and appends it. Tapping a row returns that
 * place's latitude, longitude and title to the caller under RESULT_LOCATION and closes the screen.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.model.NewFriends;
import com.elvolix.dada.ui.LoadMoreView;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NearActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
    public static final String TAG = "NearActivity";
    /**
     * Created in initLocation and stopped in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption;
    private EditText edit_near;
    /**
     * Result code the caller receives with the chosen place's extras.
     */
    public static final int RESULT_LOCATION = 30;
    public static final int REWARD = 31;
    /**
     * Stays 0 until a successful fix, and search code treats 0 in either coordinate as no fix.
     */
    private double Latitude;
    private double Longitude;
    private PoiSearch poiSearch;
    /**
     * Replaced by every search() call, so a load-more reply whose query is no longer this object
     * belongs to an older keyword.
     */
    private PoiSearch.Query query; //Poi查询条件类
    /**
     * Shared by the adapter, the search callbacks and the click handler; row positions index
     * straight into it.
     */
    private ArrayList<PoiItem> pois = new ArrayList<>();
    private String content ="";
    /**
     * One Intent is reused, so each click overwrites the same three extras before the result is
     * set.
     */
    private Intent resultData = new Intent();
    /**
     * 1-based number of the last page asked for, e.g. after two load-more scrolls it is 3.
     */
    private int page = 1;
    private TextView txt_title;
    private ImageButton bt_edit_back;
    private FamiliarRefreshRecyclerView rv_near;
    private LinearLayout ll_near;
    private NearAdapter adapter;
    private LoadMoreView loadMoreView;
    private NewFriends newFriends;
    private View header_new_friend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_near);
        // Location starts before the views exist; the fix arrives through mLocationListener, which
        // then starts the first search.
        initLocation();
        initView();

        // Posted so the spinner is set once the list view is attached; it serves only as a
        // first-load indicator and stops when results or a location failure arrive.
        rv_near.post(new Runnable() {
            @Override
            public void run() {
                rv_near.setRefreshing(true);

            }
        });
        initData();
        initEvent();
    }

    private void initEvent() {
        // Pulling down does nothing; a new search only comes from the location fix or a text
        // change.
        rv_near.setPullRefreshEnabled(false);
        if (adapter == null) {
            adapter = new NearAdapter();
            rv_near.setAdapter(adapter);
        } else {
            rv_near.setAdapter(adapter);
        }
        loadMoreView = new LoadMoreView(this);
        rv_near.setLoadMoreView(loadMoreView);
        rv_near.setLoadMoreEnabled(true);
        rv_near.setOnLoadMoreListener(new FamiliarRefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before asking, e.g. from 1 to 2, so the request is for the
                // page after the one already listed.
                page++;
                query.setPageSize(30);// 设置每页最多返回多少条poiitem
                query.setPageNum(page);//设置查询页码
                // Reuses the current query object rather than building one, so the keyword stays
                // that of the last search().
                PoiSearch poiSearch = new PoiSearch(getApplication(), query);
                final PoiSearch.Query sent = query;
                if(Latitude!=0&&Longitude!=0){
                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Latitude, Longitude), 2000));
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int code) {
                            // A reply for a keyword that a newer search() has replaced is dropped.
                            if (poiResult != null && sent == query) {
                                // These two log lines run before the size check.
                                Log.i("NearActivity","poiResult.getPois().size()"+poiResult.getPois().size());
                                Log.i("NearActivity","page"+ page);
                                if (poiResult.getPois().size() > 0) {
                                    // Appends rather than clears, so page 2's 30 items follow page
                                    // 1's.
                                    pois.addAll(poiResult.getPois());
                                    loadMoreView.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty page hides the footer view.
                                    loadMoreView.setVisibility(View.GONE);
                                }
                            }
                            // Runs even for a null or outdated reply so the load-more state always
                            // ends.
                            rv_near.loadMoreComplete();
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });
                    poiSearch.searchPOIAsyn();
                }else{
                    // Nothing was asked, so this page is asked again next time.
                    page--;
                    rv_near.loadMoreComplete();
                    ToastUtil.show(getApplication(),"定位失败");
                }
            }
        });
        // The position maps directly to pois, so a row's index is its place's index.
        rv_near.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int i) {
                if(pois!=null){
                    LatLonPoint latLonPoint = pois.get(i).getLatLonPoint();
                    double latitude = latLonPoint.getLatitude();
                    double longitude = latLonPoint.getLongitude();
                    resultData.putExtra("latitude",latitude);
                    resultData.putExtra("longitude" ,longitude);
                    resultData.putExtra("location_name",pois.get(i).getTitle());
                    Log.i("NearActivity",pois.get(i).getSnippet());
                    // Setting the result before finish() is what delivers the extras to the
                    // calling screen.
                    NearActivity.this.setResult(RESULT_LOCATION, resultData);
                    NearActivity.this.finish();
                }
            }
        });
        bt_edit_back.setOnClickListener(this);
        edit_near.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Concatenation with "" turns the CharSequence into a String.
                content = ""+s;
                if(content!=null){
                    // A new keyword always starts again from the first page.
                    page = 1;
                    search();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        edit_near = (EditText) findViewById(R.id.edit_near);
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_title.setText(R.string.near_location);
        bt_edit_back = (ImageButton)findViewById(R.id.bt_edit_back);
        rv_near = (FamiliarRefreshRecyclerView)findViewById(R.id.rv_near);
        ll_near = (LinearLayout) findViewById(R.id.ll_near);
    }

    protected void initData() {
    }

    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果
                if (loc.getErrorCode() == 0) {
                    // Only a result with error code 0 stores coordinates and triggers the first
                    // search. On failure the fields stay 0, the location-failed toast shows, the
                    // spinner stops, and later searches only show the toast.
                    Latitude = loc.getLatitude();
                    // Because setOnceLocation(true) is set, this is the only fix, so every later
                    // search is centred on the starting position.
                    Longitude = loc.getLongitude();
                    search();
                } else {
                    // A failed fix leaves both coordinates at 0.
                    Log.e("AMapErr", "location Error, ErrCode:"
                            + loc.getErrorCode() + ", errInfo:"
                            + loc.getErrorInfo());
                    ToastUtil.show(getApplication(),"定位失败");
                    // Posted after the spinner that onCreate posts, which may not have run yet.
                    rv_near.post(new Runnable() {
                        @Override
                        public void run() {
                            rv_near.pullRefreshComplete();
                        }
                    });
                }
            }
        }
    };

    /**
     * 定位初始化方法 只调用一次
     */
    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        // 设置是否主动扫描WiFi
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(20000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    private void search() {
        // Even with an empty city, the bound set below limits results to 2000 metres around the
        // fix; an empty keyword asks for nearby places of any kind.
        query = new PoiSearch.Query(content, "", "");// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(page);//设置查询页码
        PoiSearch poisearch = new PoiSearch(this, query);
        // Without a fix nothing is sent and no callback follows, so the list keeps whatever it
        // showed.
        if(Latitude!=0&&Longitude!=0){
            poisearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Latitude, Longitude), 2000));
            // Replies come back to onPoiSearched below, which replaces the list rather than
            // appending.
            poisearch.setOnPoiSearchListener(this);
            poisearch.searchPOIAsyn();
        }else{
            ToastUtil.show(getApplication(),"定位失败");
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // Cleared before the result is checked, so a null or empty reply leaves an empty list.
        if(pois!=null){
            pois.clear();
        }
        // Stops the first-load spinner that onCreate started.
        if(rv_near.isRefreshing()){
            rv_near.pullRefreshComplete();
        }

        if (poiResult != null && poiResult.getPois().size() > 0) {
            pois.addAll(poiResult.getPois());
            // The footer is shown only when this page had items, e.g. 30 results show it and 0
            // hide it.
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
        Log.i(TAG, "pois" + pois.size());
        if(pois.size()>0){
            // ll_near is shown only when no places are listed.
            ll_near.setVisibility(View.GONE);
        }else{
            ll_near.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        Log.i(TAG, "Code"+code);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
    class NearAdapter extends RecyclerView.Adapter<NearViewHolder> {

        @Override
        public int getItemCount() {
            // Reads pois live, so notifyDataSetChanged after any change to the list is enough to
            // redraw it.
            return pois!=null?pois.size():0;
        }

        @Override
        public NearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NearViewHolder(LayoutInflater.from(getApplication()).inflate(R.layout.item_near, parent, false));
        }

        @Override
        public void onBindViewHolder(NearViewHolder holder, int position) {
            // The snippet goes in the location line and the title in the name line.
            holder.tv_item_near_location.setText(pois.get(position).getSnippet());
            holder.tv_item_near_name.setText(pois.get(position).getTitle());
        }
    }

    class NearViewHolder extends RecyclerView.ViewHolder {
        TextView tv_item_near_name;
        TextView tv_item_near_location;

        public NearViewHolder(View itemView) {
            super(itemView);

            tv_item_near_name = (TextView) itemView.findViewById(R.id.tv_item_near_name);
            tv_item_near_location = (TextView) itemView.findViewById(R.id.tv_item_near_location);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client created in initLocation when the screen is torn down.
        mLocationClient.stopLocation();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The back button is the only view registered with this listener.
            case R.id.bt_edit_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is started here and ended in onPause under the same TAG, so each visible
        // period is counted once.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
