// Plain stand-in for AMap's Inputtips, written for this app (not the real SDK).
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Input tips answered from the local POI file instead of AMap's servers. */
public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Finds places whose name or address contains the keyword (ignoring case), only in the
     * query's city (ignoring case) when city limit is on and a city is given. The list, empty
     * when nothing matches, is posted to the main Looper with CODE_AMAP_SUCCESS.
     */
    public void requestInputtipsAsyn() {
        // The file is read and searched here on the calling thread, and only the callback is
        // posted. AMap's own requestInputtipsAsyn does the request off the calling thread.
        final List<Tip> tips = findTips();
        final InputtipsListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> target.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS));
    }

    private List<Tip> findTips() {
        String keyword = lower(query.keyword);
        boolean limit = query.cityLimit && query.city != null && !query.city.isEmpty();
        List<Tip> tips = new ArrayList<>();
        for (PoiData.Row row : PoiData.rows()) {
            if (limit && !row.city.equalsIgnoreCase(query.city)) {
                continue;
            }
            if (lower(row.name).contains(keyword) || lower(row.address).contains(keyword)) {
                tips.add(new Tip(row.name, row.address, new LatLonPoint(row.latitude, row.longitude)));
            }
        }
        return tips;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
