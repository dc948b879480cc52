/*
 * Extension functions turning a LiveData into an Observable or a backpressured Flowable, observing
 * with the owner's lifecycle or forever when owner is null.
 */
package com.solrebex.toolslibrary.utils.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

fun <T> LiveData<T>.toObservable(owner: LifecycleOwner? = null): Observable<T> {
    return LiveDataObservable(owner, this)
}

/**
 * The LATEST default keeps only the newest undelivered value when the subscriber falls behind.
 */
fun <T> LiveData<T>.toFlowable(owner: LifecycleOwner? = null,
                               strategy: BackpressureStrategy = BackpressureStrategy.LATEST): Flowable<T> {
    return Flowable.create({ emitter ->
        val observer = Observer<T> {
            if (it != null) {
                emitter.onNext(it)
            }
        }

        if (owner == null) {
            this.observeForever(observer)
        } else {
            this.observe(owner, observer)
        }

        emitter.setCancellable {
            // Wrapping removeObserver in a MainThreadDisposable and disposing it at once runs the
            // removal on the main thread, even when cancellation happens elsewhere.
            object : MainThreadDisposable() {
                override fun onDispose() {
                    removeObserver(observer)
                }
            }.dispose()
        }
    }, strategy)
}
