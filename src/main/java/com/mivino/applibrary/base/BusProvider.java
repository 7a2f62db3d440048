package com.mivino.applibrary.base;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The application's event bus: what is posted reaches every subscriber registered for its class
 * at that moment.
 */
public class BusProvider {
    private static BusProvider instance;
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static synchronized BusProvider getInstance() {
        if (instance == null) {
            instance = new BusProvider();
        }
        return instance;
    }

    public <T> Flowable<T> register(Class<T> eventClass) {
        return bus.toFlowable(BackpressureStrategy.BUFFER).ofType(eventClass);
    }

    public void post(Object event) {
        bus.onNext(event);
    }
}
