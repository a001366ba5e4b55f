/*
 * Timer task that hands its stored intent to a PeriodicReceiver's onReceive with the SDK context,
 * running the broadcast path directly on the Timer thread.
 */
package com.raltatia.datacollection.schedules.timebased;

import android.content.Intent;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

import java.util.TimerTask;

public class PeriodicReceiveTask extends TimerTask {
    final PeriodicReceiver receiver;
    final Intent intent;

    public PeriodicReceiveTask(PeriodicReceiver receiver, Intent intent) {
        super();
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        receiver.onReceive(RaltaTiaNdcSdk.context, intent);
    }
}
