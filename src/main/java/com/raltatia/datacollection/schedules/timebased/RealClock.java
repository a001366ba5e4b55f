/*
 * Default Clock that returns System.currentTimeMillis, wall-clock milliseconds since the epoch.
 */
package com.raltatia.datacollection.schedules.timebased;

class RealClock implements Clock {
    @Override
    public final long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
