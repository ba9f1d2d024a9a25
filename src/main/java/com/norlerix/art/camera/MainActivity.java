/*
 * Runs the camera screen. onCreate wires views, panels and listeners; onResume checks permissions,
 * reloads TOptions and opens the camera through MyGPUImage; onPause releases the camera. Every
 * trigger (a button, a screen tap, a key click or turning the device) ends in capture. capture
 * either saves one filtered photo or feeds a TComposition cell by cell, shot directly or paced by
 * a TTimeLine. The composition and timeline fields are the shared state: while timeline is busy,
 * captures and frame changes are refused, and each field goes back to null when its work ends.
 */
package com.norlerix.art.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norlerix.art.camera.filters.MyGPUImage;
import com.norlerix.art.camera.filters.MyGPUImageRenderer;
import com.norlerix.art.camera.filters.TFilterItem;
import com.norlerix.art.camera.filters.TFiltersManager;
import com.norlerix.art.camera.filters.sasVignetteWhiteFilter;
import com.norlerix.art.camera.gallery.GalleryActivity;
import com.norlerix.art.camera.gallery.TGalleryEngine;
import com.norlerix.art.camera.gallery.TMediaScanner;
import com.norlerix.art.camera.tools.sasInterface;
import com.norlerix.art.camera.tools.sasLog;
import com.norlerix.art.camera.tools.sasTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Camera screen: the live preview through the chosen effect, one-photo shots and collages.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Loaded in onCreate and again in every onResume, so changes made on the options screen take
     * effect on return; handlers save it right after changing a field.
     */
    TOptions options = new TOptions();
    TFiltersManager filtersManager;
    TPanelsManager panels;
    TUIRotate uiRotate;
    /**
     * Receives every key event from dispatchKeyEvent; onClicksResult, set in onCreate, decides
     * what a finished click does.
     */
    TClicksEngine clicks = new TClicksEngine();
    TButtonsManager buttons = new TButtonsManager();
    /**
     * The collage being shot; null when no collage is in progress, and set back to null once its
     * bitmap is taken for saving.
     */
    TComposition composition = null;
    /**
     * Non-null only from start_timeline until its onEnd.
     */
    TTimeLine timeline = null;
    MyGPUImage gpuImage = new MyGPUImage();
    GLSurfaceView glView;
    Camera camera = null;
    /**
     * Filled by start_camera from Camera.CameraInfo; only the HQ save path reads this and
     * camera_facing, to turn the full-size picture upright.
     */
    int camera_orientation = 0;
    int camera_facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The device angle, rounded to 0, 90, 180 or 270; photos are turned by it.
     */
    int angle_rotate = 0;
    /**
     * Index into TComposition.listBorderColors, where 0 turns the border off; it isn't saved in
     * options.
     */
    int border_index = 0;
    /**
     * Cells of the current composition whose photo step has been saved; reaching count_photos_need
     * starts collage generation.
     */
    private int cells_saved = 0;
    OrientationEventListener orientationListener;

    /**
     * All three must be granted, or onResume hands over to PermissionActivity before the camera is
     * touched.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Each id here gets this activity as its click listener and is dispatched in onClick.
     */
    private static final int[] CLICKABLE = {R.id.button_switch, R.id.button_effects, R.id.button_collage,
            R.id.button_capture, R.id.button_random, R.id.button_vignette, R.id.button_gallery,
            R.id.button_options, R.id.button_border, R.id.btn_time_step, R.id.button_close_effects,
            R.id.button_close_composition, R.id.panel_camera};
    /**
     * Views that uiRotate turns to stay upright as the device rotates.
     */
    private static final int[] ICONS = {R.id.button_switch, R.id.button_effects, R.id.button_collage,
            R.id.button_capture, R.id.button_random, R.id.button_vignette, R.id.button_gallery,
            R.id.button_options, R.id.img_thumb, R.id.img_btn_frame};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        filtersManager = new TFiltersManager(this);
        // Options must be loaded before buttons reads list_buttons from them.
        options.Load(this);
        buttons.setFromString(options.list_buttons);

        FrameLayout panelCamera = (FrameLayout) findViewById(R.id.panel_camera);
        glView = new GLSurfaceView(this);
        panelCamera.addView(glView);
        gpuImage.setGLSurfaceView(glView);
        // The panel's size is the free area that update_preview_size fits each cell's shape into.
        // It is stored in options, and the preview is resized only when that size really changes.
        panelCamera.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (v.getWidth() != options.uni_preview_w || v.getHeight() != options.uni_preview_h) {
                    options.uni_preview_w = v.getWidth();
                    options.uni_preview_h = v.getHeight();
                    update_preview_size();
                }
            }
        });
        for (int id : CLICKABLE) {
            findViewById(id).setOnClickListener(this);
        }

        // Submenu index 0 is the effects panel and 1 the collage panel; the submenu_toogle and
        // submenu_hide calls in onClick rely on this order.
        panels = new TPanelsManager(this, false, null);
        panels.add_submenu_id(R.id.panel_effects);
        panels.add_submenu_id(R.id.panel_composition);
        panels.add_submenu_marker(findViewById(R.id.button_effects));
        panels.add_submenu_marker(findViewById(R.id.button_collage));
        init_effects();
        init_frames();

        uiRotate = new TUIRotate(this);
        for (int id : ICONS) {
            uiRotate.add_item_id(id);
        }
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                // Rounds the reported degrees to the nearest quarter turn: 44 gives 0, 45 gives 90
                // and 300 gives 270, while 330 gives 375 / 90 = 4, which % 4 wraps back to 0.
                int angle = (orientation + 45) / 90 % 4 * 90;
                // The empty-history check makes the first reading count even when it equals the
                // starting angle of 0.
                if (angle != angle_rotate || uiRotate.history.isEmpty()) {
                    angle_rotate = angle;
                    // Icons turn the opposite way: a device angle of 90 turns them by 270, and 0
                    // leaves them at 0.
                    uiRotate.set_ui_angle((360 - angle) % 360);
                    uiRotate.insert(angle);
                    // insert runs before isNeedPhoto, so the newest turn is part of the history it
                    // checks.
                    if (options.use_rotate_capture && uiRotate.isNeedPhoto()) capture();
                }
            }
        };

        clicks.onClicksResult = new TClicksEngine.onClickCallback() {
            @Override
            public void onComplete(int idKeyCode, TClicksEngine.clickType idClickType) {
                // The button list is written back to options and saved only when addCode reports a
                // change.
                if (buttons.addCode(idKeyCode)) {
                    options.list_buttons = buttons.getAsString();
                    options.Save(MainActivity.this);
                }
                // Only a single click takes a photo; other click types only register the key.
                if (idClickType == TClicksEngine.clickType.ctSingle) capture();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any missing permission returns before options load or the camera opens; the check
        // repeats on the next resume.
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, PermissionActivity.class));
                return;
            }
        }
        options.Load(this);
        // Mirrors the option into Const so TCollageEngine reads the same setting.
        Const.isHQ = options.use_hq;
        sasInterface.setLabelTextByID(R.id.lbl_time_step, this, TComposition.listTimeStep[options.current_id_timestep]);
        show_frame();
        // Runs on every resume because onPause releases the camera.
        start_camera();
        apply_filter();
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume: the orientation listener stops and the camera is released, so it can be
        // opened again on the next resume.
        orientationListener.disable();
        stop_camera();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down and up, goes to clicks first, so any key can be counted as a
        // click.
        clicks.addEvent(event.getKeyCode(), event);
        // Volume keys are what most selfie sticks send: they take photos, not change the volume.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click counts as activity for panels, before the branch for the clicked view runs.
        panels.iddle_register_action();
        if (id == R.id.button_capture) {
            log_click(sasLog.BTN_CAPTURE);
            capture();
        } else if (id == R.id.panel_camera) {
            // A tap on the preview captures only while use_click_photo is on.
            if (options.use_click_photo) capture();
        } else if (id == R.id.button_switch) {
            log_click(sasLog.BTN_SWITCH_CAMERA);
            // The open camera is released before the next id opens; the id wraps, so with 2
            // cameras id 1 goes back to 0.
            stop_camera();
            options.curr_camera_id = (options.curr_camera_id + 1) % Camera.getNumberOfCameras();
            start_camera();
        } else if (id == R.id.button_effects) {
            log_click(sasLog.BTN_EFFECTS);
            panels.submenu_toogle(0);
        } else if (id == R.id.button_collage) {
            log_click(sasLog.BTN_COLLAGE);
            panels.submenu_toogle(1);
        } else if (id == R.id.button_close_effects) {
            panels.submenu_hide(0, true);
        } else if (id == R.id.button_close_composition) {
            panels.submenu_hide(1, true);
        } else if (id == R.id.button_random) {
            log_click(sasLog.BTN_EFF_RANDOM);
            // Passes 0 and the last filter index as the bounds, and saves the pick through
            // choose_effect.
            choose_effect(sasTools.getRandomNumber(0, TFiltersManager.listFilters.length - 1));
        } else if (id == R.id.button_vignette) {
            log_click(sasLog.BTN_VIGNETTE);
            // Cycles 0, 1, 2, which make_filter reads as no vignette, black vignette and white
            // vignette.
            options.current_id_vignette = (options.current_id_vignette + 1) % 3;
            options.Save(this);
            apply_filter();
        } else if (id == R.id.button_border) {
            log_click(sasLog.BTN_BORDER);
            border_index = (border_index + 1) % TComposition.listBorderColors.length;
            // Border settings go straight into TCollageEngine's statics and are not saved in
            // options.
            TCollageEngine.useBorder = border_index != 0;
            TCollageEngine.BorderColor = TComposition.listBorderColors[border_index];
        } else if (id == R.id.btn_time_step) {
            log_click(sasLog.BTN_TIMER);
            // Cycles through listTimeStep; start_composition turns the index into milliseconds for
            // the next collage.
            options.current_id_timestep = (options.current_id_timestep + 1) % TComposition.listTimeStep.length;
            options.Save(this);
            sasInterface.setLabelTextByID(R.id.lbl_time_step, this, TComposition.listTimeStep[options.current_id_timestep]);
        } else if (id == R.id.button_gallery) {
            log_click(sasLog.BTN_GALLERY);
            // Opens the gallery on the app's storage folder, passed as the "folder" extra.
            startActivity(new Intent(this, GalleryActivity.class).putExtra("folder", TComposition.getStorageFolder("")));
        } else if (id == R.id.button_options) {
            startActivity(new Intent(this, OptionsActivity.class));
        }
    }

    private void log_click(String button) {
        sasLog.uiClick(sasLog.CAT_MAIN, button, "", sasLog.NO_VALUE);
    }

    /**
     * Adds one item per filter to the effects strip. Each thumbnail is rendered by its own
     * TTaskEffectPreview, and tapping the item's bar picks that filter.
     */
    private void init_effects() {
        ViewGroup list = (ViewGroup) findViewById(R.id.panel_thumb_effects);
        for (int i = 0; i < TFiltersManager.listFilters.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.filter_item, list, false);
            sasInterface.setChildLabelText(item, R.id.lbl_title, TFiltersManager.listFilters[i]);
            TTaskEffectPreview task = new TTaskEffectPreview();
            task.setup(i, filtersManager, (ImageView) item.findViewById(R.id.img_thumb_item));
            task.execute();
            // A final copy of i lets each listener keep its own item's index.
            final int index = i;
            item.findViewById(R.id.item_btn_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panels.iddle_register_action();
                    choose_effect(index);
                }
            });
            list.addView(item);
        }
    }

    /**
     * Adds one tappable item per collage frame, then update_frames fills in their thumbnails.
     */
    private void init_frames() {
        ViewGroup list = (ViewGroup) findViewById(R.id.panel_thumbs_frames);
        for (int i = 0; i < TCollageEngine.listFrames.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.frame_item, list, false);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panels.iddle_register_action();
                    choose_frame(index);
                }
            });
            list.addView(item);
        }
        update_frames();
    }

    /**
     * Redraws every frame thumbnail, marking the chosen collage as active; it runs again after
     * each frame choice.
     */
    private void update_frames() {
        ViewGroup list = (ViewGroup) findViewById(R.id.panel_thumbs_frames);
        // The frame items are the list's last children, so this offset skips any views before
        // them: 2 extra children and 5 frames give first = 2.
        int first = list.getChildCount() - TCollageEngine.listFrames.length;
        for (int i = 0; i < TCollageEngine.listFrames.length; i++) {
            TTaskFramePreview task = new TTaskFramePreview();
            task.setup(i, i == options.current_id_collage ? TCollageEngine.ITEM_TYPE_ACTIVE : TCollageEngine.ITEM_TYPE_NORMAL,
                    (ImageView) list.getChildAt(first + i).findViewById(R.id.img_thumb_item));
            task.execute();
        }
    }

    void choose_effect(int index) {
        options.current_id_effect = index;
        options.Save(this);
        apply_filter();
    }

    void choose_frame(int index) {
        // The collage being shot keeps its frame until it is saved.
        if (timeline != null && timeline.busy || composition != null && !composition.needPhoto()) return;
        // The frame is refused while a timer runs or once all of a composition's cells are shot; a
        // composition still waiting for cells is dropped instead.
        options.current_id_collage = index;
        options.Save(this);
        // The dropped composition is cleared, so the next capture starts a new one for the new
        // frame.
        if (composition != null) composition.Clear();
        composition = null;
        show_frame();
        update_frames();
        // The preview takes the shape of the new frame's first cell.
        update_preview_size();
    }

    private void show_frame() {
        ((ImageView) findViewById(R.id.img_btn_frame)).setImageBitmap(TCollageEngine.getPreviewStructure(
                frame_id(), TCollageEngine.ITEM_TYPE_NORMAL));
    }

    /**
     * A new filter of the current choice: the effect plus the vignette.
     */
    GPUImageFilter make_filter() {
        TFilterItem item = new TFilterItem();
        // The effect comes first and the optional vignette after it, in one TFilterItem that
        // asFilter turns into the filter returned.
        item.isSingle = false;
        item.filters.add(filtersManager.getFilter(options.current_id_effect));
        if (options.current_id_vignette == 1) {
            // A black vignette centred on the image, shading from 0.3 to 0.75 of the distance out.
            item.filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f));
        } else if (options.current_id_vignette == 2) {
            item.filters.add(new sasVignetteWhiteFilter());
        }
        return item.asFilter();
    }

    private void apply_filter() {
        gpuImage.setFilter(make_filter());
    }

    private void start_camera() {
        // Opens the saved camera id. Its orientation and facing are kept for HQ saves, and a front
        // camera's preview is mirrored.
        camera = Camera.open(options.curr_camera_id);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(options.curr_camera_id, info);
        camera_orientation = info.orientation;
        camera_facing = info.facing;
        gpuImage.setUpCamera(camera, info.orientation, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, false);
    }

    private void stop_camera() {
        if (camera != null) {
            // The preview callback is removed before stopping and releasing; camera then becomes
            // null, so a second call does nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The frame id begins with the number of photos before a colon, which capture parses.
     */
    private String frame_id() {
        return TCollageEngine.listFrames[options.current_id_collage];
    }

    /**
     * Sizes the preview to the cell being shot, within the free area.
     */
    private void update_preview_size() {
        // With no composition, step 0 sizes the preview to the first cell; during a collage, the
        // step index moves it to the next cell's shape.
        int step = composition == null ? 0 : composition.getPhotoStepIndex();
        Point size = TCollageEngine.getSizeByType(TCollageEngine.getPhotoSizeType(frame_id(), step),
                options.uni_preview_w, options.uni_preview_h);
        glView.setLayoutParams(new FrameLayout.LayoutParams(size.x, size.y, Gravity.CENTER));
    }

    private Bitmap watermark() {
        // Null when the option is off; each call decodes a new bitmap from resources.
        return options.use_watermark ? BitmapFactory.decodeResource(getResources(), R.drawable.watermark001) : null;
    }

    private String output_file() {
        return TComposition.getOutputMediaFile(TComposition.MEDIA_TYPE_IMAGE).getPath();
    }

    void capture() {
        // Nothing starts while a timed collage is running.
        if (timeline != null && timeline.busy) return;
        // A frame id starting with "1:" saves one photo; one starting with "4:" starts or
        // continues a four-cell collage.
        int count = Integer.parseInt(frame_id().split(":")[0]);
        if (count == 1) {
            save_single();
        } else {
            // start_composition may create a timeline that shoots the cells itself; otherwise each
            // call shoots one cell until needPhoto turns false.
            if (composition == null) start_composition(count);
            if (timeline == null && composition.needPhoto()) capture_cell();
        }
    }

    private void save_single() {
        // Without HQ, TTaskSaveBitmapGL saves from the already filtered preview, with angle_rotate
        // passed along.
        if (!options.use_hq) {
            TTaskSaveBitmapGL task = new TTaskSaveBitmapGL();
            task.setup(gpuImage, output_file(), angle_rotate, watermark());
            task.onComplete = on_photo_saved;
            task.execute();
            return;
        }
        // With HQ, the camera takes a full picture, and the filter is applied to it afterwards.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // A front camera's picture turns against the device, a back camera's with it.
                int angle = camera_facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? camera_orientation - angle_rotate + 360 : camera_orientation + angle_rotate;
                // The added 360 keeps the front-camera value positive before % 360: front
                // orientation 270 with the device at 90 gives 540, so 180; back orientation 90
                // with the device at 90 gives 180 too.
                Bitmap picture = TGalleryEngine.rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length),
                        angle % 360);
                TTaskSaveBitmapHQ task = new TTaskSaveBitmapHQ();
                // make_filter builds a fresh filter with the current choice for the full-size
                // picture.
                task.setup(picture, watermark(), output_file(), make_filter(), MainActivity.this);
                task.onComplete = on_photo_saved;
                task.execute();
                // takePicture stops the preview, so it restarts here after the data is handed to
                // the task.
                cam.startPreview();
            }
        });
    }

    private void start_composition(int count) {
        // Each composition starts its saved-cell count at zero.
        cells_saved = 0;
        composition = new TComposition(this);
        composition.count_photos_need = count;
        // The frame, angle and time step are copied in now, so later option changes leave this
        // collage alone.
        composition.focused_id_frame = options.current_id_collage;
        composition.angle_rotate = angle_rotate;
        composition.time_step = composition.getStepMSByIndex(options.current_id_timestep);
        composition.onSavePhotoStep = new TComposition.onProcessCallback() {
            @Override
            public void onComplete(String sFilename) {
                cells_saved++;
                update_preview_size();
                // Resizing first moves the preview to the next cell; after the last cell is saved,
                // the collage is generated.
                if (cells_saved == composition.count_photos_need) composition.runGenerator();
            }
        };
        composition.onCollageGenerator = new TComposition.onProcessExCallback() {
            @Override
            public void onBefore() {
                sasInterface.setVisibleByID(R.id.marker_wait, MainActivity.this, true, true);
            }

            @Override
            public void onEnd() {
                sasInterface.setVisibleByID(R.id.marker_wait, MainActivity.this, false, true);
                // The bitmap is taken before composition is cleared, and update_preview_size then
                // falls back to the first cell's size.
                Bitmap collage = composition._bitmap;
                composition = null;
                update_preview_size();
                // The watermark is drawn into the collage before it is saved.
                TCollageEngine.drawWatermark(collage, watermark());
                TTaskSaveBitmap task = new TTaskSaveBitmap();
                task.setup(collage, output_file());
                task.onComplete = on_photo_saved;
                task.execute();
            }
        };
        // A step of 0 means no timer, so the user's captures shoot the cells.
        if (composition.time_step > 0) start_timeline(count, composition.time_step);
    }

    private void start_timeline(int count, int step) {
        final ProgressBar progressTimer = (ProgressBar) findViewById(R.id.progress_timer);
        final ProgressBar progressTotal = (ProgressBar) findViewById(R.id.progress_total);
        // onEvent shoots each cell, onStep drives both progress bars, and onEnd clears timeline so
        // captures are allowed again.
        timeline = new TTimeLine(count, step);
        timeline.timelineEvents = new TTimeLine.ITimelineEvents() {
            @Override
            public void onStep(int curr_step, int complete) {
                progressTimer.setProgress(curr_step);
                progressTotal.setProgress(complete);
            }

            @Override
            public void onEvent(int index_event, int events_total) {
                ((ImageView) findViewById(R.id.imgPreviewStep)).setImageBitmap(composition.getCurrentFrame(index_event));
                capture_cell();
            }

            @Override
            public void onStart() {
                sasInterface.setVisibleByID(R.id.panel_progress, MainActivity.this, true, true);
            }

            @Override
            public void onEnd() {
                sasInterface.setVisibleByID(R.id.panel_progress, MainActivity.this, false, true);
                timeline = null;
            }
        };
        timeline.Start();
    }

    /**
     * The renderer's next frame becomes the composition's next cell.
     */
    private void capture_cell() {
        // The final local sends the frame to the composition it was requested for, even if the
        // field has changed or been cleared by then.
        final TComposition target = composition;
        gpuImage.mRenderer.onFrameCapture = new MyGPUImageRenderer.IFrameCaptureCallback() {
            @Override
            public void onCapture(final Bitmap frame) {
                // onCapture is called from the renderer's onDrawFrame on the GL thread, so the
                // frame is handed over on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        target.Capture(frame);
                    }
                });
            }
        };
        // The callback is set before the flag, so the renderer finds it when it sees needCapture;
        // requestRender asks for the frame to read.
        gpuImage.mRenderer.needCapture = true;
        gpuImage.requestRender();
    }

    /**
     * Shared by single, HQ and collage saves: shows a 96 by 96 thumbnail of the saved file and has
     * the media scanner index it.
     */
    private final TComposition.onProcessCallback on_photo_saved = new TComposition.onProcessCallback() {
        @Override
        public void onComplete(String sFilename) {
            ((ImageView) findViewById(R.id.img_thumb)).setImageBitmap(TCollageEngine.getThumbnailFromFile(sFilename, 96, 96));
            new TMediaScanner(MainActivity.this, sFilename);
        }
    };
}
