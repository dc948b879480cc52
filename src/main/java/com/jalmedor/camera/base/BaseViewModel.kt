/*
 * Base view model whose Api is injected by Koin when first read.
 */
package com.jalmedor.camera.base

import com.jalmedor.camera.net.Api
import com.solrebex.toolslibrary.net.BasicViewModel
import org.koin.core.component.inject

/**
 *@description 基类BaseViewModel
 */
open class BaseViewModel : BasicViewModel() {

    val api : Api by inject()

}
