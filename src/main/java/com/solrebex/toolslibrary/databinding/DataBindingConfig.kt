/*
 * Collects a layout id, a binding assigned later, and variable-id values for data binding.
 */
package com.solrebex.toolslibrary.databinding

import android.util.SparseArray
import androidx.databinding.ViewDataBinding

class DataBindingConfig<DB : ViewDataBinding>(var layoutid: Int) {
    lateinit var mBinding: DB
    val bindingParams: SparseArray<Any> = SparseArray()

    fun addBindingParam(variableId: Int, any: Any): DataBindingConfig<DB> {
        // First value per id wins; repeats are ignored.
        if (bindingParams.get(variableId) == null) {
            bindingParams.put(variableId, any)
        }
        return this
    }
}
