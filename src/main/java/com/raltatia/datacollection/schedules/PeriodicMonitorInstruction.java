/*
 * Adds a repeat interval in milliseconds to the routine name. It sits in a public mutable field
 * that the constructor stores without any check.
 */
package com.raltatia.datacollection.schedules;

/**
 * A routine that runs every interval milliseconds.
 */
public class PeriodicMonitorInstruction extends TimeBasedMonitorInstruction {
    public long interval;

    public PeriodicMonitorInstruction(String routineName, long interval) {
        super(routineName);
        this.interval = interval;
    }
}
