/*
 * Tracks four banner setup steps and calls the callback once every step has reported done. The
 * constructor marks all four pending, and each notifyTaskDone call marks one finished. The first
 * call that leaves none pending sets done and fires onDone, and any call after that returns early.
 */
package com.bravotra.sdk.bannerads;

import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

public class BannerInitTasks {

    DoneCallback cb;
    boolean done = false;
    Map <Tasks, Boolean> tasks = new EnumMap<>(Tasks.class);

    public interface DoneCallback{
        public void onDone();
    }


    public BannerInitTasks(DoneCallback cb){
        tasks.put(Tasks.LOAD_JS, false);
        tasks.put(Tasks.GET_LAYOUT, false);
        tasks.put(Tasks.GET_ADVERTISING_ID, false);
        tasks.put(Tasks.GET_LOCATION, false);
        this.cb = cb;
    }

    public enum Tasks {
        LOAD_JS, GET_LAYOUT, GET_ADVERTISING_ID, GET_LOCATION;
    }

    public void notifyTaskDone(Tasks task){

        try{
            Log.d("BravoTraBanner", "init done for "+task.toString());
        }catch(Exception e){}

        synchronized (this){
            if (done){
                return;
            }
        }
        tasks.put(task, true);
        boolean allDone = true;
        for (Tasks t : tasks.keySet()){
            // allDone stays true only while every value seen is true; with LOAD_JS and GET_LAYOUT
            // done but GET_LOCATION pending, it ends false.
            if (!(allDone && tasks.get(t))){
                allDone = false;
            }
        }
        if (allDone){
            done = true;
            cb.onDone();
        }
    }
}
