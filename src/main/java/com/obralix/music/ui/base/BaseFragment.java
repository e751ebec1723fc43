/*
 * Base fragment that attaches to a BaseActivity host and routes message and progress dialogs
 * through it. It applies the current theme gradient on each resume and rearranges the optional ad
 * area on rotation, as the activity does. Back presses travel down the child fragment tree through
 * hasBackHandler and handleBackPressed. postNotifyAdapter delays notifyDataSetChanged until the
 * RecyclerView is no longer computing a layout.
 */
package com.obralix.music.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.obralix.music.R;
import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragment;
import com.obralix.music.ui.player.fragments.playing.PlayingListFragment;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ToastUtils;

public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Null when the host is not a BaseActivity; dismissMessage and onDestroy() check for that.
     */
    private BaseActivity activity;
    /**
     * Theme last applied; it stays null for PlayingListFragment and PlayingPlayerFragment because
     * applyTheme skips them.
     */
    private ThemeColors currentTheme;
    /**
     * Created when the fragment is constructed, on that thread's looper; only postNotifyAdapter
     * uses it.
     */
    private Handler handler = new Handler();

    @Nullable
    @BindView(R.id.ll_outer_ads_view)
    LinearLayout llAdsRoot;

    @Nullable
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;

    @Nullable
    @BindView(R.id.include_ads)
    FrameLayout flAdsArea;

    /**
     * With setHasOptionsMenu(false) the fragment adds no items to the options menu.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate( bundle );
        setHasOptionsMenu( false );
    }


    /**
     * Only a BaseActivity host sets activity and receives the onAttachedFragment hook.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onAttachedFragment();
        }
    }

    /**
     * Same landscape and portrait arrangement as BaseActivity.onConfigurationChanged, applied to
     * the ad views in this fragment's own layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig );
        if (llAdsRoot != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);

                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1.f;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2.f;
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);

                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );
        if (!(this instanceof PlayingPlayerFragment) && !(this instanceof PlayingListFragment)) {
            return;
        }

    }

    /**
     * Runs on every resume; applyTheme returns without change when the theme has not changed since
     * the last call.
     */
    @Override
    public void onResume() {
        super.onResume();

        applyTheme( getView() );
    }


    public BaseActivity getBaseActivity() {
        return activity;
    }

    /**
     * Needs a BaseActivity host, since activity is used without a null check.
     */
    public void showMessage(String message) {
        activity.showMessage(message);
    }

    public void dismissMessage() {
        if (activity != null)
            activity.dismissMessage();
    }

    /**
     * Only a true hint calls onBecameVisible; a false hint does nothing more than the superclass
     * does.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint( isVisibleToUser );
        if (isVisibleToUser)
            onBecameVisible();
    }

    public void onBecameVisible() {
    }


    /**
     * Closes the host's progress and message dialogs so none stay open after this fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        if (activity != null)
            activity.dismissProgress();
        if (activity != null)
            activity.dismissMessage();
        super.onDestroy();
    }

    /**
     * Offers back to each non-null fragment of fm for which isVisible() is true and that is a
     * BaseFragment, in list order; the first that handles it ends the search.
     */
    public static boolean hasBackHandler(FragmentManager fm) {
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    if (fragment instanceof BaseFragment) {
                        // Recursion: handleBackPressed first asks its own child fragments, so the
                        // deepest visible fragment that can handle back acts before its parents
                        // do.
                        boolean handledBack = ((BaseFragment) fragment).handleBackPressed();
                        if (handledBack) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Child fragments get the first chance; failing that, if getUserVisibleHint() holds and the
     * back stack has entries, one entry is popped. False lets the caller handle back.
     */
    protected boolean handleBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        if (hasBackHandler( fm )) {
            return true;
        } else if (getUserVisibleHint() && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Unlike the activity version, the header and ivComingSoon views are looked up inside rootView
     * only and the status bar is left alone. The two playing fragments are never themed here.
     */
    protected void applyTheme(View rootView) {
        ThemeColors themeColor = ThemeManager.getInstance().getCurrentTheme();
        if (currentTheme == null || !themeColor.equals( currentTheme )) {
            if (rootView != null && !(this instanceof PlayingListFragment) && !(this instanceof PlayingPlayerFragment)) {
                currentTheme = themeColor;
                rootView.setBackground(ToastUtils.createBackground(activity, themeColor.startColor, themeColor.endColor));
                if (rootView.findViewById( R.id.rl_playing_player_header ) != null)
                    rootView.findViewById( R.id.rl_playing_player_header ).setBackground(ToastUtils.createBackground(activity, themeColor.startColor, themeColor.endColor));
                if (rootView.findViewById( R.id.ivComingSoon ) != null)
                    rootView.findViewById( R.id.ivComingSoon ).setBackground(ToastUtils.createBackground(activity, themeColor.startColor, themeColor.endColor));
            }
        }
    }

    /**
     * Repeats on each loop turn while isComputingLayout() on the RecyclerView stays true, with no limit.
     */
    protected void postNotifyAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        handler.post(() -> notifyAdapterIfIdle(recyclerView, adapter));
    }

    // Notifies the adapter once the RecyclerView is idle, otherwise posts again
    private void notifyAdapterIfIdle(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        // notifyDataSetChanged must not be called while RecyclerView is computing a layout, so the
        // call waits until it is idle.
        if (!recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        } else {
            postNotifyAdapter(recyclerView, adapter);
        }
    }
}
