/*
 * post pushes any object into one shared processor. Subscribers select events by class, or by the
 * code of an RxBusBaseMessage, and every stream passes through onMain before delivery. getDefault
 * creates the single instance lazily with double-checked locking on the volatile field.
 */
package com.milanix.android.asukaandroid.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

/** App-wide event bus; subscribers get the events on the main thread. */
public class RxBus {
    private static volatile RxBus instance;
    /**
     * A publish processor delivers only events posted after subscribing; toSerialized serializes
     * onNext calls coming from several threads.
     */
    private final FlowableProcessor<Object> bus = PublishProcessor.create().toSerialized();
    private final Scheduler mainThread;

    private RxBus() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs each task by posting it to a main-looper Handler.
        mainThread = Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    public static RxBus getDefault() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Disposable toDefaultFlowable(Class<T> type, Consumer<T> consumer) {
        // The caller owns the returned Disposable, for example by handing it to
        // MilanixActivity.addSubscribe.
        return onMain(bus.ofType(type)).subscribe(consumer);
    }

    /** Events posted with this code: the message itself when type is RxBusBaseMessage, else its payload. */
    public <T> Flowable<T> toDefaultFlowable(final Class<T> type, final int code) {
        // Example: after post(new RxBusBaseMessage(5, "x")), toDefaultFlowable(String.class, 5)
        // emits "x" and toDefaultFlowable(RxBusBaseMessage.class, 5) emits the message itself;
        // nothing flows until the result is subscribed.
        return onMain(bus.ofType(RxBusBaseMessage.class)
                .filter(m -> m.getCode() == code)
                .map(m -> type.isInstance(m) ? m : m.getObject())
                .ofType(type));
    }

    private <T> Flowable<T> onMain(Flowable<T> flowable) {
        // Buffers without bound so a slow main thread does not cause a
        // MissingBackpressureException.
        return flowable.onBackpressureBuffer().observeOn(mainThread);
    }
}
