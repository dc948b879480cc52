package com.jalmedor.camera

import com.jalmedor.camera.net.ResultBean
import kotlinx.coroutines.CoroutineScope

class SyncToDeviceCall(val activity: DeviceAlbumActivity) {

    /**
     * Being an operator, instances can be called like functions. coroutineScope goes unused.
     */
    suspend operator fun invoke(coroutineScope: CoroutineScope): ResultBean<String> {
        return activity.api.syncAlbumToDevice(activity.deviceId)
    }
}
