/*
 * Bus event that ServiceEnvironment counts toward calling its started callback.
 */
package com.nornera.android.location;

class ChildStartedEvent
        implements Event
{
}
