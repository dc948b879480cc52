package com.solrebex.toolslibrary.net

import androidx.lifecycle.ViewModel
import org.koin.core.component.KoinComponent

/**
 * ViewModel 基类，作为 KoinComponent 可在子类中用 inject() 取得依赖
 */
open class BasicViewModel : ViewModel(), KoinComponent
