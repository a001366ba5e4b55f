package com.raltatia.datacollection.schedules;

/**
 * A monitor whose events come from alarms set for a routine, not from start.
 */
public interface TimeBasedEventMonitor extends EventMonitor {
}
