/*
 * An activation code, its expiry time and its device code.
 */
package com.jalmedor.camera.bean

data class ActivationCodeResponse(
    val activationCode: String,
    val expireTime: Long,
    val deviceUniCode: String
)
