/*
 * Rotates a set of registered views to the current UI angle and keeps a short, time-stamped
 * history of reported angles to detect a turn-and-return gesture. Views are registered through
 * add_item or add_item_id, and set_ui_angle applies a new angle to every non-null registered view
 * on SDK 11 and later. insert feeds the history, which keeps at most four entries, and isNeedPhoto
 * inspects the last three of them.
 */
package com.norlerix.art.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * UI контроллер поворота экрана. Поворачивает зарегистрированные элементы интерфейса
 * и отслеживает историю углов
 */
public class TUIRotate {

    private ArrayList<View> items = new ArrayList<View>();
    private int angle_current = 0;
    private int angle_old = 0;
    private Activity _owner;
    public boolean enabled = true;

    /**
     * массив структур данных угла
     */
    ArrayList<TAngleData> history = new ArrayList<TAngleData>(); ;

    public TUIRotate(Activity Act) {
        _owner = Act;
        history.clear();
        items.clear();
    }

    /**
     * Remembers the previous angle, then rotates immediately; calling it again with the same angle
     * simply reapplies that angle.
     */
    public void set_ui_angle(int angle) {
        angle_old = angle_current;
        angle_current = angle;

        // update positions
        update_items();
    }

    /**
     * Null views are skipped; the return value is the count after adding, so two successful calls
     * return 1 and then 2.
     */
    public int add_item(View panel) {

        if(panel!=null)
            items.add(panel);

        return items.size();
    }

    /**
     * Unlike add_item, this adds the findViewById result even when it is null, which update_items
     * then skips; the owner activity's content view must already be set for the lookup to succeed.
     */
    public int add_item_id(int id) {

        items.add( _owner.findViewById(id) );
        return items.size();
    }

    /**
     * Поворот всех UI элементов
     */
    @TargetApi(11)
    private void update_items() {
        // setRotation exists from API 11, so on older SDKs the views are left unrotated.
        if(Const.is_sdk(11)) {

            for (int i = 0; i <= items.size() - 1; i++) {

                View v = items.get(i);

                if (v != null)
                    v.setRotation(angle_current);

            }

        }

    }

    /**
     * Each entry is time-stamped when it is inserted; a fifth insert drops the oldest, keeping
     * four.
     */
    public void insert(int angle) {
        TAngleData item = new TAngleData(angle);

        history.add(item);
        if(history.size()>4)
            history.remove(0);
    }

    /**
     * Возвращает TRUE, если устройство вернулось к прежнему углу после поворота
     * и возврат произошёл в пределах MS_TIMER_CAPTURE_ROTATE.
     */
    public boolean isNeedPhoto() {
        boolean res = false;
        TAngleData ui1,ui2,ui3;

        // Needs at least three entries. With angles 0, 90, 0 and the last two inserted 800 ms
        // apart, the result is true if 800 is at most MS_TIMER_CAPTURE_ROTATE; angles 0, 90, 180
        // give false. Only the gap between the second and third entries is timed.
        int last_index = history.size()-1;

        if(last_index>=2) {
            ui1 = history.get(last_index-2);
            ui2 = history.get(last_index-1);
            ui3 = history.get(last_index+0);

            long time_diff = ui3.time_add - ui2.time_add;
            // проверка угловых условий и диапазона
            if(ui1.angle == ui3.angle && ui1.angle != ui2.angle && time_diff <= Const.MS_TIMER_CAPTURE_ROTATE)
                res = true;

            if (Const.debug) toLog("isNeedPhoto - Angles123: "+ui1.angle+"/"+ui2.angle+"/"+ui3.angle+" Time: "+time_diff);
        }

        return res;
    }

    private void toLog(String mess) {
        if (Const.debug) Log.d("SAS-"+getClass().getSimpleName(), mess);
    }

    private class TAngleData {

        int angle = 0;
        public long time_add = 0;

        public TAngleData(int angle) {
            this.angle = angle;
            time_add = System.currentTimeMillis();
        }

    }

}
