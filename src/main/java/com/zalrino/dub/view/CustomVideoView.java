/*
 * VideoView subclass with only a Context constructor and no behaviour of its own.
 */
package com.zalrino.dub.view;

import android.content.Context;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    public CustomVideoView(Context context) {
        super(context);
    }
}
