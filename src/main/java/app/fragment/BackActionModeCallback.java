/*
 * Connects the predictive back gesture to an EdgeSwipeLayout found in the fragment's view or an
 * ancestor fragment's view. A gesture start marks the mode active only if startBack accepts;
 * progress is then forwarded and cancel resets it. A completed back either commits the swipe, or
 * resets it and runs onBackAction.
 */
package app.fragment;

import androidx.activity.BackEventCompat;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;

public abstract class BackActionModeCallback extends OnBackPressedCallback {
    public final Fragment fragment;
    public EdgeSwipeLayout actionMode;
    public boolean actionModeActive;
    
    public BackActionModeCallback(Fragment fragment) {
        // Enabled from the start, so the dispatcher routes back events here as soon as the
        // callback is registered.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        if(!actionModeActive){
            onBackAction();
            return;
        }
        // Cleared before committing or resetting so that the next handleOnBackStarted can begin a
        // new swipe.
        actionModeActive = false;
        if(shouldCloseOnBack()){
            //提交
            actionMode.commitBack();
        }else{
            //复位，还是执行回调方法
            actionMode.resetBack();
            onBackAction();
        }

    }

    @Override
    public final void handleOnBackProgressed(BackEventCompat event) {
        if(actionModeActive)actionMode.updateBackProgress(event.getProgress());
    }

    @Override
    public final void handleOnBackCancelled() {
        if(actionModeActive){
            actionMode.cancelBack();
            actionModeActive = false;
        }
    }

    @Override
    public final void handleOnBackStarted(BackEventCompat event) {
        // A new swipe starts only when none is active, the owner allows it and a view exists.
        if(actionModeActive
                || !canHandleBack()
                || fragment.getView() == null
        ){
            return;
        }
        actionMode = findActionMode();
        // A null layout or a refused startBack leaves the mode inactive, so back falls through to
        // onBackAction.
        actionModeActive = actionMode != null && actionMode.startBack();
    }

    /**
     * 可以动作模式进行动画返回效果
     */
    public abstract boolean shouldCloseOnBack();

    public boolean canHandleBack() {
        //默认可以处理
        return true;
    }

    /**
     * Checks this fragment's view, then that of each fragment returned by getParentFragment(), until a container
     * is found or the chain returns null.
     */
    public final EdgeSwipeLayout findActionMode() {
				Fragment current = fragment;
				while (current != null) {
					if (current.getView() != null) {
							EdgeSwipeLayout actionMode = current.getView().findViewById(ViewUtils.containerId);
							if (actionMode != null) {
                    return actionMode;
							}
					}
					current = current.getParentFragment();
				}
				return null;
		}

    public abstract void onBackAction();

}
