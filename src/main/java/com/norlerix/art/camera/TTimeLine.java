package com.norlerix.art.camera;

import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

/**
 * Fires total_events events spaced time_step ms apart, reporting progress to timelineEvents on
 * every tick.
 */
public class TTimeLine {

    public int total_events = 0;
    public int time_step = 0;
    public boolean busy = false;
    public long time_complete = 0;
    public int curr_event = 0;
    public ITimelineEvents timelineEvents;

    private long _total_ms = 0;
    private long _tick_ms = 0;
    private long _local_max_ms = 0;
    private long _current_ms = 0;
    private int _t=0;

    public TTimeLine(int totEvents, int timeStep) {
        // Argument order differs: the constructor takes (events, step) and Setup takes (step,
        // events).
        Setup(timeStep, totEvents);
    }

    public void StartWithOffset(int msOffset) {

        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Start();
            }
        }, msOffset);

    }
    public void Start() {

        if (Const.debug) toLog("Start() : Total: " + total_events+", Step time: "+time_step);
        reset();
        busy = true;

        // вызываем общее собитие старта таймлайна
        if(timelineEvents != null)
            timelineEvents.onStart();

        // значения для обсчета прогресса
        _total_ms = getTotalTime();
        // Overrides the 50 ms that reset() sets.
        _tick_ms = 100;
        _local_max_ms = time_step;
        _current_ms = 0;
        curr_event = 0;
        _t=0;
        if (Const.debug) toLog(" > Total: "+_total_ms+", Step: "+time_step+", Tick: " + _tick_ms);

        // запускаем первое событие
        doEvent();

        // Runs for (events - 1) * step ms. Event 0 fires before the timer starts and the last
        // event fires in onFinish, so 3 events at 1000 ms give a 2000 ms timer.
        new CountDownTimer(_total_ms, _tick_ms) {

            public void onTick(long millisUntilFinished) {
                // millisUntilFinished    The amount of time until finished.

                // определяем сколько мс от общего таймлайна вшли
                time_complete = _total_ms - millisUntilFinished;

                // вычисляем сколько мс от текущего таймлайна вшли
                _current_ms = Math.round( time_complete-(Math.floor(time_complete/time_step)*time_step) );

                // перебрасываем данные в обработчик
                if(timelineEvents != null) {
                    // процент от текущего таймлайна
                    int pCurr = Math.round( (_current_ms*100)/_local_max_ms);
                    // процент от общего таймлайна
                    int pTot = Math.round( (time_complete*100)/_total_ms );
                    // вызываем процесс таймлайна с прогрессом
                    timelineEvents.onStep(pCurr, pTot);

                }

                // срабатывание событий по таймеру (по каждому шагу)
                double _tmp_event = Math.ceil(time_complete/time_step)+1;

                if(_tmp_event > curr_event) {
                    // отбивка направляется в обработчик таймлайна
                    doEvent();

                }

                _t++;

            }

            public void onFinish() {

                doEvent();

                if(timelineEvents != null)
                    timelineEvents.onEnd();

                busy=false;
                if (Const.debug) toLog("total ticks: "+_t);
            }

        }.start();

    }

    private void doEvent() {

        if (Const.debug) toLog(" > doEvent("+curr_event+"/"+total_events+")");

        // With one event or none, the timer's end finds no event left to fire.
        if(timelineEvents != null && curr_event < total_events)
            timelineEvents.onEvent(curr_event,total_events);

        // наращиваем счетчик сработавших событий
        curr_event++;
    }

    /**
     * Общая длительность таймлайна в мс
     */
    public int getTotalTime() {
        int res = 0;

        // Both 0 and 1 events give 0 ms, which means the timer finishes at once.
        if(total_events>0)
            res = (total_events -1) * time_step;

        return res;
    }

    /**
     * Leaves busy and time_complete unchanged.
     */
    public void reset() {
        curr_event = 0;
        _tick_ms = 50;
        _current_ms = 0;
    }

    public void Setup(int step, int cntEvents) {

        total_events = cntEvents;
        time_step = step;
        reset();
    }

    public interface ITimelineEvents {

        void onStep(int curr_step, int complete);
        void onEvent(int index_event, int events_total);

        void onStart();
        void onEnd();

    }

    private void toLog(String mess) {
        if (Const.debug) Log.d("SAS-Timeline", mess);
    }


}
