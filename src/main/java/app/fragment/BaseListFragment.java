/*
 * Base list page that builds a vertical LinearLayout root, adds an optional TitleBar header and
 * the subclass's content view, and wraps the result through ViewUtils.wrapForTheme with top and
 * bottom padding chosen by overridable flags. Its back callback commits any started edge swipe and
 * otherwise pops the back stack through goBack. A pending action runs as soon as it is set. It
 * runs again on every hide change, in place of the detach and reattach rebuild.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui6.DebouncedClickListener;
import app.util.LayoutUtils;
import app.util.ToolbarTitle;

import builder.ViewBuilder;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public abstract class BaseListFragment extends AccessibleHideFragment {
    public LinearLayout rootLayout;
    public Runnable pendingAction;
    /**
     * shouldCloseOnBack is fixed at true, so a started swipe is always committed. The other two
     * hooks defer to this fragment, so subclasses override them here.
     */
    public final BackActionModeCallback backPressCallback = new BackActionModeCallback(this){
        @Override
        public boolean shouldCloseOnBack() {
            return true;
        }

        @Override
        public boolean canHandleBack() {
            return BaseListFragment.this.canHandleBack();
        }

        @Override
        public void onBackAction() {
            BaseListFragment.this.goBack();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new ViewBuilder<>(new LinearLayout(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .initWith(new ViewBuilder.ViewInitializer<LinearLayout>() {
                    @Override
                    public void initialize(LinearLayout view) {
                        configure(view);
                    }

                    public void configure(LinearLayout view) {
                        view.setOrientation(LinearLayout.VERTICAL);
                    }
                })
                .build();
        
        if(hasHeaderAction()){
            //头部
            TitleBar header = new ViewBuilder<>(new TitleBar(requireContext()),new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
                    .initWith(new ViewBuilder.ViewInitializer<TitleBar>(){
                        @Override
                        public void initialize(TitleBar view) {
                            configure(view);
                        }

                        public void configure(TitleBar view){
                            // Debounced taps on the header scroll the root back to the top.
                            view.setOnClickListener(new DebouncedClickListener(){
                                @Override
                                public void onDebouncedClick(View clicked) {
                                   ViewUtils.scrollToTop(rootLayout);
                                }
                            });
                            onHeaderActionCreated(view);
                        }
                    })
                    .build();
            rootLayout.addView(header);
        }
        //内容
        rootLayout.addView(createContentView(inflater, container));
        //包装主题
        return ViewUtils.wrapForTheme(this,rootLayout,shouldPadTop(),shouldPadBottom());
    }

    @Override
    public void onDestroyView() {
        // Dropped with the view, so a recreated view goes back to the detach and reattach rebuild
        // until a new action is set.
        pendingAction = null;
        super.onDestroyView();
    }

    public  boolean hasHeaderAction(){
        return true;
    }

    public boolean shouldPadTop() {
        return true;
    }

    public boolean shouldPadBottom() {
        return true;
    }
    
    public void onHeaderActionCreated(TitleBar headerView) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //视图中含有滑动返回容器时才注册返回回调
        if (view.findViewById(ViewUtils.containerId) != null) {
            // Tied to the view lifecycle owner, so the callback is removed when the view is
            // destroyed and added again with the next view.
            getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressCallback);
        }
        // Runs after the view exists, so subclasses may use fields set in createContentView.
        setupContent();
    }

    public boolean canHandleBack() {
        return true;
    }

    public void setupContent() {
        LayoutUtils.setupRoot(rootLayout);
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * The action must not be null; it runs at once and again on later hide changes.
     */
    public final void setPendingAction(Runnable action){
        pendingAction = action;
        action.run();
    }

    @Override
    public void setFragmentHidden(boolean hidden) {
        if(getView() == null){
            return;
        }
        if(pendingAction == null){
            //没有挂起的动作
            super.setFragmentHidden(hidden);
            return;
        }
        //有挂起的动作：刷新背景和标题栏后执行
        ViewUtils.applyBackground(rootLayout);
        TitleBar header = rootLayout.findViewById(ToolbarTitle.toolbarId);
        if(header != null){
            //更新主题
            header.applyThemeToChildren();
        }
        pendingAction.run();

    }

    public void goBack(){
        // popBackStackImmediate throws once state is saved, so the press is ignored then.
        if(!getParentFragmentManager().isStateSaved())getParentFragmentManager().popBackStackImmediate();
    }

    
}
