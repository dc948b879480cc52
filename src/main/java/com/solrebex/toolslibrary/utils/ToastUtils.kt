/*
 * Wraps Toaster.show, and returnToast hands back its receiver so it can be chained inside an
 * expression.
 */
package com.solrebex.toolslibrary.utils

import com.hjq.toast.Toaster

fun showToast(content:String?){
    Toaster.show(content)
}
fun showToast(content:Int){
    Toaster.show(content)
}

fun String.toast(){
    showToast(this)
}

fun Any.returnToast(content:String?): Any {
    Toaster.show(content)
    return this

}
