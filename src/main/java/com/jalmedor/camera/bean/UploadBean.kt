/*
 * Mutable id and URL holder; its defaults allow a no-argument constructor.
 */
package com.jalmedor.camera.bean

data class UploadBean(
    var id:String="",
    var url:String=""
)
