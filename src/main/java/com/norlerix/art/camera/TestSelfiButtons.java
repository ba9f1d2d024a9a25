/*
 * Test screen that logs each key event the activity receives as a coloured row in a scrolling
 * list. The key down, up, long press and multiple callbacks all pass through toReport, which
 * inflates a row showing a running index, the key code, the event type, and an icon glyph and
 * colour for that type, then scrolls to the bottom. onCreate binds the views and must run
 * init_theme_light, which sets the static font and colours every row reads, before any row is
 * built. onResume and the clear button call clear_log, which empties the list, resets the index
 * and posts a simulated Enter press whose rows are hidden and not counted.
 */
package com.norlerix.art.camera;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlerix.art.camera.tools.sasInterface;

public class TestSelfiButtons extends Activity {

    RelativeLayout body;
    LinearLayout panel = null;
    ScrollView scroll = null;
    Button btn_clear = null;
    Button btn_close = null;
    TextView lbl_info = null;
    /**
     * Count of real, visible presses; it drives the row numbering and is_log_empty.
     */
    Integer li = 0;
    /**
     * True from fake_key() until the next onKeyUp; while it is set, rows are hidden and li is not
     * incremented.
     */
    Boolean fake_key = false;
    private final String TAG = "SAS-TestSelfiButtonsActivity";
    public static final int KEY_DOWN = 0;
    public static final int KEY_UP = 1;
    public static final int KEY_LONG = 2;
    public static final int KEY_MULTIPLE = 3;
    /**
     * These statics are filled by init_theme_light on every onCreate and are shared by all
     * instances.
     */
    public static Typeface FONT_ICON;
    public static int COLOR_KEY_DOWN;
    public static int COLOR_KEY_UP;
    public static int COLOR_KEY_LONG;
    public static int COLOR_KEY_MULTIPLE;
    public static int COLOR_FREE_ICON;
    public static int COLOR_KEY_TEXT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, which Android rejects otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_test_selfi_buttons);

        // init UI layers
        lbl_info = (TextView) findViewById(R.id.lbl_info);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_close = (Button) findViewById(R.id.btn_close);
        panel = (LinearLayout) findViewById(R.id.panel_list);
        scroll = (ScrollView) findViewById(R.id.panel_scroll);
        body = (RelativeLayout) findViewById(R.id.body);

        // The theme goes first because toReport reads FONT_ICON and the colour statics for every
        // row.
        init_theme_light();
        init_buttons();
    }

    /**
     * Sets the flag on the calling thread, then sends a synchronous Enter down/up through
     * Instrumentation from a new thread after 300 ms; the synchronous send cannot be made from the
     * main thread.
     */
    public void fake_key() {
        // программная эмуляция нажатия Enter
        fake_key = true;

        // начинаем в отдельном потоке
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // An interrupt is only logged, and the key is still sent.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Instrumentation ins = new Instrumentation();
                ins.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);

            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();

        clear_log();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Const.debug) toLog("onKeyDown: " + Integer.toString(keyCode));
        Boolean res = false;

        // 24-vol up, 25-vol down; tracked, so that holding one reports a long press
        if(keyCode==24 || keyCode==25) res=true;
        if(res) event.startTracking();
        switch (keyCode) {
            default:
                toReport(keyCode, event, KEY_DOWN);
        }

        // Returns true only for the two volume codes, marking them handled; every other key
        // returns false.
        return res;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (Const.debug) toLog("onKeyLongPress: " + Integer.toString(keyCode));
        // Long presses reach here only for keys tracked in onKeyDown, which in this class are the
        // volume keys.
        toReport(keyCode, event, KEY_LONG);
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        if (Const.debug) toLog("onKeyMultiple: " + Integer.toString(keyCode));
        toReport(keyCode, event, KEY_MULTIPLE);
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (Const.debug) toLog("onKeyUp: " + Integer.toString(keyCode));
        toReport(keyCode, event, KEY_UP);

        // при KEY UP (то есть по событию полного нажатия с отпусканием) сбрасываем флаг
        fake_key = false;
        return false;
    }

    private void toReport(int keyCode, KeyEvent event, int pressType) {

        if (Const.debug) toLog("key report: " + keyCode);

        // определяем что именно нажато
        String txt_detected = "";

        if(txt_detected!="") {
            txt_detected = " "+ txt_detected;
        }
        //-------------------------

        String txt_title = "Key event";
        // Shown callers pass only the four constants, so one of these always applies; otherwise
        // the title stays "Key event" with arrow "C" and colour 0.
        if(pressType == KEY_DOWN) txt_title = "Key Down";
        if(pressType == KEY_UP) txt_title = "Key Up";
        if(pressType == KEY_MULTIPLE) txt_title = "Multiple";
        if(pressType == KEY_LONG) txt_title = "Long Press";


        View child = getLayoutInflater().inflate(R.layout.item_key_code, null);

        // >> Key index LED
        TextView lbl_index = (TextView) child.findViewById(R.id.lbl_index);
        // The displayed index is li + 1, so the first counted row reads "1)".
        lbl_index.setText(String.valueOf(li + 1) + ")");
        lbl_index.setTextColor(COLOR_KEY_TEXT);
        //-----------------------

        //icon arrows
        TextView lbl_arrow = (TextView) child.findViewById(R.id.lbl_arrow);
        lbl_arrow.setTypeface(FONT_ICON);
        lbl_arrow.setTextColor(COLOR_KEY_TEXT);


        // code
        TextView lbl_code = (TextView) child.findViewById(R.id.lbl_code);
        lbl_code.setText(String.valueOf(keyCode));
        lbl_code.setTextColor(COLOR_KEY_TEXT);

        // Title
        TextView lbl_title = (TextView) child.findViewById(R.id.lbl_title);
        if(!txt_detected.equals("")) {
            txt_title += " - " + txt_detected;
        }

        lbl_title.setText(txt_title);
        lbl_title.setTextColor(COLOR_KEY_TEXT);
        //--------------------

        // >> UI color for each item
        int color = 0;
        String txt_arrow = "C";
        if(pressType == KEY_DOWN) {
            // Each press type gets its own glyph, drawn in FONT_ICON, and its own bar colour.
            txt_arrow = "\ue004";
            color = COLOR_KEY_DOWN;
        }
        if(pressType == KEY_UP) {
            txt_arrow = "$";
            color = COLOR_KEY_UP;
        }
        if(pressType == KEY_LONG) {
            txt_arrow = "\"";
            color = COLOR_KEY_LONG;
        }
        if(pressType == KEY_MULTIPLE) {
            txt_arrow = "#";
            color = COLOR_KEY_MULTIPLE;
        }

        lbl_arrow.setText(txt_arrow);
        // colorize
        LinearLayout row_bar = (LinearLayout) child.findViewById(R.id.item_bar);
        row_bar.setBackgroundColor(color);

        if (fake_key){
            // Hidden rows are still added to the panel, and they stay there until the next
            // clear_log removes all children.
            row_bar.setVisibility(View.GONE);
        }

        // отправляем ребенка в список
        panel.addView(child);

        // прокрутка подолу распечатанного списка
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });

        // увеличиваем счетчик нажатий, если нажатие не эмулировано
        if (!fake_key) {
            li++;
        }

        // скрываем инструкции и показываем кнопку очищения лога
        update_ui();
    }

    private void init_buttons() {

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear_log();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Resets the counter, removes every row including hidden ones, shows the instructions, focuses
     * the scroll view and then triggers the simulated Enter.
     */
    public void clear_log() {

        // сброс индекса
        li = 0;

        // удаляем все дочерние элементы
        panel.removeAllViews();

        update_ui();
        scroll.setFocusable(true);
        scroll.requestFocus();
        scroll.setFocusableInTouchMode(true);

        fake_key();
    }

    /**
     * Initialize icon font and key colors
     */
    public void init_theme_light() {

        // init icons
        FONT_ICON = Typeface.createFromAsset(getAssets(), Const.ASSET_FONT_ICONS);

        // цвета кнопок
        COLOR_KEY_TEXT = Color.parseColor("#ffffff");;
        // Values are parsed each time this runs and overwrite the shared statics.
        COLOR_KEY_DOWN = Color.parseColor("#10c8db");
        COLOR_KEY_UP = Color.parseColor("#2bb2c0");
        COLOR_KEY_LONG = Color.parseColor("#2bc040");
        COLOR_KEY_MULTIPLE = Color.parseColor("#c0a92b");

    }

    /**
     * Because hidden simulated rows never raise li, the instructions stay visible after clear_log
     * even though the panel holds those rows.
     */
    public void update_ui() {

        // показываем инструкции или кнопку очистки лога
        if(is_log_empty()) {
            sasInterface.setVisibleByID(R.id.panel_instruction, this, true, true);
            btn_clear.setVisibility(View.GONE);
        }else{
            sasInterface.setVisibleByID(R.id.panel_instruction, this, false, true);
            btn_clear.setVisibility(View.VISIBLE);
        }

    }

    /**
     * True while no real press has been counted since the last clear, with li at 0.
     */
    public Boolean is_log_empty() {
        return (li<=0);
    }

    public void mess(String txt) {
        Toast.makeText(getApplicationContext(),txt,Toast.LENGTH_SHORT).show();
    }

    private void toLog(String mess) {
        if (Const.debug) Log.d("SAS-SelfiTest", mess);
    }

}
