/*
 * Lists cities and their route data packages, and acts on a tap according to the purpose number
 * given to newInstance. Purposes 0 and 1 switch the app to the tapped city and restart it, while 2
 * and 3 open that city's route map image. Only purposes 0 and 2 fetch the list from the network,
 * and the text is kept in a static field for later instances. A tap opens the data, downloads a
 * package, or asks whether to open or update, depending on the stop's state. OkHttp runs its
 * callbacks off the UI thread, so screen changes go through runOnUiThread or the Async helpers.
 */
package com.jalvovia.metromanhk.selection;

import lib.common.util.DateUtils;
import lib.common.util.DialogUtils;
import lib.common.util.FileUtils;
import lib.common.util.StringUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.adapter.CityAdapter;
import com.jalvovia.metromanhk.adapter.RecyclerItemClickListener;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.RouteMaps;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.common.Updater;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.model.StopTime;
import com.jalvovia.planner.TransitData;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class CityListFragment extends BaseFragment implements RecyclerItemClickListener.ItemClickCallback{

	private final static String PARAM_PURPOSE = "PARAM_PURPOSE";

	/**
	 * Raw city list text shared by all instances for the life of the process. Once it is
	 * non-empty, fetchCityData no longer asks the network.
	 */
	private static String cityData;

	/**
	 * Read from the arguments in onCreateView before anything compares it.
	 */
	private Integer purpose;

	private RecyclerView recyclerView;
	private CityAdapter adapter;

	public static CityListFragment newInstance(int purpose) {
		Bundle args = new Bundle();
		args.putInt(CityListFragment.PARAM_PURPOSE, purpose);

		CityListFragment fragment = new CityListFragment();
		fragment.setArguments(args);
		return fragment;

	}

	/**
	 * The current search is cleared before the new city is saved, so stations of the old city are
	 * not carried over. The city is saved before SearchState.restartApp is called.
	 */
	private void handleStop(StopTime stop) {
		if(purpose == 0 || purpose == 1){
			AppSettings.clearSearch();
			AppSettings.city = stop.stationCode;
			AppSettings.saveSettings(true);
			SearchState.restartApp(activity);
		}else if(purpose == 2 || purpose == 3) {
			// The map path is chosen from the stop's station code and the current language.
			openPage(ImageFragment.newInstance(RouteMaps.mapForLanguage(stop.stationCode, AppSettings.lang)));
		}
	}

	private void onUpdateClicked(StopTime stop, DialogInterface dialogInterface, int i) {
		downloadArchive(TransitData.getLangName("MsgUpdating"), stop);
	}

	private void onOpenClicked(StopTime stop, DialogInterface dialogInterface, int i) {
		handleStop(stop);
	}

	/**
	 * For example, an IOException with the message "timeout" shows the try-again text, a newline,
	 * then "timeout". An exception with no message shows the try-again text alone.
	 */
	private void showError(Exception e) {
		String msg = TransitData.getLangName("MsgTryAgain");
		if(e != null && ! StringUtils.isEmpty(e.getMessage())) {
			msg = StringUtils.format("%s\n%s", msg, e.getMessage());
		}
		showToastAsync(msg);
	}

	private void downloadArchive(final String message, final StopTime stop) {

		showLoadingAsync(message);

		// The package URL is built from the station code and endMinutes, the same two values that
		// name the zip and the route folder below.
		Request req = new Request.Builder().url(Updater.getPackageUrl(stop.stationCode, stop.endMinutes)).build();

		Call call = Updater.httpClient.newCall(req);

		call.enqueue(new Callback() {

			// If the downloaded city is already the current one, the new data is acted on at once
			// through handleStop. Otherwise the list is rebuilt and a success toast is shown.
			private void onDownloaded(StopTime stop) {
				//successful downloaded
				if(StringUtils.equals(AppSettings.city, stop.stationCode)) {
					handleStop(stop);
				}else {
					showCityList();
					showSuccess();
				}
			}

			private void onProgress(String message,int progress) {
				// For example, message "Updating" and value 42 show "Updating  42%".
				updateLoadingAsync(StringUtils.format("%s  %s", message, String.valueOf(progress) + "%"));
			}

			@Override
			public void onFailure(Call call, IOException e) {
				hideLoadingAsync();
				showError(e);
			}

			@Override
			public void onResponse(Call call, Response response) {

				try {
					// A failed status throws an exception with no message, so showError shows only
					// the generic text.
					if(! response.isSuccessful()) {
						throw new Exception();
					}
					//download the zip into a dated temp folder
					String temp = FileUtils.tempDir();
					// The zip is saved as tempDir/<today's formatted date>/<endMinutes>.zip.
					temp = FileUtils.join(temp, DateUtils.formatDate(new Date()));
					FileUtils.ensureDir(temp);

					String zipFile = FileUtils.join(temp, stop.endMinutes + ".zip");
					Updater.downloadFile(response, zipFile, value -> onProgress(message, value));

					//clear the route folder, then unzip
					String destFolder = RouteMaps.routeDataPath(stop.stationCode);
					String routeFolder = FileUtils.join(destFolder, String.valueOf(stop.endMinutes));
					// Deleting and recreating destFolder/endMinutes before unzipping into
					// destFolder removes whatever an older package left there. This order must be
					// kept, because deleting after the unzip would remove the new files.
					FileUtils.deleteDir(routeFolder);
					FileUtils.ensureDir(routeFolder);

					Updater.unzip(zipFile, destFolder);

					hideLoadingAsync();

					// onDownloaded touches the RecyclerView, so it is posted to the UI thread.
					activity.runOnUiThread( () -> onDownloaded(stop) );

				}catch (Exception e) {
					response.close();
					hideLoadingAsync();
					showError(e);
				}

			}

		});

	}

	private void readArguments() {

		Bundle args = getArguments();
		if(args == null) {
			return;
		}

		purpose = args.getInt(CityListFragment.PARAM_PURPOSE);

	}

	private void setupRecycler() {

		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity,this));

	}

	private void showCityList() {

		adapter = new CityAdapter(cityData);
		recyclerView.setAdapter(adapter);

	}

	private void showSuccess() {
		showToastAsync(TransitData.getLangName("MsgSuccess"));
	}

	private void fetchCityData() {

		// A cached list skips both the network and the loading dialog, because showCityList in
		// onCreateView has already drawn it.
		if(! StringUtils.isEmpty(cityData)) {
			return;
		}

		showLoadingAsync(TransitData.getLangName("MsgChecking"));

		//connect
		Request req = new Request.Builder().url(Updater.getVersionUrl()).build();

		Call call = Updater.httpClient.newCall(req);

		call.enqueue(new Callback() {

			private void onCityDataLoaded() {
				showCityList();
				showSuccess();
			}

			@Override
			public void onFailure(Call call, IOException e) {
				hideLoadingAsync();
				showError(e);
			}

			@Override
			public void onResponse(Call call, Response response) {

				// The loading dialog is closed before the body is read, so it is gone on both
				// success and error.
				hideLoadingAsync();

				try {
					if(! response.isSuccessful()) {
						throw new Exception();
					}
					if(response.body() == null) {
						throw new Exception();
					}
					// The whole body text becomes cityData, which showCityList hands to
					// CityAdapter.
					cityData = response.body().string();

					activity.runOnUiThread( () -> onCityDataLoaded() );

				}catch (Exception e) {
					response.close();
					showError(e);
				}

			}


		});

	}

	@Override
	public void onItemClick(View view, int position) {

		StopTime stop = adapter.getStop(position);
		// A row with no stop from the adapter is ignored.
		if(stop == null) {
		    return;
        }

		// The branches are tried in order and the first state that matches wins.
		if(stop.isEmpty()) {
			showError(new Exception(TransitData.getLangName("MsgNetworkInfo")));
		}else if(stop.isPast()) {
			handleStop(stop);
		}else if(stop.hasEndOnly()) {
			//just download
			downloadArchive(TransitData.getLangName("MsgDownloading"), stop);
		}else if(stop.isUpcoming()) {
			String msg = StringUtils.format("%s or %s", TransitData.getLangName("Open"), TransitData.getLangName("Update"));

			DialogInterface.OnClickListener updateClick = (dialog, which) -> onUpdateClicked(stop,dialog, which);
			DialogInterface.OnClickListener openClick = (dialog, which) -> onOpenClicked(stop,dialog,which);
			// The Update and Open labels are passed in the same order as updateClick and
			// openClick, and each listener holds the tapped stop.
			DialogUtils.showDialog(activity, msg, null, TransitData.getLangName("Update"), TransitData.getLangName("Open"), updateClick, openClick);
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		readArguments();

		View root = inflater.inflate(R.layout.fragment_city, container, false);
		recyclerView = root.findViewById(R.id.city_recycler_view);

		configureToolbar(root,true, TransitData.getLangName("SettingCity"));

		setupRecycler();
		// Draws whatever cityData holds now, even before the first fetch, so the view has an
		// adapter right away.
		showCityList();

		// The shared client is set up here, before either request path uses Updater.httpClient.
		Updater.initHttpClient();

		// Purposes 1 and 3 show only what cityData already holds.
		if(purpose == 0 || purpose == 2) {
			//fetch city data
			fetchCityData();
		}

		return root;

	}

}
