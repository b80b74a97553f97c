/*
 * Timer task that raises a timeout when no data arrives for a set time. Each run adds 50 to an
 * idle counter and put resets it, so with a delay of 1000 the twentieth run without a put calls
 * dataTimeOut, clears the counter and calls Continue. put calls Pause when it sees the same
 * sequence number twice in a row.
 */
package com.evnofen.nota.common;

import android.util.Log;

import java.util.TimerTask;

public abstract class CorrectTimeTask extends TimerTask {
    // put and stop run on the data thread, run on the timer's
    private volatile boolean isRunnable = false;

    public CorrectTimeTask(long delay) {
        isRunnable = true;
        this.delay = delay;
        this.Sequence = -1;
    }

    public short getRecentSeq(){
        return this.Sequence;
    }

    public void put(short seq){
        if (this.Sequence != seq){
            this.Sequence = seq;
        }else{
            Pause();
        }
        freeTime = 0;
    }

    private short Sequence = -1;

    @Override
    public void run() {
        if (isRunnable){
            // Each run counts as 50 ms of idle time, which matches real time only if the timer's
            // period is 50 ms.
            freeTime += WAIT_TIME_PER_TRUN;
            Log.e("CORRECTTIMETASK", "" + freeTime);
            if (freeTime >= delay){
                Log.e("CORRECTTIMETASK", "FREETIME > " + delay);
                dataTimeOut();
                freeTime = 0;
                Continue();
            }
        }
    }

    private long WAIT_TIME_PER_TRUN = 50;
    private long delay = 1000;
    private volatile long freeTime = 0;
    private boolean isCorrect = false;


    public abstract void Pause();
    public abstract void Continue();
    public abstract void dataTimeOut();

    public void stop(){
        // Clearing the flag makes any run that still starts do nothing; cancel stops further runs.
        isRunnable = false;
        cancel();
    }
}
