/*
 * Supplies the current time in milliseconds; receivers keep one as a replaceable field.
 */
package com.raltatia.datacollection.schedules.timebased;

public interface Clock {
    long getCurrentTime();
}
