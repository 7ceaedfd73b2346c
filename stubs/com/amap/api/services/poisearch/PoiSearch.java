// Plain stand-in for AMap's PoiSearch, written for this app (not the real SDK).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** POI search answered from the local POI file instead of AMap's servers. */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        /** category is a category name from the POI file, such as 餐饮; city is a city code. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        /** Values below 1 count as 1. */
        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(1, pageSize);
        }

        /** Page 0 is the first; negative values count as 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(0, pageNum);
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean distanceSort;

        /** Results are always sorted by distance from the centre; the flag is only kept. */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.distanceSort = distanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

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
     * Keeps rows whose category equals the query's, whose name contains the keyword (ignoring
     * case; skipped when empty), whose city equals the query's (ignoring case; skipped when
     * empty) and, with a bound, that lie within its radius (haversine metres). With a bound they
     * are sorted nearest first, otherwise kept in file order. The requested page is posted to the
     * main Looper with CODE_AMAP_SUCCESS.
     */
    public void searchPOIAsyn() {
        // The whole search, including the first read of pois.csv, runs here on the calling thread,
        // and only the callback is posted. AMap's own searchPOIAsyn does its work off the calling
        // thread.
        final PoiResult result = new PoiResult(findPage());
        final OnPoiSearchListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> target.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }

    private ArrayList<PoiItem> findPage() {
        String keyword = query.keyword == null ? "" : query.keyword.toLowerCase(Locale.ROOT);
        String city = query.city == null ? "" : query.city;

        List<PoiData.Row> matches = new ArrayList<>();
        for (PoiData.Row row : PoiData.rows()) {
            if (!row.category.equals(query.category)) {
                continue;
            }
            if (!keyword.isEmpty() && !row.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            if (!city.isEmpty() && !row.city.equalsIgnoreCase(city)) {
                continue;
            }
            if (bound != null && distance(row) > bound.radiusInMeters) {
                continue;
            }
            matches.add(row);
        }
        if (bound != null) {
            matches.sort(Comparator.comparingDouble(this::distance));
        }

        ArrayList<PoiItem> page = new ArrayList<>();
        long start = (long) query.pageNum * query.pageSize;
        for (long i = start; i < matches.size() && i < start + query.pageSize; i++) {
            PoiData.Row row = matches.get((int) i);
            page.add(new PoiItem(row.name, row.address, new LatLonPoint(row.latitude, row.longitude)));
        }
        return page;
    }

    private double distance(PoiData.Row row) {
        return PoiData.distanceMeters(bound.center.getLatitude(), bound.center.getLongitude(),
                row.latitude, row.longitude);
    }
}
