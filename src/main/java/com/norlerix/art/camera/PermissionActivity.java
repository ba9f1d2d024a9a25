/*
 * Shows a screen listing the camera, storage and microphone permissions, and closes itself once
 * all three are granted. On creation and after every permission result, update_ui re-reads each
 * permission, colours its label gray when granted or red when missing, and calls finish when none
 * is missing. The button runs checkPermission, which sends one separate runtime request for each
 * missing permission. The system's answer comes back through onRequestPermissionsResult, which
 * refreshes the labels again.
 */
package com.norlerix.art.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class PermissionActivity extends Activity {
    private String TAG = "Permission";
    private View mLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        if (Const.debug)  toLog("onCreate(PermissionActivity)");
        Button b = (Button) findViewById(R.id.btn_permission);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
            }
        });
        // Running this at creation means an activity started when everything is already granted
        // finishes right away.
        update_ui();
    }

    private void update_ui() {
        if (Const.debug) toLog("update_ui()");
        TextView lbl;
        lbl = (TextView) findViewById(R.id.lbl_perm_camera);
        // Gray marks a granted permission and red a missing one, and the same pattern repeats for
        // storage and microphone below.
        if (ok_camera()) {
            lbl.setTextColor(Color.GRAY);
        }
        else {
            lbl.setTextColor(Color.RED);
        }
        lbl = (TextView) findViewById(R.id.lbl_perm_storage);
        if (ok_storage()) {
            lbl.setTextColor(Color.GRAY);
        }
        else {
            lbl.setTextColor(Color.RED);
        }


        lbl = (TextView) findViewById(R.id.lbl_perm_audio);
        if (ok_microphone()) {
            lbl.setTextColor(Color.GRAY);
        }
        else {
            lbl.setTextColor(Color.RED);
        }

        // Only camera and storage are logged, so the microphone state shows only through its label
        // colour.
        if (Const.debug) {
            if (ok_camera()) {
                toLog(" > Camera - Yes");
            } else {
                toLog(" > Camera - No");
            }
            if (ok_storage()) {
                toLog(" > Storage - Yes");
            } else {
                toLog(" > Storage - No");
            }
        }
        // Closing requires all three checks to pass; if any one is denied, the activity stays open
        // for another button press.
        if (ok_camera() && ok_storage() && ok_microphone()) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Const.debug) toLog("onRequestPermissionsResult()");
        // The refresh runs before the request code is inspected, so any result, including a
        // denial, re-colours the labels and may close the activity.
        update_ui();
        // 1900 is the camera request code, while storage and audio both use 1901, so their results
        // go to the superclass handler.
        if (requestCode == 1900) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void checkPermission() {
        if (Const.debug) toLog("checkPermission()");
        // Each missing permission gets its own requestPermissions call, so one click can send up
        // to three requests, each answered separately.
        if (!ok_camera()) {
            requestPermissionCamera();
        }
        if (!ok_storage()) {
            requestPermissionStorage();
        }
        if (!ok_microphone()) {
            requestPermissionAudio();
        }
    }


    /**
     * Each check compares the current grant state with PERMISSION_GRANTED and returns the result
     * as a boxed Boolean.
     */
    private Boolean ok_camera() {
        //FIXME надо контролировать все permited
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    private Boolean ok_storage() {
        //FIXME надо контролировать все permited
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    private Boolean ok_microphone() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermissionCamera() {
        if (Const.debug) toLog("requestPermissionCamera()");
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                1900);
    }
    private void requestPermissionStorage() {
        if (Const.debug) toLog("requestPermissionStorage()");
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1901);
    }
    private void requestPermissionAudio() {
        if (Const.debug) toLog("requestPermissionAudio()");
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO},
                1901);
    }

    /**
     * Writes to the debug log under the "Permission" tag only when Const.debug is set, whatever
     * the caller checked.
     */
    private void toLog(String mess) {
        if (Const.debug) Log.d(TAG,mess);
    }
    public String get_res_text(int resource_id) {
        return getResources().getString(resource_id);
    }
    /**
     * Shows a short toast on the application context rather than the activity.
     */
    public void mess(String message) {
        Toast.makeText(getApplicationContext(),
                message,
                Toast.LENGTH_SHORT).show();
    }
}
