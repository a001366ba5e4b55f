/*
 * Bus event that ServiceEnvironment counts down toward stopping itself and the bus.
 */
package com.nornera.android.location;

class ChildStoppedEvent
        implements Event
{
}
