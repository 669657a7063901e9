/*
 * Turns clicks on one View into an Observable: each subscription installs a Listener as the view's
 * click listener and hands the same Listener to the observer as its Disposable. Clicks are
 * forwarded as onNext until dispose, which clears the listener on the main thread. Because
 * setOnClickListener replaces whatever listener was set before, only the most recent subscription
 * on a view receives clicks.
 */
package com.ralrarix.android.VientianeSpace.component.rxbinding;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/** Emits Notification.INSTANCE for each click of the view; disposing removes the click listener. */
final class ViewClickObservable extends Observable<Object> {
    private final View view;

    ViewClickObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        // Subscribing off the main thread fails at once; onSubscribe is still called first because
        // RxJava observers expect it before any other signal.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onSubscribe(Disposables.empty());
            observer.onError(new IllegalStateException("Expected to be called on the main thread"));
            return;
        }
        Listener listener = new Listener(view, observer);
        observer.onSubscribe(listener);
        view.setOnClickListener(listener);
    }

    static final class Listener implements View.OnClickListener, Disposable {
        private final View view;
        private final Observer<? super Object> observer;
        private final AtomicBoolean disposed = new AtomicBoolean();

        Listener(View view, Observer<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onClick(View v) {
            if (!isDisposed()) {
                observer.onNext(Notification.INSTANCE);
            }
        }

        @Override
        public void dispose() {
            // compareAndSet lets only the first dispose call clear the listener; later calls do
            // nothing.
            if (disposed.compareAndSet(false, true)) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    view.setOnClickListener(null);
                } else {
                    // View methods belong to the main thread, so a dispose from any other thread
                    // posts the removal to the view instead.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setOnClickListener(null);
                        }
                    });
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }
    }
}
