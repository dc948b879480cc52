/*
 * Response type that every Api call returns; it subclasses BasicResult without adding members.
 */
package com.jalmedor.camera.net

import com.solrebex.toolslibrary.net.bean.BasicResult

open class ResultBean<T> : BasicResult<T>()
