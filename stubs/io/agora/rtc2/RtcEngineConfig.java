// Stand-in for the Agora RTC SDK (io.agora.rtc2), which is served only as Android native libraries
// that cannot load on this host: the engine settings RtcEngine.create takes, as the app fills them.
package io.agora.rtc2;

import android.content.Context;

public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public IRtcEngineEventHandler mEventHandler;
    public int mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
    public int mAudioScenario = Constants.AudioScenario.getValue(Constants.AudioScenario.DEFAULT);
}
