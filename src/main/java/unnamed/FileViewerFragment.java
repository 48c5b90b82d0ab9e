/*
 * Shows one text file read-only in a selectable, monospaced text view inside a fast-scroll scroll
 * view. onCreate takes the path from the arguments that newArguments builds. onCreateView stacks a
 * progress bar and the scroll view in a frame, configureToolbar keeps the toolbar for later
 * titling, and onViewCreated posts loadFile 200 ms later. loadFile reads the file on a background
 * scheduler, then on the main scheduler swaps the progress bar for the text and sets the title to
 * the file name.
 */
package unnamed;

import app.resources.ids.ResourceIds;
import builder.ViewBuilder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public class FileViewerFragment extends BaseFormFragment {

    /**
     * Stays null when onCreate finds no arguments; loadFile then reads with a null file.
     */
    public String filePath = null;
    /**
     * Set in configureToolbar and used by loadFile's result handler to show the file name, so
     * configureToolbar must run before a load finishes.
     */
    public TitleBar titleHost;
    public ScrollView scrollView;
    public ProgressBar progressBar;
    public TextView contentView;

    /**
     * The key must match the one onCreate reads back.
     */
    public static Bundle newArguments (String filePath) {
        Bundle args = new Bundle();
        args.putString("file_path", filePath);
        return args;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container) {
        scrollView = new ViewBuilder<>(
                new FastScrollScrollView(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .applyTo((FastScrollScrollView v) -> {
                    // Stretches the text to at least the viewport height, so a short file still
                    // fills the screen.
                    v.setFillViewport(true);
                    ViewStyles.setOverscrollMode(v);
                    ViewStyles.applyFastScrollDefault(v);
                }).getView();

        contentView = new ViewBuilder<>(
                new TextView(requireContext()), new ViewGroup.LayoutParams(-1, -2))
                .setPaddingAll(ViewUtils.dpToPx(requireContext(), 16f))
                .applyTo((TextView v) -> {
                    v.setTextIsSelectable(true);
                    v.setTypeface(Typeface.MONOSPACE);
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getItemPadding(requireContext()));
                    TextViewUtils.setPrimaryTextColor(v);
                    ViewStyles.setTextDirection(v, false);
                }).getView();

        // The text view is the scroll view's only child, as ScrollView allows just one.
        scrollView.addView(contentView);

        progressBar = new ViewBuilder<>(
                new ProgressBar(requireContext()), new FrameLayout.LayoutParams(-2, -2))
                .setGravity(17) // center
                .applyTo((ProgressBar b) -> b.setIndeterminate(false))
                .getView();

        FrameLayout layout = new ViewBuilder<>(
                new FrameLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1)).getView();
        // Added after the progress bar, so the scroll view draws above it; loadFile keeps only one
        // of the two visible.
        layout.addView(progressBar);
        layout.addView(scrollView);

        return layout;
    }

    @Override
    public void configureToolbar (TitleBar topToolbar) {
        super.configureToolbar(topToolbar);

        ToolbarTitle.bindTitleRes(topToolbar, ResourceIds.fileViewer);

        titleHost = topToolbar;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.postDelayed(() -> loadFile(), 200L);
    }

    public final void loadFile () {
        if (!isVisible()) return;

        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        AsyncRunner.fromCallable(() -> {
            // A null or empty path gives a null file and a null name, so the title is left
            // unchanged.
            File file = filePath != null && !filePath.isEmpty() ? new File(filePath) : null;
            String name = file != null ? file.getName() : null;
            String text = FileUtils.readText(file);
            // The name becomes the title and the text the body; a null text shows the fallback
            // message with the path.
            return BookmarkSnapshot.of(name, text);
        }).subscribeOn(AppSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(snapshot -> {
                            progressBar.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);

                            if (!StringUtils.isEmpty(snapshot.first)) titleHost.setTitle(snapshot.first);
                            if (snapshot.second != null) {
                                contentView.setText(snapshot.second);
                            } else {
                                contentView.setText("Cannot read file at: " + filePath);
                            }
                        },
                        error -> {
                            // On failure the error is logged and the fallback message with the
                            // path is shown in place of the progress bar.
                            progressBar.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            contentView.setText("Cannot read file at: " + filePath);
                            AppLogger.error(error);
                        });
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing file_path key leaves filePath null.
        if (getArguments() != null) {
            filePath = getArguments().getString("file_path");
        }
    }
}
