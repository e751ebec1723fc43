// Stand-in for com.utility.KeyboardUtils (the maker's utility library, not served by any registry):
// tells a listener when the soft keyboard opens or closes in an activity.
package com.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardUtils {

    public interface KeyboardToggleListener {
        void onKeyboardToggled(boolean isOpen);
    }

    // The keyboard counts as open when it hides more than this share of the window's root view.
    private static final float OPEN_RATIO = 0.15f;

    public static void addKeyboardToggleListener(Activity activity, KeyboardToggleListener listener) {
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        // The keyboard starts closed.
        final boolean[] open = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getRootView().getHeight();
            boolean isOpen = height > 0 && height - visible.bottom > height * OPEN_RATIO;
            // Only a change of state is reported.
            if (open[0] != isOpen) {
                open[0] = isOpen;
                listener.onKeyboardToggled(isOpen);
            }
        });
    }
}
