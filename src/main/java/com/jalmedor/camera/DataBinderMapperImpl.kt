/*
 * Gives the data binding runtime, at app start, a factory for each of the app's data-binding
 * layouts, so that inflating or binding one of them yields its concrete Impl class. App.onCreate
 * calls register, and on Android that runs before any activity inflates a layout.
 */
package com.jalmedor.camera

import androidx.databinding.DataBindingUtil
import com.jalmedor.camera.databinding.*

/**
 * The layout → binding mapping of the app's data-binding layouts (what the data binding compiler
 * generates in a Gradle build), handed to the data binding runtime at start.
 */
object DataBinderMapperImpl {
    // Each call pairs one R.layout id with a lambda that passes its two arguments unchanged to
    // that layout's public Impl constructor. That constructor takes the binding component and the
    // root view and maps the root's ids into slots.
    fun register() {
        DataBindingUtil.register(R.layout.activity_device_album) { c, v -> ActivityDeviceAlbumBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.activity_device_search) { c, v -> ActivityDeviceSearchBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.activity_device_share_manage) { c, v -> ActivityDeviceShareManageBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.activity_feedback) { c, v -> ActivityFeedbackBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.activity_login) { c, v -> ActivityLoginBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.activity_main) { c, v -> ActivityMainBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.activity_splash) { c, v -> ActivitySplashBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.activity_user_center) { c, v -> ActivityUserCenterBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.common_web_activity) { c, v -> CommonWebActivityBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.item_album_image) { c, v -> ItemAlbumImageBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.item_bluetooth_device) { c, v -> ItemBluetoothDeviceBindingImpl(c, v) }
        DataBindingUtil.register(R.layout.item_device) { c, v -> ItemDeviceBindingImpl(c, v) }
        // Thirteen layouts are listed; a layout with no line here gets no factory from this
        // object.
        DataBindingUtil.register(R.layout.item_share_user) { c, v -> ItemShareUserBindingImpl(c, v) }
    }
}
