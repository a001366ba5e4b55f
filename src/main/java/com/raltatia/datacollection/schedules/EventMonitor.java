/*
 * Declares the start and stop pair. ScheduleManager.startMonitors calls start on each monitor.
 */
package com.raltatia.datacollection.schedules;

/**
 * A source of events: start begins watching for them, stop ends it.
 */
public interface EventMonitor {
    void start();

    void stop();
}
