// Stand-in for the Agora RTC SDK (io.agora.rtc2), which is served only as Android native libraries
// that cannot load on this host: the constants the app and AgoraRTCManager use.
package io.agora.rtc2;

public class Constants {

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    /** Audio scenario of the engine; RtcEngineConfig.mAudioScenario holds its int value. */
    public enum AudioScenario {
        DEFAULT(0);

        private final int value;

        AudioScenario(int value) {
            this.value = value;
        }

        public static int getValue(AudioScenario scenario) {
            return scenario.value;
        }
    }

    /** Which local video source a LocalVideoStats report is about. */
    public enum VideoSourceType {
        VIDEO_SOURCE_CAMERA_PRIMARY
    }
}
