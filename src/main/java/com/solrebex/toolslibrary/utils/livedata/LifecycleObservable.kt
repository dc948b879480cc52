/*
 * Each subscription gets its own LifecycleObserver, which serves as both the subscriber's
 * Disposable and the lifecycle listener. It forwards the first matching event, completes and
 * unregisters itself; disposing it early also unregisters it.
 */
package com.solrebex.toolslibrary.utils.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * Emits the owner's lifecycle event once it reaches stopEvent (or ON_DESTROY), then completes.
 */
class LifecycleObservable(private val owner: LifecycleOwner, private val stopEvent: Lifecycle.Event) :
    Observable<Lifecycle.Event>() {

    override fun subscribeActual(observer: Observer<in Lifecycle.Event>) {
        val lifecycleObserver = LifecycleObserver(owner.lifecycle, stopEvent, observer)
        // onSubscribe must come before addObserver, because registering replays catch-up events
        // synchronously; a stopEvent already passed, e.g. ON_START on a resumed owner, fires at
        // once.
        observer.onSubscribe(lifecycleObserver)
        owner.lifecycle.addObserver(lifecycleObserver)
    }

    class LifecycleObserver(
        private val lifecycle: Lifecycle,
        private val stopEvent: Lifecycle.Event,
        private val observer: Observer<in Lifecycle.Event>
    ) : MainThreadDisposable(), LifecycleEventObserver {
        override fun onDispose() {
            lifecycle.removeObserver(this)
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // e.g. with stopEvent ON_STOP: ON_PAUSE is skipped and ON_STOP emits; ON_DESTROY ends
            // the stream regardless.
            if (isDisposed || (event != stopEvent && event != Lifecycle.Event.ON_DESTROY)) return
            observer.onNext(event)
            observer.onComplete()
            dispose()
        }
    }
}
