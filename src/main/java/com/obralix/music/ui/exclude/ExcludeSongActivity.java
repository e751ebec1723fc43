/*
 * Runs the folder-exclusion screen. It makes the toolbar the action bar and puts
 * ExcludeFoldersFragment in containerExcludeSongs. It also keeps the toolbar title and the single
 * done menu item in step with the fragment that is showing. updateTitleAndDoneItem runs when the
 * menu is created and on every back-stack change. It checks the include container before the
 * exclude container, and onOptionsItemSelected sends done to excludeSelected in that same order.
 * Back and up navigation call refreshExcludeFolders, which makes the exclude list reload through
 * onBecameVisible.
 */
package com.obralix.music.ui.exclude;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.ui.base.MusicServiceActivity;
import com.obralix.music.ui.exclude.item.exclude.ExcludeFoldersFragment;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.R;

import java.lang.reflect.Field;

public class ExcludeSongActivity extends MusicServiceActivity {

    /**
     * ButterKnife fills these three views during ButterKnife.bind, so they are null before
     * onCreate reaches that call.
     */
    @BindView(R.id.toolbar_exclude_songs)
    Toolbar toolbarExcludeSongs;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.container)
    View container;

    /**
     * The done action from menu_exclude_songs. It stays null until onCreateOptionsMenu runs, which
     * can happen after fragments are added, so every use checks it for null.
     */
    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclude_songs);
        // Binding must follow setContentView, or the toolbar and containers could not be found.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar(toolbarExcludeSongs);

        // Must follow setSupportActionBar, otherwise getSupportActionBar has no toolbar to return
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Let the toolbar title scroll as a marquee when it is too long
        try {
            // Reads the Toolbar's private title view by reflection; if the field is absent or not
            // accessible, the exception is swallowed and the title keeps its default look.
            Field f = toolbarExcludeSongs.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView mTitleTextView = (TextView) f.get(toolbarExcludeSongs);
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mTitleTextView.setFocusable(true);
            mTitleTextView.setFocusableInTouchMode(true);
            mTitleTextView.requestFocus();
            mTitleTextView.setSingleLine(true);
            // A TextView marquee scrolls only while the view is selected; a repeat limit of -1
            // makes it repeat without end.
            mTitleTextView.setSelected(true);
            mTitleTextView.setMarqueeRepeatLimit(-1);
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }

        getSupportActionBar().setTitle(R.string.title_exclude_folders);
        applyTheme(container);
        // Seeds the screen with the exclude list in containerExcludeSongs, the container that
        // refreshExcludeFolders and the done handler later look up.
        FragmentNavigator.addFragment(ExcludeFoldersFragment.newInstance(), false, "FOLDER_EXCLUDE", getSupportFragmentManager(), R.id.containerExcludeSongs);

        // Each push or pop of the back stack re-runs the title and done-item refresh.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> onBackStackChanged());
    }

    private void onBackStackChanged() {
        updateTitleAndDoneItem();
    }

    /**
     * Returns after the first match, so when both containers hold their fragment the include
     * fragment decides. If neither matches, the title and item are left unchanged.
     */
    private void updateTitleAndDoneItem() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.containerIncludeSongs);
        if (fragment != null && fragment instanceof IncludeFoldersFragment) {
            getSupportActionBar().setTitle(R.string.title_include_folders);
            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_done_include);
                // The done item is hidden while the include list is empty, so there is nothing to
                // confirm.
                menuItem.setVisible(!((IncludeFoldersFragment) fragment).isListEmpty());
            }
            return;
        }

        fragment = getSupportFragmentManager().findFragmentById(R.id.containerExcludeSongs);
        if (fragment != null && fragment instanceof ExcludeFoldersFragment) {
            getSupportActionBar().setTitle(R.string.title_exclude_folders);
            if (menuItem != null) {
                menuItem.setIcon(R.drawable.ic_done_exclude);
                menuItem.setVisible(!((ExcludeFoldersFragment) fragment).isFoldersEmpty());
            }
            return;
        }
    }

    /**
     * Lets fragments hide or show the done item directly; it has no effect before the menu exists.
     */
    public void setMenuItemHidden(boolean hidden) {
        if (menuItem != null) {
            menuItem.setVisible(!hidden);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exclude_songs, menu);
        menuItem = menu.findItem(R.id.action_done);
        // The fragment may have been added before the menu existed, so the item is styled now that
        // menuItem is set.
        updateTitleAndDoneItem();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Done is sent to the same fragment that updateTitleAndDoneItem styled, with the include list first.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.containerIncludeSongs);
            if (fragment != null && fragment instanceof IncludeFoldersFragment) {
                ((IncludeFoldersFragment) fragment).excludeSelected();
                return true;
            }
            fragment = getSupportFragmentManager().findFragmentById(R.id.containerExcludeSongs);
            if (fragment != null && fragment instanceof ExcludeFoldersFragment) {
                ((ExcludeFoldersFragment) fragment).excludeSelected();
                return true;
            }
        }

        // Any other item, including the home/up button, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Pops the back stack or finishes first, so the refresh afterwards sees the fragment that
        // is now on top.
        onBackPressed();
        refreshExcludeFolders();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResumeActive() {
        // Each time the base class reports the activity active, the banner is shown in the bottom
        // layout.
        showBannerAd(llBannerBottom);
    }

    /**
     * Does nothing when containerExcludeSongs is empty or holds another fragment type.
     */
    public void refreshExcludeFolders() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.containerExcludeSongs);
        if (fragment != null && fragment instanceof ExcludeFoldersFragment) {
            ((ExcludeFoldersFragment) fragment).onBecameVisible();
        }
    }

    @Override
    public void onBackPressed() {
        // The pop happens in super first, so the exclude list reloads only once it is back on top.
        super.onBackPressed();
        refreshExcludeFolders();
    }

}
