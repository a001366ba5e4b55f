/*
 * Sends the debug tool's command broadcasts to BroadcastCommandManager, but only when both the
 * action and the command match.
 */
package com.greedygame.android.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the debugging tool's commands (action com.greedygame.broadcast) and hands them to
 * BroadcastCommandManager. Acknowledgements share the action and are left alone.
 */
public class CommandReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no "cmd" extra gives null, which does not equal "ack", so it is still
        // handled.
        if (BroadcastCommandManager.GREEDY_BROADCAST.equals(intent.getAction())
                && !"ack".equals(intent.getStringExtra("cmd"))) {
            BroadcastCommandManager.with(context).processAction(intent);
        }
    }
}
