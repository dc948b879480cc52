/*
 * Holds string codes for message types, such as registration and password reset.
 */
package com.jalmedor.camera.utils

class MsgType {
    companion object {
        val REGISTER = "reg"
        val bind = "bindphone"
        val RESETPWD = "respwd"
        val CHANGE_MOBILE = "changemobile"
    }
}
