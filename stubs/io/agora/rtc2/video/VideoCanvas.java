// Stand-in for the Agora RTC SDK (io.agora.rtc2), which is served only as Android native libraries
// that cannot load on this host: the view a user's video is drawn into (null view = unbind).
package io.agora.rtc2.video;

import android.view.View;

public class VideoCanvas {
    /** Fills the view, cropping what does not fit. */
    public static final int RENDER_MODE_HIDDEN = 1;
    /** Shows the whole frame inside the view. */
    public static final int RENDER_MODE_FIT = 2;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
