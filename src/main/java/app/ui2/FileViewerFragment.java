/*
 * Shows a text file's contents as selectable monospace text in a fast-scrolling view. newInstance
 * builds the "file_path" argument bundle, and onCreate reads it. After view creation, loadFile
 * shows a progress bar and reads the file on an IO scheduler. Back on the main thread it shows the
 * text, titles the toolbar with the file name, or shows an error message when no text was read.
 * The subscription is bound to the view lifecycle.
 */
package app.ui2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.fragment.BaseListFragment;
import app.resources.ids.ResourceIds;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.util.FileUtils;
import app.util.ToolbarTitle;
import app.util.ViewStyles;

import autodispose2.SingleSubscribeProxy;

import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.io.File;

import builder.ViewBuilder;

import unnamed.FastScrollScrollView;

import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;

import logging.Logger;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import unnamed.Pair2;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class FileViewerFragment extends BaseListFragment {
	public TextView textView;
	public ProgressBar progressBar;
	public ScrollView scrollView;
	public TitleBar toolbar;

	/**
	 * Stays null when there are no arguments or the key is missing.
	 */
	public String filePath = null;

	/**
	 * Returns only the argument Bundle, not a fragment; the caller sets it as the fragment's
	 * arguments so onCreate finds "file_path".
	 */
	public static Bundle newInstance(@NonNull String filePath) {
		Bundle args = new Bundle();
		args.putString("file_path", filePath);
		return args;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The load starts 200ms after the view is created. loadFile returns early when isVisible() is
		// false.
		view.postDelayed(this::loadFile, 200);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			filePath = getArguments().getString("file_path");
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup parent) {
		// The scroll view fills the page, and fill-viewport lets short text fill the scroll area.
		scrollView = (ScrollView) new ViewBuilder(new FastScrollScrollView(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)).apply(views -> {
			FastScrollScrollView scrollView = (FastScrollScrollView) views;
			scrollView.setFillViewport(true);
			ViewStyles.disableOverScroll(scrollView);
			ViewStyles.applyFastScroll(scrollView);
		}).build();
		// The text gets 16dp padding on every side, and its pixel size comes from the theme's item
		// padding value.
		textView = (TextView) new ViewBuilder(new TextView(requireContext()), new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)).padding(ViewUtils.dpToPx(requireContext(), 16.0F)).apply(views -> {
			TextView textView = (TextView) views;
			textView.setTextIsSelectable(true);
			textView.setTypeface(Typeface.MONOSPACE);
			TextViewUtils.setTextSizePx(textView, ThemeDrawables.getItemPadding(requireContext()));
			TextViewUtils.setPrimaryTextColor(textView);
			ViewStyles.setTextDirection(textView, false);
		}).build();
		scrollView.addView(textView);
		progressBar = (ProgressBar) new ViewBuilder(new ProgressBar(requireContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)).gravity(Gravity.CENTER).apply(views -> {
			ProgressBar progressBar = (ProgressBar) views;
			// The bar is not indeterminate.
			progressBar.setIndeterminate(false);
		}).build();
		FrameLayout frameLayout = (FrameLayout) new ViewBuilder(new FrameLayout(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)).build();
		// The scroll view is added after the bar, so it sits above it; loadFile switches their
		// visibility so one shows while loading and the other after.
		frameLayout.addView(progressBar);
		frameLayout.addView(scrollView);
		return frameLayout;
	}

	@Override
	public void onHeaderActionCreated(TitleBar header) {
		super.onHeaderActionCreated(header);
		ToolbarTitle.bindTitleRes(header, ResourceIds.fileViewerTitle);
		// Kept so the loaded file's name can replace the title later.
		toolbar = header;
	}

	public final void loadFile() {
		// If the fragment is not visible when the delayed call runs, nothing is loaded and the
		// views keep their initial state.
		if (!isVisible()) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		((SingleSubscribeProxy) Single.fromCallable(() -> {
			// A null or empty path gives a null file and a null name, and that null file is what
			// readTextFile receives.
			File file = (filePath != null && !filePath.isEmpty()) ? new File(filePath) : null;
			return Pair2.create(file != null ? file.getName() : null, FileUtils.readTextFile(file));
		}).subscribeOn(AppSchedulers.io()).observeOn(MainThreadSchedulers.getMainScheduler()).to(LifecycleProvider.from(getViewLifecycleOwner()))).subscribe(result -> {
			Pair2 pair = (Pair2) result;
			progressBar.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			// Only a non-empty name replaces the title; otherwise the header keeps the
			// fileViewerTitle resource.
			if (!StringUtils.isEmpty((String) pair.first)) {
				toolbar.setTitle((CharSequence) pair.first);
			}
			if (pair.second != null) {
				textView.setText((CharSequence) pair.second);
			} else {
				textView.setText("Cannot read file at: " + filePath);
			}
		}, throwable -> Logger.error((Throwable) throwable));
	}
}
