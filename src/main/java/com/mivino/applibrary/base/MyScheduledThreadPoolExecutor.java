/*
 * Adds nothing to ScheduledThreadPoolExecutor beyond a constructor that takes the core thread
 * count.
 */
package com.mivino.applibrary.base;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The pollers' executor.
 */
public class MyScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    public MyScheduledThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
    }
}
