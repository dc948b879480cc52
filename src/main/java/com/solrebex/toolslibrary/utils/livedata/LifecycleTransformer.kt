/*
 * Lets one lifecycle signal cut short any of RxJava's five stream types via compose. Each apply
 * subscribes to the lifecycle source only when the resulting stream is subscribed, so one
 * transformer can be reused across streams.
 */
package com.solrebex.toolslibrary.utils.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.BackpressureStrategy
import java.util.concurrent.CancellationException
import org.reactivestreams.Publisher

/**
 * Ends a stream when the lifecycle observable emits: Observable, Flowable and Maybe complete,
 * Single and Completable fail with CancellationException.
 */
class LifecycleTransformer<T>(private val lifecycle: Observable<Lifecycle.Event>) :
    ObservableTransformer<T, T>, FlowableTransformer<T, T>, SingleTransformer<T, T>,
    MaybeTransformer<T, T>, CompletableTransformer {

    /**
     * takeUntil disposes upstream and completes downstream on the first lifecycle item.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.takeUntil(lifecycle)

    /**
     * Only the first event matters, so LATEST buffering is enough.
     */
    override fun apply(upstream: Flowable<T>): Publisher<T> =
        upstream.takeUntil(lifecycle.toFlowable(BackpressureStrategy.LATEST))

    /**
     * If the lifecycle completes without an item, the Single fails with NoSuchElementException
     * instead.
     */
    override fun apply(upstream: Single<T>): SingleSource<T> = upstream.takeUntil(lifecycle.firstOrError())

    override fun apply(upstream: Maybe<T>): MaybeSource<T> = upstream.takeUntil(lifecycle.firstElement())

    /**
     * ambArray keeps whichever source terminates first and disposes the other; a lifecycle that
     * completes empty completes this Completable normally.
     */
    override fun apply(upstream: Completable): CompletableSource =
        Completable.ambArray(upstream, lifecycle.firstElement().flatMapCompletable {
            Completable.error(CancellationException())
        })
}

fun Completable.bindLifecycleWithError(owner: LifecycleOwner, stopEvent: Lifecycle.Event = Lifecycle.Event.ON_STOP): Completable =
    LifecycleConvert.bindLifecycleWithError(this, owner, stopEvent)
