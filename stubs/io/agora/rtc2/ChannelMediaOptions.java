// Stand-in for the Agora RTC SDK (io.agora.rtc2), which is served only as Android native libraries
// that cannot load on this host: the per-channel publish/subscribe options the app sets. A field
// left null keeps the engine's current value (RtcEngine.joinChannel / updateChannelMediaOptions).
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Boolean autoSubscribeAudio;
    public Boolean autoSubscribeVideo;
    public Boolean publishMicrophoneTrack;
    public Boolean publishCameraTrack;
}
