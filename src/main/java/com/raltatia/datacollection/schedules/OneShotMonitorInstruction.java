/*
 * Adds no state to TimeBasedMonitorInstruction. Only the subclass type sets a one-shot routine
 * apart from a periodic one.
 */
package com.raltatia.datacollection.schedules;

/**
 * A routine that runs once, at the alarm's time.
 */
public class OneShotMonitorInstruction extends TimeBasedMonitorInstruction {
    public OneShotMonitorInstruction(String routineName) {
        super(routineName);
    }
}
