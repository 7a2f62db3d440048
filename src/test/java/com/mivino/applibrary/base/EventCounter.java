package com.mivino.applibrary.base;

import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the events of one class posted on the model's bus from the moment it is made.
 */
final class EventCounter {
    private final AtomicInteger count = new AtomicInteger();

    EventCounter(Model model, Class<?> eventClass) {
        model.getBus().register(eventClass).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) {
                count.incrementAndGet();
            }
        });
    }

    int get() {
        return count.get();
    }
}
