/*
 * Adapts a LiveData into an Observable: each subscription adds its own LiveData observer, tied to
 * the owner's lifecycle or kept forever without one, and disposal removes it.
 */
package com.solrebex.toolslibrary.utils.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

internal class LiveDataObservable<T>(private val owner: LifecycleOwner? = null, private val data: LiveData<T>) : Observable<T>() {

    override fun subscribeActual(observer: Observer<in T>) {
        val liveDataObserver = LiveDataObserver(data, observer)
        // onSubscribe comes first so the subscriber holds the disposable before LiveData can push
        // its current value.
        observer.onSubscribe(liveDataObserver)

        if (owner == null) {
            data.observeForever(liveDataObserver)
        } else {
            data.observe(owner, liveDataObserver)
        }
    }

    class LiveDataObserver<T>(private val data: LiveData<T>, private val observer: Observer<in T>) : MainThreadDisposable(), androidx.lifecycle.Observer<T> {
        override fun onDispose() {
            data.removeObserver(this)
        }

        override fun onChanged(value: T) {
            // RxJava rejects null items, so nulls are dropped; the stream never completes.
            if (value != null) {
                observer.onNext(value)
            }
        }
    }
}
