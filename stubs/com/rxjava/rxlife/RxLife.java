/* Stand-in for the RxLife library, which no registry serves: ties an Observable's subscription to
   a LifecycleOwner. Written from the app's calls. */
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    /** Used as observable.to(RxLife.to(owner)); the subscription is disposed at ON_DESTROY. */
    public static <T> ObservableConverter<T, ObservableLife<T>> to(final LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
