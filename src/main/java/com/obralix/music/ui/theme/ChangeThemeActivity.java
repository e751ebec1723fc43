/*
 * Shows one tappable gradient swatch per theme, in the order ThemeManager lists them, so a
 * swatch's position is the theme index it saves. A tap stores that index, re-applies the theme to
 * this screen's container and posts CHANGE_THEME on the event bus for other screens.
 */
package com.obralix.music.ui.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obralix.music.R;
import com.obralix.music.events.EventType;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the themes as gradient swatches; a tap makes that theme current, re-themes this screen
 * and tells the other screens through CHANGE_THEME.
 */
public class ChangeThemeActivity extends BaseActivity {

    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);
        setSupportActionBar(findViewById(R.id.toolbar_change_theme));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.change_theme_title);
        container = findViewById(R.id.container);
        // Applies the current theme before any swatch is tapped.
        applyTheme(container);

        LinearLayout themeList = findViewById(R.id.ll_themes);
        ThemeColors[] themes = ThemeManager.getInstance().getThemes();
        for (int i = 0; i < themes.length; i++) {
            View swatch = getLayoutInflater().inflate(R.layout.item_theme, themeList, false);
            swatch.setBackground(ToastUtils.createBackground(this, themes[i].startColor, themes[i].endColor));
            // The lambda needs a final copy of the loop counter.
            final int index = i;
            swatch.setOnClickListener(v -> onThemeSelected(index));
            themeList.addView(swatch);
        }
    }

    private void onThemeSelected(int index) {
        ThemeManager.getInstance().setTheme(this, index);
        applyTheme(container);
        // The enum value itself is posted, not wrapped in a MessageEvent, so subscribers must take
        // an EventType parameter to receive it.
        EventBus.getDefault().post(EventType.CHANGE_THEME);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
