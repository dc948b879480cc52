/*
 * Mutable user name, token and user id, all defaulted for no-argument construction.
 */
package com.jalmedor.camera.bean

data class UserInfoBean(
    var userName:String="",
    var token:String="",
    var userId:String=""
)
