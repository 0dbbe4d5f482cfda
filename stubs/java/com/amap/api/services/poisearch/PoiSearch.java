// Stand-in for PoiSearch of the AMap search SDK (which needs AMap's cloud). It searches the places
// listed in the class-path resource amap/places.txt: those whose name or address contains the
// keyword (every place for an empty keyword) and, with a bound, that lie within its radius of its
// centre, nearest first. It returns the asked page (pages count from 1; 20 places a page unless set)
// to the listener on the main thread with AMap's success code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final String PLACES = "/amap/places.txt";
    private static List<PoiItem> places;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * @param query    the keyword looked for in names and addresses
         * @param category the POI type ("" for any); not used here
         * @param city     the city ("" for the whole country); not used here
         */
        public Query(String query, String category, String city) {
            this.queryString = query;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Searches, then calls the listener on the main thread.
     */
    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        if (l == null) {
            return;
        }
        final PoiResult result = new PoiResult(search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onPoiSearched(result, CODE_SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        String keyword = query.queryString == null ? "" : query.queryString.trim();
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem place : places()) {
            if (keyword.length() != 0 && !place.getTitle().contains(keyword) && !place.getSnippet().contains(keyword)) {
                continue;
            }
            if (bound != null && distance(bound.center, place.getLatLonPoint()) > bound.radiusInMeters) {
                continue;
            }
            found.add(place);
        }
        if (bound != null) {
            final LatLonPoint center = bound.center;
            // stable: places at the same distance keep the order of the list
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(distance(center, a.getLatLonPoint()), distance(center, b.getLatLonPoint()));
                }
            });
        }
        int pageSize = Math.max(1, query.pageSize);
        int from = (Math.max(1, query.pageNum) - 1) * pageSize;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + pageSize; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static synchronized List<PoiItem> places() {
        if (places != null) {
            return places;
        }
        List<PoiItem> list = new ArrayList<>();
        InputStream in = PoiSearch.class.getResourceAsStream(PLACES);
        if (in == null) {
            throw new IllegalStateException("missing class-path resource " + PLACES);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                list.add(new PoiItem(new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3])), f[0], f[1]));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + PLACES, e);
        }
        places = Collections.unmodifiableList(list);
        return places;
    }
}
