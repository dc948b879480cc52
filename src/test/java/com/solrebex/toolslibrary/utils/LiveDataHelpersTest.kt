/*
 * Drives LiveData-to-Rx adapters and lifecycle-bound Rx streams through a hand-made LifecycleOwner
 * whose registry the test moves by firing events. The first test checks that streams start from
 * the current value, skip nulls and detach their LiveData observer when disposed or cancelled. The
 * second checks which event ends each kind of bound stream and whether it ends by completing or by
 * an error.
 */
package com.solrebex.toolslibrary.utils

import androidx.lifecycle.*
import androidx.lifecycle.Lifecycle.Event.*
import com.solrebex.toolslibrary.utils.livedata.LifecycleConvert
import com.solrebex.toolslibrary.utils.livedata.toFlowable
import com.solrebex.toolslibrary.utils.livedata.toObservable
import io.reactivex.Completable
import io.reactivex.subjects.*
import java.util.concurrent.CancellationException
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class LiveDataHelpersTest {

    // Exposes its LifecycleRegistry so the test can set states and fire events directly.
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    // Setting RESUMED walks the registry up through CREATED and STARTED, so bound streams start
    // from a running owner.
    private fun resumed() = Owner().apply { registry.currentState = Lifecycle.State.RESUMED }

    @Test fun liveDataBecomesAnRxStreamUntilDisposed() {
        val data = MutableLiveData<String?>("a")
        val seen = data.toObservable().test()
        data.value = null
        data.value = "b"
        // After dispose the observable misses "c", but "c" stays the current value the flowable
        // below starts from.
        seen.dispose()
        data.value = "c"
        seen.assertValues("a", "b")
        assertFalse(data.hasObservers())
        val owner = resumed()
        val flow = data.toFlowable(owner).test()
        data.value = "d"
        flow.cancel()
        flow.assertValues("c", "d")
        assertFalse(data.hasObservers())
    }

    @Test fun boundStreamsEndAtTheStopEvent() {
        val owner = resumed()
        val subject = PublishSubject.create<Int>()
        val observed = LifecycleConvert.bindLifecycle(subject, owner).test()
        val single = LifecycleConvert.bindLifecycle(SingleSubject.create<Int>(), owner).test()
        val singleWithError = LifecycleConvert.bindLifecycleWithError(SingleSubject.create<Int>(), owner).test()
        // Bound explicitly to ON_PAUSE; streams bound without an event stay open at pause and end
        // only at ON_STOP.
        val onPause = LifecycleConvert.bindLifecycle(CompletableSubject.create() as Completable, owner, ON_PAUSE).test()
        subject.onNext(1)
        owner.registry.handleLifecycleEvent(ON_PAUSE)
        onPause.assertComplete().assertNoErrors()
        observed.assertNotComplete()
        owner.registry.handleLifecycleEvent(ON_STOP)
        subject.onNext(2)
        observed.assertValues(1).assertComplete()
        single.assertNoValues().assertComplete()
        // The WithError variant ends with a CancellationException where the plain binding of a
        // Single completes without a value.
        singleWithError.assertError(CancellationException::class.java)
        // Ending the bound stream also drops its subscription to the upstream subject.
        assertFalse(subject.hasObservers())
    }
}
