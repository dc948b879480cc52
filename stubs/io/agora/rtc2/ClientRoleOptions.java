// Stand-in for the Agora RTC SDK (io.agora.rtc2), which is served only as Android native libraries
// that cannot load on this host: the options type of IRtcEngineEventHandler.onClientRoleChanged,
// which the app overrides. The stand-in engine sets no role options, so the type has no fields.
package io.agora.rtc2;

public class ClientRoleOptions {
}
