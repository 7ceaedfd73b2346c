/*
 * Shows one image file, whose path comes from the arguments, in a zoomable, subsampling view with
 * a close button. The path is read before the layout is inflated, and the image is loaded as soon
 * as the view is found.
 */
package com.jalvovia.metromanhk.selection;

import lib.common.util.FileUtils;
import lib.common.util.PathUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.fragment.BaseFragment;

public class ImageFragment extends BaseFragment{

	private final static String ARG_FILE = "ARG_FILE";

	private String filePath;
	private SubsamplingScaleImageView imageView;

	public static ImageFragment newInstance(String filePath) {
		Bundle args = new Bundle();
		args.putString(ARG_FILE,filePath);

		ImageFragment fragment = new ImageFragment();
		fragment.setArguments(args);
		return fragment;

	}

	private void readArguments() {
		Bundle bundle = getArguments();
		if(bundle == null) {
			return;
		}

		filePath = bundle.getString(ARG_FILE);

	}

	private void loadImage() {

		// A path that FileUtils.exists rejects leaves the view empty, with no message.
		if(! FileUtils.exists(filePath)) {
			return;
		}

		imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
		// Asset paths go through ImageSource.asset and all other paths through ImageSource.uri, so
		// one argument covers both kinds.
		imageView.setImage(PathUtils.isAssetPath(filePath) ?
				ImageSource.asset(filePath) :
				ImageSource.uri(filePath)
		);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		readArguments();

		View root = inflater.inflate(R.layout.fragment_png, container, false);

		imageView = root.findViewById(R.id.png_view);

		loadImage();

		bindCloseFab(root);

		return root;
	}
}
