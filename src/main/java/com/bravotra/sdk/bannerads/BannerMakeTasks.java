/*
 * Uses the same completion tracking as BannerInitTasks but with the single step GET_WATERFALLS.
 * The first notifyTaskDone for that step fires onDone, and later calls return early because done
 * is already set.
 */
package com.bravotra.sdk.bannerads;

import java.util.EnumMap;
import java.util.Map;

public class BannerMakeTasks {

    DoneCallback cb;
    boolean done = false;
    Map <Tasks, Boolean> tasks = new EnumMap<>(Tasks.class);

    public interface DoneCallback{
        public void onDone();
    }


    public BannerMakeTasks(DoneCallback cb){
        tasks.put(Tasks.GET_WATERFALLS, false);
        this.cb = cb;
    }

    public enum Tasks {
        GET_WATERFALLS;
    }

    public void notifyTaskDone(Tasks task){

        synchronized (this){
            if (done){
                return;
            }
        }
        tasks.put(task, true);
        boolean allDone = true;
        for (Tasks t : tasks.keySet()){
            if (!(allDone && tasks.get(t))){
                allDone = false;
            }
        }
        if (allDone){
            // Set before the callback so that a notify made from inside onDone returns early.
            done = true;
            cb.onDone();
        }
    }
}
