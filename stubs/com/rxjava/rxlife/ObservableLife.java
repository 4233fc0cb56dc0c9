/* Stand-in for the RxLife library, which no registry serves: an Observable whose subscription is
   disposed when its LifecycleOwner reaches ON_DESTROY. Written from the app's calls. */
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** Subscribe on the main thread; nothing is subscribed once the owner is destroyed. */
    public void subscribe(Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        upstream.subscribe(new LifeObserver<T>(observer, owner.getLifecycle()));
    }

    /** An exception thrown by onNext goes to onError; one thrown by onError goes to RxJavaPlugins. */
    public void subscribe(final Consumer<? super T> next, final Consumer<? super Throwable> error) {
        subscribe(new Observer<T>() {
            private Disposable subscription;

            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onNext(T t) {
                try {
                    next.accept(t);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    subscription.dispose();
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    error.accept(e);
                } catch (Throwable inner) {
                    Exceptions.throwIfFatal(inner);
                    RxJavaPlugins.onError(inner);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /** Passes events on until disposed, either by the downstream or by the owner's ON_DESTROY. */
    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {
        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private Disposable upstream;
        private volatile boolean disposed;

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
            lifecycle.addObserver(this);
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(T t) {
            if (!disposed) {
                downstream.onNext(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!disposed) {
                stopWatching();
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (!disposed) {
                stopWatching();
                downstream.onComplete();
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dispose();
            }
        }

        @Override
        public void dispose() {
            if (!disposed) {
                disposed = true;
                upstream.dispose();
                stopWatching();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        /** The lifecycle accepts observer changes only on the main thread. */
        private void stopWatching() {
            AndroidSchedulers.mainThread().scheduleDirect(() -> lifecycle.removeObserver(this));
        }
    }
}
