package com.mivino.applibrary.base;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

/**
 * A bus that keeps what is posted (new units, the gateway ready) for screens that subscribe later.
 */
public class ReplayBusProvider {
    private static ReplayBusProvider instance;
    private final Subject<Object> bus = ReplaySubject.create().toSerialized();

    public static synchronized ReplayBusProvider getInstance() {
        if (instance == null) {
            instance = new ReplayBusProvider();
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }
}
