// Stand-in for the Agora RTC SDK (io.agora.rtc2.RtcEngine), which is served only as Android native
// libraries that cannot load on this host. A plain engine with the calls the app and
// AgoraRTCManager make: it keeps the channel, role, mute and media-option state, reports joins,
// leaves, remote users and first frames through the IRtcEngineEventHandler on the main looper,
// marks the views of video canvases as rendering, and writes snapshots as small JPEG files.
// There is no media: the remote side of a channel (the camera device) is played by the static
// simulate* calls below, which the device stand-in makes (the server stand-in's devices join their
// channel while watched or in a call, see com.jalmedor.server.Signaling).
package io.agora.rtc2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RtcEngine {

    private static final int ERR_OK = 0;
    private static final int ERR_FAILED = -1;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    private static final int USER_OFFLINE_QUIT = 0;

    /** Colours a canvas view gets while video is drawn into it. */
    private static final int LOCAL_VIDEO_COLOR = Color.rgb(0x37, 0x47, 0x4F);
    private static final int REMOTE_VIDEO_COLOR = Color.rgb(0x26, 0x32, 0x38);
    /** Width of snapshot files; the height follows the frame's aspect ratio. */
    private static final int SNAPSHOT_WIDTH = 160;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Object LOCK = new Object();
    private static final Random RANDOM = new Random();

    /** A remote user of a channel, as the simulate* calls describe it. */
    private static final class RemoteUser {
        final int uid;
        int width;
        int height;
        boolean sendingVideo;

        RemoteUser(int uid) {
            this.uid = uid;
        }
    }

    /** Remote users by channel id, kept whether or not an engine has joined that channel. */
    private static final Map<String, LinkedHashMap<Integer, RemoteUser>> CHANNELS = new HashMap<>();
    /** Engines created and not destroyed. */
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    /** The engine made last; RtcEngine.destroy() destroys it. */
    private static RtcEngine sCurrent;

    private final IRtcEngineEventHandler handler;
    private boolean destroyed;

    private int channelProfile;
    private int clientRole;
    private boolean videoEnabled;
    private boolean audioEnabled;
    private boolean localVideoEnabled = true;
    private boolean localAudioEnabled = true;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean allRemoteAudioMuted;
    private final Set<Integer> remoteAudioMuted = new HashSet<>();
    private boolean speakerphone;
    private boolean frontCamera = true;
    private boolean previewing;
    private String token;
    private final Map<String, Object> parameters = new HashMap<>();
    private VideoEncoderConfiguration encoderConfiguration = new VideoEncoderConfiguration();

    private final ChannelMediaOptions mediaOptions = new ChannelMediaOptions();
    private String channelId;
    private int localUid;
    private long joinedAt;
    private View localView;
    private final Map<Integer, View> remoteViews = new HashMap<>();
    /** Remote uids whose first frame was reported in this channel session. */
    private final Set<Integer> firstFrameReported = new HashSet<>();

    private RtcEngine(RtcEngineConfig config) {
        handler = config.mEventHandler;
        channelProfile = config.mChannelProfile;
        mediaOptions.autoSubscribeAudio = true;
        mediaOptions.autoSubscribeVideo = true;
        mediaOptions.publishMicrophoneTrack = true;
        mediaOptions.publishCameraTrack = true;
    }

    public static RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mContext == null || TextUtils.isEmpty(config.mAppId)
                || config.mEventHandler == null) {
            throw new IllegalArgumentException("RtcEngineConfig needs mContext, mAppId and mEventHandler");
        }
        RtcEngine engine = new RtcEngine(config);
        synchronized (LOCK) {
            ENGINES.add(engine);
            sCurrent = engine;
        }
        return engine;
    }

    /** Destroys the engine made last: it leaves its channel silently and refuses further calls. */
    public static void destroy() {
        synchronized (LOCK) {
            if (sCurrent == null) {
                return;
            }
            sCurrent.destroyed = true;
            sCurrent.channelId = null;
            ENGINES.remove(sCurrent);
            sCurrent = null;
        }
    }

    public static String getErrorDescription(int error) {
        switch (Math.abs(error)) {
            case 0:
                return "no error";
            case 1:
                return "general error";
            case 2:
                return "invalid argument";
            case 7:
                return "engine not initialized";
            case 17:
                return "join channel rejected";
            case 101:
                return "invalid App ID";
            case 102:
                return "invalid channel name";
            case 109:
                return "token expired";
            case 110:
                return "invalid token";
            default:
                return "unknown error " + error;
        }
    }

    // ---- engine settings: recorded ----

    public int setChannelProfile(int profile) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            channelProfile = profile;
            return ERR_OK;
        }
    }

    /** Takes a JSON object of engine parameters; anything else is refused with -2. */
    public int setParameters(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                parameters.put(key, object.opt(key));
            }
            return ERR_OK;
        }
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            encoderConfiguration = configuration;
            return ERR_OK;
        }
    }

    public int enableVideo() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            videoEnabled = true;
            deliverPendingFirstFrames();
            return ERR_OK;
        }
    }

    public int enableAudio() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            audioEnabled = true;
            return ERR_OK;
        }
    }

    public int setClientRole(int role) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            clientRole = role;
            return ERR_OK;
        }
    }

    public int enableLocalVideo(boolean enabled) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localVideoEnabled = enabled;
            return ERR_OK;
        }
    }

    public int enableLocalAudio(boolean enabled) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localAudioEnabled = enabled;
            return ERR_OK;
        }
    }

    public int muteLocalVideoStream(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localVideoMuted = muted;
            return ERR_OK;
        }
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localAudioMuted = muted;
            return ERR_OK;
        }
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            allRemoteAudioMuted = muted;
            return ERR_OK;
        }
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (muted) {
                remoteAudioMuted.add(uid);
            } else {
                remoteAudioMuted.remove(uid);
            }
            return ERR_OK;
        }
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speakerphone) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            this.speakerphone = speakerphone;
            return ERR_OK;
        }
    }

    public int switchCamera() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            frontCamera = !frontCamera;
            return ERR_OK;
        }
    }

    public int renewToken(String token) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            this.token = token;
            return ERR_OK;
        }
    }

    // ---- local preview and canvases ----

    public int startPreview() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            previewing = true;
            paint(localView, LOCAL_VIDEO_COLOR);
            return ERR_OK;
        }
    }

    public int stopPreview() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            previewing = false;
            paint(localView, Color.TRANSPARENT);
            return ERR_OK;
        }
    }

    /** Binds the local camera to the canvas view, which shows video while previewing. */
    public int setupLocalVideo(VideoCanvas canvas) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localView = canvas.view;
            if (previewing) {
                paint(localView, LOCAL_VIDEO_COLOR);
            }
            return ERR_OK;
        }
    }

    /**
     * Binds a remote user's video to the canvas view (a null view unbinds it). The view shows
     * video once that user's first frame has arrived.
     */
    public int setupRemoteVideo(VideoCanvas canvas) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (canvas.view == null) {
                remoteViews.remove(canvas.uid);
            } else {
                remoteViews.put(canvas.uid, canvas.view);
                if (firstFrameReported.contains(canvas.uid)) {
                    paint(canvas.view, REMOTE_VIDEO_COLOR);
                }
            }
            return ERR_OK;
        }
    }

    // ---- channel ----

    /**
     * Joins the channel: reports onJoinChannelSuccess and CONNECTED, then every remote user
     * already there (onUserJoined, and onFirstRemoteVideoFrame for those sending video).
     * uid 0 asks the engine for a uid. Returns -17 while already in a channel.
     */
    public int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (TextUtils.isEmpty(channelId)) return ERR_INVALID_ARGUMENT;
            if (this.channelId != null) return ERR_JOIN_CHANNEL_REJECTED;
            this.token = token;
            this.channelId = channelId;
            localUid = uid != 0 ? uid : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            joinedAt = SystemClock.elapsedRealtime();
            firstFrameReported.clear();
            merge(options);
            final int joinedUid = localUid;
            post(() -> {
                handler.onJoinChannelSuccess(channelId, joinedUid, 0);
                handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTED,
                        CONNECTION_CHANGED_JOIN_SUCCESS);
            });
            for (RemoteUser user : room(channelId).values()) {
                final int remoteUid = user.uid;
                post(() -> handler.onUserJoined(remoteUid, elapsed()));
            }
            deliverPendingFirstFrames();
            return ERR_OK;
        }
    }

    public int updateChannelMediaOptions(ChannelMediaOptions options) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channelId == null) return ERR_FAILED;
            merge(options);
            deliverPendingFirstFrames();
            return ERR_OK;
        }
    }

    /** Leaves the channel and reports onLeaveChannel and DISCONNECTED; no-op outside a channel. */
    public int leaveChannel() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channelId == null) return ERR_OK;
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.users = room(channelId).size() + 1;
            channelId = null;
            firstFrameReported.clear();
            for (View view : remoteViews.values()) {
                paint(view, Color.TRANSPARENT);
            }
            post(() -> {
                handler.onLeaveChannel(stats);
                handler.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED,
                        CONNECTION_CHANGED_LEAVE_CHANNEL);
            });
            return ERR_OK;
        }
    }

    /**
     * Writes a snapshot of a user's video (a remote user whose video has arrived, or the local
     * uid / 0 for the local camera) to filePath as a small JPEG, then reports onSnapshotTaken.
     * Returns 0 when the file was written.
     */
    public int takeSnapshot(int uid, String filePath) {
        int width;
        int height;
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channelId == null || TextUtils.isEmpty(filePath)) return ERR_INVALID_ARGUMENT;
            if (uid == 0 || uid == localUid) {
                width = encoderConfiguration.dimensions.width;
                height = encoderConfiguration.dimensions.height;
            } else {
                RemoteUser user = room(channelId).get(uid);
                if (user == null || !firstFrameReported.contains(uid)) return ERR_INVALID_ARGUMENT;
                width = user.width;
                height = user.height;
            }
        }
        int snapshotHeight = Math.max(1, SNAPSHOT_WIDTH * height / Math.max(1, width));
        Bitmap bitmap = Bitmap.createBitmap(SNAPSHOT_WIDTH, snapshotHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(uid == 0 || uid == localUid ? LOCAL_VIDEO_COLOR : REMOTE_VIDEO_COLOR);
        int errCode = ERR_OK;
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            errCode = ERR_FAILED;
        } finally {
            bitmap.recycle();
        }
        final int result = errCode;
        post(() -> handler.onSnapshotTaken(uid, filePath, width, height, result));
        return result;
    }

    // ---- the remote side of a channel ----

    /** A remote user (the device) joins the channel; engines in it report onUserJoined. */
    public static void simulateRemoteUserJoined(String channelId, int uid) {
        synchronized (LOCK) {
            if (room(channelId).containsKey(uid)) {
                return;
            }
            room(channelId).put(uid, new RemoteUser(uid));
            for (RtcEngine engine : enginesIn(channelId)) {
                engine.post(() -> engine.handler.onUserJoined(uid, engine.elapsed()));
            }
        }
    }

    /**
     * A remote user starts sending width x height video (joining first if it has not); engines
     * in the channel with video subscribed report onFirstRemoteVideoFrame once.
     */
    public static void simulateFirstRemoteVideoFrame(String channelId, int uid, int width, int height) {
        synchronized (LOCK) {
            simulateRemoteUserJoined(channelId, uid);
            RemoteUser user = room(channelId).get(uid);
            user.width = width;
            user.height = height;
            user.sendingVideo = true;
            for (RtcEngine engine : enginesIn(channelId)) {
                engine.deliverPendingFirstFrames();
            }
        }
    }

    /** A remote user leaves the channel; engines in it report onUserOffline. */
    public static void simulateRemoteUserOffline(String channelId, int uid) {
        synchronized (LOCK) {
            if (room(channelId).remove(uid) == null) {
                return;
            }
            for (RtcEngine engine : enginesIn(channelId)) {
                engine.firstFrameReported.remove(uid);
                paint(engine.remoteViews.get(uid), Color.TRANSPARENT);
                engine.post(() -> engine.handler.onUserOffline(uid, USER_OFFLINE_QUIT));
            }
        }
    }

    // ---- internals (callers hold LOCK) ----

    private static LinkedHashMap<Integer, RemoteUser> room(String channelId) {
        LinkedHashMap<Integer, RemoteUser> room = CHANNELS.get(channelId);
        if (room == null) {
            room = new LinkedHashMap<>();
            CHANNELS.put(channelId, room);
        }
        return room;
    }

    private static List<RtcEngine> enginesIn(String channelId) {
        List<RtcEngine> engines = new ArrayList<>();
        for (RtcEngine engine : ENGINES) {
            if (channelId.equals(engine.channelId)) {
                engines.add(engine);
            }
        }
        return engines;
    }

    /** Reports the first frame of every remote user sending video, once per channel session. */
    private void deliverPendingFirstFrames() {
        if (channelId == null || !videoEnabled || Boolean.FALSE.equals(mediaOptions.autoSubscribeVideo)) {
            return;
        }
        for (RemoteUser user : room(channelId).values()) {
            if (user.sendingVideo && firstFrameReported.add(user.uid)) {
                paint(remoteViews.get(user.uid), REMOTE_VIDEO_COLOR);
                final int uid = user.uid;
                final int width = user.width;
                final int height = user.height;
                post(() -> handler.onFirstRemoteVideoFrame(uid, width, height, elapsed()));
            }
        }
    }

    private void merge(ChannelMediaOptions options) {
        if (options == null) {
            return;
        }
        if (options.autoSubscribeAudio != null) mediaOptions.autoSubscribeAudio = options.autoSubscribeAudio;
        if (options.autoSubscribeVideo != null) mediaOptions.autoSubscribeVideo = options.autoSubscribeVideo;
        if (options.publishMicrophoneTrack != null) mediaOptions.publishMicrophoneTrack = options.publishMicrophoneTrack;
        if (options.publishCameraTrack != null) mediaOptions.publishCameraTrack = options.publishCameraTrack;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    /** Marks a canvas view as showing video (a solid colour) or not (transparent), on the main looper. */
    private static void paint(View view, int color) {
        if (view != null) {
            MAIN.post(() -> view.setBackgroundColor(color));
        }
    }

    private void post(Runnable callback) {
        MAIN.post(callback);
    }
}
