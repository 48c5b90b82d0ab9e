package unnamed;

import android.view.View;

/**
 * A View.OnClickListener whose subclasses name their click handler in several ways (handleClick,
 * onClicked, onSingleClick, onViewClick, onViewClicked). Each name hands on to the next, so
 * whichever one a subclass overrides runs.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    public void handleClick(View view) {
        onClicked(view);
    }

    public void onClicked(View view) {
        onSingleClick(view);
    }

    public void onSingleClick(View view) {
        onViewClick(view);
    }

    public void onViewClick(View view) {
        onViewClicked(view);
    }

    public void onViewClicked(View view) {
    }
}
