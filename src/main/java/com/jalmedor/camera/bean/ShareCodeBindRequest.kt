/*
 * Immutable request that carries only the share code to bind.
 */
package com.jalmedor.camera.bean

data class ShareCodeBindRequest(
    val shareCode: String
)
