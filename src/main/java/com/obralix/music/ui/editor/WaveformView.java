// Skeleton: filled by the issue "Ringtone editor".
package com.obralix.music.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WaveformView extends View {

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
