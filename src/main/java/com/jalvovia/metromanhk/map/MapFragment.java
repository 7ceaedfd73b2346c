/*
 * Shared base for the map screens: it wraps an AMap map view, adds labeled markers and polylines,
 * moves the camera and runs the nearby search. A subclass assigns mapView, and nearbyFab if it
 * binds the nearby button, and then calls initMap. initMap sets map, mapSize and the route icons
 * that the marker, camera and fit helpers all read. The nearby dialog either marks stations near
 * the camera centre or starts an asynchronous POI search, whose answer comes back through
 * onPoiSearched; both paths end in fitMarkers. Lifecycle callbacks reach the map view only after
 * initMap has set map.
 */
package com.jalvovia.metromanhk.map;

import lib.common.util.BitmapUtils;
import lib.common.util.DialogUtils;
import lib.common.util.StringUtils;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Size;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.StationNames;
import com.jalvovia.metromanhk.helper.NearbyPlaces;
import com.jalvovia.planner.LatLng2;
import com.jalvovia.planner.Station;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseFragment implements AMap.OnMyLocationChangeListener, PoiSearch.OnPoiSearchListener {
    protected MapView mapView;
    protected AMap map;
    /**
     * Viewport size given to initMap. fitMarkers passes it to the bounds update, so it must be set
     * before two or more markers are fitted.
     */
    protected Size mapSize;

    protected FloatingActionButton nearbyFab;

    /**
     * Set by loadRouteIcons during initMap and null before that. A null icon makes
     * buildMarkerOptions leave the marker with its default look.
     */
    protected BitmapDescriptor departureIcon;
    protected BitmapDescriptor arrivalIcon;
    protected BitmapDescriptor stopIcon;
    protected BitmapDescriptor transferIcon;

    /**
     * Registered only by enableMyLocation(true), and the body does nothing with the fix.
     */
    @Override
    public void onMyLocationChange(Location location) {
    }

    // choice 0 shows nearby stations, the others search the matching POI category
    private void onNearbyChoice(final DialogInterface dialog, final int item) {
        // Removes every marker and line already on the map, such as earlier results, so only the
        // new set remains.
        map.clear();

        // Index 0 is the "Station" entry built in onNearbyClicked. Indexes 1 to 4 are nearby
        // categories 0 to 3, hence item - 1.
        if (item == 0) {
            // Searches around the camera centre, not the device location, so the result follows
            // wherever the user has panned.
            List<Station2> stations = NearbyPlaces.findNearby(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);

            if (stations.isEmpty()) {
                DialogUtils.showMessage(activity, TransitData.getLangName("MsgLocateNone"));
            } else {
                List<Marker> markers = addStationMarkers(stations, null);
                fitMarkers(markers);
            }
        } else {
            // For example, picking the third row (item 2) searches category 1. The POI branch
            // returns at once; its results arrive later in onPoiSearched.
            searchNearby(item - 1);
        }

        dialog.dismiss();
    };

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
        // not used
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        List<PoiItem> items = new ArrayList<>();

        // A failure code, a null result or a null POI list each leave items empty, which leads to
        // the failure message below.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPois() != null) {
                items.addAll(result.getPois());
            }
        }

        if (items.size() == 0) {
            // 見つかれませんでした
            DialogUtils.showMessage(activity, TransitData.getLangName("MsgNearbyFailure"));
        } else {
            // Only the single page of at most 20 items requested in searchPoi is marked.
            List<Marker> markers = addPoiMarkers(items);
            fitMarkers(markers);
        }
    }

    /**
     * Every marker this class adds passes through here, so a subclass can override this one method
     * to change how markers reach the map.
     */
    protected Marker addMarker(MarkerOptions options) {
        return map.addMarker(options);
    }

    /**
     * The POI title and snippet become the marker's title and snippet, and a null icon gives the
     * default pin.
     */
    protected Marker addPoiMarker(PoiItem item) {
        return addLabeledMarker(
                item.getTitle(),
                item.getSnippet(),
                item.getLatLonPoint().getLatitude(),
                item.getLatLonPoint().getLongitude(),
                null);
    }

    /**
     * Markers come back in the same order as the stations, ready for fitMarkers.
     */
    protected List<Marker> addStationMarkers(List<Station2> stations, BitmapDescriptor icon) {
        List<Marker> markers = new ArrayList<>();
        for (Station2 s : stations) {
            markers.add(addStationMarker(s, icon));
        }
        return markers;
    }

    protected List<Marker> addPoiMarkers(List<PoiItem> items) {
        List<Marker> markers = new ArrayList<>();
        for (PoiItem item : items) {
            markers.add(addPoiMarker(item));
        }
        return markers;
    }

    /**
     * The label comes from the localized name table by id, and the coordinates are parsed from the
     * station record's strings; a value that is not a number throws NumberFormatException.
     */
    protected Marker addStationMarker(Station2 station, BitmapDescriptor icon) {
        String name = StationNames.stationNameById(station.id);
        Station info = TransitData.getStationUno(station.id);
        return addLabeledMarker(
                name,
                null,
                Double.parseDouble(info.latitude),
                Double.parseDouble(info.longitude),
                icon);
    }

    protected Marker addLabeledMarker(String title, final String snippet, final double latitude, final double longitude, BitmapDescriptor icon) {
        final MarkerOptions options  = buildMarkerOptions(title, snippet, latitude, longitude, icon);
        return addMarker(options);
    }

    protected Polyline addPolyline(final int width, final int color, final List<LatLng2> latLngs) {
        PolylineOptions options = buildPolylineOptions(width, color, latLngs);
        return map.addPolyline(options);
    }

    /**
     * An empty title or snippet is left unset rather than set to blank text. A custom icon is
     * anchored at its centre (0.5, 0.5) so the image sits on the point; without an icon the anchor
     * keeps the map's default.
     */
    protected MarkerOptions buildMarkerOptions(String title, String snippet, double latitude, double longitude, BitmapDescriptor icon) {
        MarkerOptions options = new MarkerOptions();
        if (!StringUtils.isEmpty(title)) {
            options.title(title);
        }
        if (!StringUtils.isEmpty(snippet)) {
            options.snippet(snippet);
        }
        options.position(new LatLng(latitude, longitude));
        if (icon != null) {
            options.icon(icon).anchor(0.5f, 0.5f);
        }
        return options;
    }

    /**
     * Points are converted in list order, so the line follows that order; an empty list gives
     * options with no points.
     */
    protected PolylineOptions buildPolylineOptions(int width, int color, List<LatLng2> points) {
        PolylineOptions options = new PolylineOptions();
        options.width(width);
        options.color(color);
        for (LatLng2 p : points) {
            options.add(new LatLng(p.latitude, p.longitude));
        }
        return options;
    }

    /**
     * Jumps to the centre and zoom at once, without animation.
     */
    protected void moveCamera(float zoom, final double latitude, final double longitude) {
        final LatLng latLng = new LatLng(latitude, longitude);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        map.moveCamera(update);
    }

    protected void moveCameraToMarker(Marker marker) {
        // Zoom 17 is the same level StationMapFragment uses when it shows one station.
        moveCamera(17f, marker.getPosition().latitude, marker.getPosition().longitude);
    }

    protected void moveCameraToBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        map.moveCamera(update);
    }

    /**
     * A single marker is centred at zoom 17, because the bounds of one point have no extent. Two
     * or more are framed in a bounds box with 32 pixels of padding inside mapSize. An empty list
     * leaves the camera where it is.
     */
    protected void fitMarkers(final List<Marker> markers) {
        if (markers.size() == 1) {
            moveCameraToMarker(markers.get(0));
        } else if (markers.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            moveCameraToBounds(builder.build(), mapSize.getWidth(), mapSize.getHeight(), 32);
        }
    }

    protected void searchNearby(final int type) {
        final LatLng target = map.getCameraPosition().target;
        searchPoi(type, target.latitude, target.longitude);
    }

    /**
     * Builds a category-only query with an empty keyword and an empty city, taking the category
     * name from NearbyPlaces for the type. It is limited to a circle of radius 2000 around the
     * point and to page 0 of 20 results, and it runs asynchronously, reporting to onPoiSearched.
     */
    protected void searchPoi(final int type, final double latitude, final double longitude) {
        int radius = 2000;

        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), radius, true);
        PoiSearch.Query query = new PoiSearch.Query("", NearbyPlaces.getCategoryName(type), "");
        query.setPageSize(20);
        query.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(activity, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(bound);
        poiSearch.searchPOIAsyn();
    }

    /**
     * The style (interval 2000, type 6) is applied in every case. The location button, the
     * location layer and the change listener are switched on only when showFloatingButton is true.
     */
    protected void enableMyLocation(final boolean showFloatingButton) {
        MyLocationStyle style = new MyLocationStyle();
        style.interval(2000);
        style.myLocationType(6);
        map.setMyLocationStyle(style);

        if (showFloatingButton) {
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMyLocationEnabled(true);
            map.setOnMyLocationChangeListener(this);
        }
    }

    /**
     * Call after mapView is assigned and before any marker, camera or search helper, since they
     * read map and mapSize. The service language is set first so later POI and tip requests match
     * the map labels. mapView.onCreate must precede getMap. Zoom, scale and compass controls and
     * rotate and tilt gestures are turned off, which keeps the map north-up and flat.
     */
    protected void initMap(Bundle savedInstanceState, final Size mapSize) {
        ServiceSettings.getInstance().setLanguage(AppSettings.isChineseLocale() ? "zh-CN" : "en");
        mapView.onCreate(savedInstanceState);

        map = mapView.getMap();
        map.setMapLanguage(AppSettings.isChineseLocale() ? "zh_cn" : "en");

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScaleControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);

        this.mapSize = mapSize;

        loadRouteIcons();
    }

    /**
     * Decodes the four drawable icons each time initMap runs. getResources needs the fragment to
     * be attached.
     */
    protected void loadRouteIcons() {
        departureIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.decodeBitmap(getResources(), R.drawable.map_dep));
        arrivalIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.decodeBitmap(getResources(), R.drawable.map_arr));
        stopIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.decodeBitmap(getResources(), R.drawable.map_stop));
        transferIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.decodeBitmap(getResources(), R.drawable.map_transfer));
    }

    /**
     * nearbyFab must be assigned before this call, or it throws.
     */
    protected void bindNearbyButton() {
        nearbyFab.setOnClickListener(v -> onNearbyClicked(v));
    }

    /**
     * Builds five rows, the station entry first and then nearby labels 0 to 3; onNearbyChoice maps
     * them back by position. No row is preselected (-1), and Cancel only closes the dialog.
     */
    private void onNearbyClicked(View v) {
        String title = TransitData.getLangName("Nearby");
        final CharSequence[] items = {
                TransitData.getLangName("Station"),
                NearbyPlaces.getNearbyLabel(0),
                NearbyPlaces.getNearbyLabel(1),
                NearbyPlaces.getNearbyLabel(2),
                NearbyPlaces.getNearbyLabel(3)
        };
        DialogUtils.createBuilder(activity, title, null)
                .setSingleChoiceItems(items, -1, (dialog, item) -> onNearbyChoice(dialog, item))
                .setNegativeButton(TransitData.getLangName("Cancel"), null)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-null map means initMap ran mapView.onCreate. Before that, for example in
        // SearchFragment before its lazy init, these calls are not passed to a map view that was
        // never created.
        if(map != null){
            mapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(map != null){
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(map != null){
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(map != null){
            mapView.onSaveInstanceState(outState);
        }
    }

}
