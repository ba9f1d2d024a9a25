/*
 * Shows four on/off options and a test-screen button. Each toggle flips one TOptions field, saves
 * at once, logs the new state through sasLog and relabels all buttons. Nothing is passed back: the
 * camera screen reloads options on its own resume.
 */
package com.norlerix.art.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.norlerix.art.camera.tools.sasInterface;
import com.norlerix.art.camera.tools.sasLog;

/**
 * Options screen: each toggle flips one saved option at once; the camera screen loads them again
 * on resume.
 */
public class OptionsActivity extends Activity implements View.OnClickListener {
    private TOptions options = new TOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        options.Load(this);

        // Only these five ids are registered, so onClick's final else can only be the HQ button.
        int[] buttons = {R.id.btn_opt_click_photo, R.id.btn_opt_rotate_capt, R.id.btn_opt_watermark,
                R.id.btn_opt_hq, R.id.btn_opt_test_gadget};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        // When createBanner returns null, the banner panel stays empty.
        AdView banner = TPromoManager.createBanner(this, getString(R.string.banner_id));
        if (banner != null) {
            ((LinearLayout) findViewById(R.id.pnl_banner)).addView(banner);
        }
        update_ui();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The test button opens TestSelfiButtons and changes no option.
        if (id == R.id.btn_opt_test_gadget) {
            startActivity(new Intent(this, TestSelfiButtons.class));
            return;
        }
        String action;
        boolean value;
        if (id == R.id.btn_opt_click_photo) {
            // The field is flipped and its new value kept in one step, so save, log and labels all
            // see the same state.
            value = options.use_click_photo = !options.use_click_photo;
            action = sasLog.ACT_SCREEN_CLICK_PHOTO;
        } else if (id == R.id.btn_opt_rotate_capt) {
            value = options.use_rotate_capture = !options.use_rotate_capture;
            action = sasLog.ACT_ROTATE_CAPTURE;
        } else if (id == R.id.btn_opt_watermark) {
            value = options.use_watermark = !options.use_watermark;
            action = sasLog.ACT_WATERMARK;
        } else {
            value = options.use_hq = !options.use_hq;
            // HQ logs a different action for each state; the other options log one action with an
            // on/off label.
            action = value ? sasLog.ACT_HQ : sasLog.ACT_NQ;
        }
        // Saved before logging and relabelling, so the stored value matches what the screen shows.
        options.Save(this);
        sasLog.uiClick(sasLog.CAT_OPTIONS, action, sasLog.getOnOff(value), sasLog.NO_VALUE);
        update_ui();
    }

    private void update_ui() {
        set_label(R.id.btn_opt_click_photo, options.use_click_photo, R.string.txt_click_photo_true, R.string.txt_click_photo_false);
        set_label(R.id.btn_opt_rotate_capt, options.use_rotate_capture, R.string.txt_rotate_capture_true, R.string.txt_rotate_capture_false);
        set_label(R.id.btn_opt_watermark, options.use_watermark, R.string.txt_watermark_true, R.string.txt_watermark_false);
        set_label(R.id.btn_opt_hq, options.use_hq, R.string.txt_hq_true, R.string.txt_hq_false);
    }

    private void set_label(int id, boolean value, int txtTrue, int txtFalse) {
        // Picks the label string for the current state of one option.
        sasInterface.setButtonTextByID(id, this, getString(value ? txtTrue : txtFalse));
    }
}
