/*
 * Each observer is wrapped so it fires only while the pending flag is set; the first wrapper to
 * clear the flag wins, so with several observers only one of them gets each value.
 */
package com.solrebex.toolslibrary.net

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 只分发一次的 LiveData：每次 setValue 的值只交给一个观察者一次，
 * 观察者重新订阅（如界面重建）时不会再收到旧值
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        // The flag is set before super.setValue, which dispatches to active observers at once.
        pending.set(true)
        super.setValue(value)
    }
}
