/*
 * Carries only the routine name, in a public mutable field. Its subclasses add the one-shot or
 * periodic kind.
 */
package com.raltatia.datacollection.schedules;

/**
 * Names the routine that an alarm runs.
 */
public class TimeBasedMonitorInstruction {
    public String routineName;

    public TimeBasedMonitorInstruction(String routineName) {
        this.routineName = routineName;
    }
}
