/*
 * Binds RxJava streams of every kind to an Android lifecycle: each public method composes the
 * source with a LifecycleTransformer wrapping a LifecycleObservable of the owner and stop event,
 * which defaults to ON_STOP. A Single becomes a Maybe unless the WithError variant is used, and
 * the plain Completable variant turns CancellationException into completion.
 */
package com.solrebex.toolslibrary.utils.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleTransformer
import java.util.concurrent.CancellationException

object LifecycleConvert {

    @JvmStatic
    fun <T> bindLifecycle(observable: Observable<T>, owner: LifecycleOwner, stopEvent: Lifecycle.Event = Lifecycle.Event.ON_STOP): Observable<T> {
        return observable.compose(bind(owner, stopEvent))
    }

    @JvmStatic
    fun <T> bindLifecycle(single: Single<T>, owner: LifecycleOwner, stopEvent: Lifecycle.Event = Lifecycle.Event.ON_STOP): Maybe<T> {
        // Converting to Maybe first gives the result a path to complete without a value, which a
        // Single lacks.
        return single.toMaybe().compose(bind(owner, stopEvent))
    }

    @JvmStatic
    fun <T> bindLifecycleWithError(single: Single<T>, owner: LifecycleOwner, stopEvent: Lifecycle.Event = Lifecycle.Event.ON_STOP): Single<T> {
        return single.compose(bind(owner, stopEvent))
    }

    @JvmStatic
    fun <T> bindLifecycle(maybe: Maybe<T>, owner: LifecycleOwner, stopEvent: Lifecycle.Event = Lifecycle.Event.ON_STOP): Maybe<T> {
        return maybe.compose(bind(owner, stopEvent))
    }

    @JvmStatic
    fun <T> bindLifecycle(flowable: Flowable<T>, owner: LifecycleOwner, stopEvent: Lifecycle.Event = Lifecycle.Event.ON_STOP): Flowable<T> {
        return flowable.compose(bind(owner, stopEvent))
    }

    @JvmStatic
    fun bindLifecycle(completable: Completable, owner: LifecycleOwner, stopEvent: Lifecycle.Event = Lifecycle.Event.ON_STOP): Completable {
        // Only CancellationException errors become normal completion; any other error still
        // reaches the subscriber.
        return completable.bindLifecycleWithError(owner, stopEvent).onErrorComplete { it is CancellationException }
    }

    @JvmStatic
    fun bindLifecycleWithError(completable: Completable, owner: LifecycleOwner, stopEvent: Lifecycle.Event = Lifecycle.Event.ON_STOP): Completable {
        // Completable carries no items, so the transformer's type argument is just Any.
        return completable.compose(bind<Any>(owner, stopEvent))
    }

    private fun <T> bind(owner: LifecycleOwner, stopEvent: Lifecycle.Event): LifecycleTransformer<T> {
        return LifecycleTransformer(LifecycleObservable(owner, stopEvent))
    }

}
