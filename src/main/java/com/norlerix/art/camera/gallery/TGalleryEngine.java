/*
 * Runs a full-screen photo and video viewer and a thumbnail grid over the files of one folder,
 * using views found in the given Activity. scanFiles fills files_list, newest first. setFocus
 * chooses the entry on screen and starts TaskLoadThumb, whose result goes to setViewerImage.
 * Swipes from initTouch change focus through nav_prepare, nav_move and animateTo, and pinch or
 * double-tap zoom scales view_viewer and can decode a full-resolution region into view_region.
 * Thumbnails are cached as JPEG files named from file length and a path checksum, and the grid
 * uses a "-min" variant. Deleted files go to a public .Trash folder, which a background task
 * clears of old files once a day, and onPause/onResume keep folder, mode, focused file and grid
 * columns in preferences.
 */
package com.norlerix.art.camera.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlerix.art.camera.R;
import com.norlerix.art.camera.TClicksEngine;
import com.norlerix.art.camera.tools.sasFiles;
import com.norlerix.art.camera.tools.sasTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The constructor looks up every view by id in the activity and calls setVisibility on some of
 * them straight away, so the activity's layout must be set before an engine is created. All list
 * and view state is changed on the main thread; the AsyncTasks do only decoding and file work in
 * their background step.
 */
public class TGalleryEngine {
    /**
     * Target edge for the zoom preview decoded by taskLoadZoomImage through calcBitmapSampleSize.
     * A 4000x3000 source has halves of 2000x1500; sample 2 still leaves both halves above 900,
     * sample 4 would not, so the preview is decoded at 2000x1500.
     */
    public static final int SCALED_REQ_MAX = 900; // размер загрузки изображения для зума
    /**
     * Lower bound used by decodeFile and decodeScaledFile when they choose a power-of-two sample
     * size. For 4000x3000 the sample grows while both halved sides stay at or above 400: 1, 2,
     * then 4, giving a 1000x750 bitmap.
     */
    public static final int SCALED_REQ_SIZE = 400;
    /**
     * TaskPredictScanner keeps a full thumb for entries whose distance from focused_index is below
     * this, so focus 10 keeps indices 6 to 14 (nine bitmaps) and recycles the rest.
     */
    public static final int THUMB_IN_MEM_COUNT = 5; // количество Bitmap-обьектов в памяти
    /**
     * JPEG quality for both cache writers, saveThumbToCache and saveThumbCache.
     */
    public static final int THUMB_QUALITY = 80; // качество jpg кеша
    /**
     * Passed to getThumbnailFromPhoto with a height of 0, so the height follows the source aspect
     * ratio: a 4000x3000 photo gives a 400x300 cache image.
     */
    public static final int THUMB_SIZE_W = 400; // ширина превью, сохраняется в jpg кеше

    /**
     * scanFiles adds only files that isSupportedFile accepts, so listed entries are ftImage or
     * ftVideo; getFocusedFileType returns ftOther when no valid entry is focused.
     */
    public enum fileType {ftImage, ftVideo, ftMusic, ftFolder, ftOther}
    /**
     * vmGrig is the thumbnail grid and vmPhoto the single-image viewer; onPause stores them as 0
     * and 1.
     */
    public enum viewMode {vmGrig, vmPhoto}
    /**
     * Set once per gesture by onTouchModeCommon from the first move longer than start_drag;
     * initTouch sends horizontal or undecided gestures to onTouchModeList and vertical ones to
     * onTouchModeTopDown.
     */
    public enum swipeDirectionType {sdNone, sdLeft, sdRight, sdUp, sdBottom}
    public enum fileOperation {foCopy, foMove, foDelete} // тип операции, для задачи TTaskFileOperation

    public boolean logic_use_zoom = true;

    /**
     * doKeyBack closes the activity only while this mode is shown; in the other mode Back switches
     * views instead.
     */
    private viewMode logic_home_view_mode = viewMode.vmPhoto;            // стартовый режим просмотра
    /**
     * Set by handleIntentImage after it has already scanned and focused the opened file, so
     * onResume skips its own scan; onResume clears it again at the end.
     */
    public boolean asExternalViewer = false;                        // галерея запускаается как просмотрщик, например для первоначального открытия файла

    /**
     * Assigned only in setViewMode and stays null until then, so setFocus and scanFiles refresh
     * the grid only once a mode has been set.
     */
    public viewMode currentViewMode;
    /**
     * When true, scanFiles reads each image's EXIF rotation into item.degree and
     * TTaskGridThumbScaner turns grid thumbnails by it.
     */
    public boolean use_exif_orientation = true;

    private String TAG = "SAS-TGalleryEngine";
    /**
     * Name of the private SharedPreferences file that holds the saved view state and the last
     * trash-scan day.
     */
    private String FILE_OPTIONS_GALLERY = "gallery";
    /**
     * Gates all toLog output, the debug label and the extra size reports during touch handling.
     */
    private boolean debug = false;

    /**
     * Base context from the activity, used for the window service, the content resolver and
     * display metrics.
     */
    Context context = null;            // по сути надо пробовать обходиться без контекста
    Activity _activity = null;        // ссылку на активность пробовать вынести за рамки

    // ---------------------------------------------------------------------
    // самая важная часть
    public ZoomProperties zoomer = new ZoomProperties();
    /**
     * Image under the sliding layer during a swipe; animationStep fades and scales it as the next
     * or previous picture.
     */
    public ImageView view_bottom = null;
    /**
     * Shows the focused entry: first its thumb, then the sampled zoom preview, moved and scaled
     * for pinch and pan.
     */
    public ImageView view_viewer = null;
    /**
     * Holds a full-resolution decode of the visible source rectangle, shown over the preview only
     * while zoomed past the preview's own resolution.
     */
    public ImageView view_region = null;
    /**
     * Layer that follows the finger during a swipe and is slid by animateTo to 0 or -screen_w.
     */
    public ImageView view_top = null;
    /**
     * Info window with file details; it becomes visible when the viewer is faded by a swipe up or
     * for an empty folder.
     */
    private LinearLayout view_info = null;
    /**
     * Shows either the pinch factor, as "x 1.50", or the position "n/m" from update_nav_labels.
     */
    private TextView lblRealtime = null;
    public Button btn_play = null;
    public VideoView videoPlayer = null;
    public LinearLayout viewer_panel = null; // панель с координатами фокусировки
    /**
     * View that receives touches, set by initTouch.
     */
    public View body = null;
    // строки для нижней отладочной метки
    public String _debug_line1 = "";
    public String _debug_line2 = "";
    public String _debug_line3 = "";
    public String _debug_line4 = "";
    public TextView lblDebug = null;
    // --- размеры экрана
    private int screen_w = 100;
    private int screen_h = 100;
    // --- hooks
    private boolean hook_touch_down = false;
    /**
     * Set once a horizontal move passes start_drag; decides on release whether the gesture was a
     * swipe or a tap.
     */
    private boolean hook_drag = false;
    /**
     * True from nav_prepare until animateTo's end callback; pinch detection is skipped meanwhile
     * so a swipe cannot start a zoom.
     */
    private boolean hook_nav_process = false; // хук процесса прокрутки списка
    /**
     * True for a drag to the left, which moves to focused_index + 1; false for a drag to the
     * right, which moves to focused_index - 1.
     */
    private boolean hook_is_back = false; // если true, то листание фото идет назад
    /**
     * Written when a swipe ends, true when it snaps back; no shown code reads it.
     */
    private boolean hook_return = false; // не сделанный маневр, возвращение на место
    /**
     * Lets nav_prepare run once per drag: it is set on down and on up and cleared after the first
     * qualifying move.
     */
    private boolean hook_need_img_setup = false; // флаг, что надо загрузить следующую картинку

    private float touch_start_x = 0;
    private float touch_start_y = 0;
    private float touch_curr_x = 0;
    private float touch_curr_y = 0;
    private swipeDirectionType swipeDirection = swipeDirectionType.sdNone;
    /**
     * Set when a swipe is released and cleared by animateTo's end callback; initTouch ignores all
     * touches meanwhile so a second swipe cannot start mid-animation.
     */
    private boolean hook_touch_busy = false;
    /**
     * Movement in pixels before a gesture gets a direction or a drag begins.
     */
    private int start_drag = 20; // расстояние в пикселях для старта драга
    private int drag_offset_x = 0;
    private int drag_offset_y = 0;
    /**
     * Milliseconds used both as the double-tap window (time between two ups) and as the limit for
     * a quick flick that always completes a swipe.
     */
    private final static int TIME_DOUBLE_TAP = 300;
    private long touch_time_down = 0;
    private long touch_time_up = 0;
    private long touch_time_pressed = 0;
    /**
     * Time from the previous ACTION_UP to this one, so a value under TIME_DOUBLE_TAP marks a
     * double tap.
     */
    private long double_tap_time = 0;
    // -------------
    float zoom_pos_x = 0;
    float zoom_pos_y = 0;
    /**
     * Position of view_viewer at touch-down, the origin for panning.
     */
    float zoom_down_x = 0;
    float zoom_down_y = 0;
    // -------------
    int focused_index = 0;
    int focused_index_old = 0;
    /**
     * Stays -1 until setViewerImage accepts a valid index, and is -1 again once the list is empty;
     * update_nav_labels shows such a negative value as position 1, or 0 for an empty list.
     */
    int index_in_viewer = -1; // индекс картинки в просмотрщике

    // ---------------------------------------------------------------------
    String folder_current = ""; // текущая папка (файлы галереи)
    /**
     * Folder of the thumbnail cache files, set once from _getCacheFolder; scanFiles adds a
     * trailing slash.
     */
    String folder_cache = ""; // папка кеша
    /**
     * The one list of entries; the grid adapter receives it in init_grid and background tasks look
     * up items by position in it.
     */
    public List<TGalleryFileData> files_list = new ArrayList<TGalleryFileData>(); // данные файлов галереи с превьюшками
    // --------------------------------------------------------------------- Неразобранное
    private final int MAX_COL_EX_COUNT = 6;                        // максимальное количество дополнительных колонок в гридвью
    /**
     * Index that makes _deleteFileByIndex start a task for the selected files instead of deleting
     * one entry.
     */
    private final int MODE_DELETE_SELECTED = -1;                // значение, переданное в показ диалога удаления, значит надо удалить данные из таск-процедуры
    /**
     * Preference key holding the last trash-scan day as a count of days since the Unix epoch.
     */
    private String KEY_LAST_SCAN_DAY = "last_trash_scan";        // ключ в настройках, содержащий значение последнего дня сканирования
    /**
     * True between onScaleBegin and onScaleEnd; it keeps onTouchModeZoom from panning and makes
     * isZoomMode true while fingers pinch.
     */
    public boolean hook_scale_mode = false;                // хук масштабирования
    public float _final_scale = 1.0f;                    // при событии ондаблклик, конечное значение масштаба
    public float _final_pos_x = 1.0f;                    // при событии ондаблклик, конечное значение X точки касания (сместив на центр экрана)
    public float _final_pos_y = 1.0f;                    // при событии ондаблклик, конечное значение Y точки касания (сместив на центр экрана)
    public ProgressBar progressWait = null;
    public String FOLDER_TRASH = ".Trash";
    public String FILE_NO_MEDIA = ".nomedia";
    /**
     * Stream last opened by getInputStream; getInputStream closes it before opening a new one and
     * setViewerImage closes and clears it.
     */
    private InputStream _srcStream = null;                    // поток изображения, хоть и костыль, но пока пойдет
    public boolean isSrcValid = false;                    // если true то обьект zoomer заполнен данными о картинке
    /**
     * Created lazily by taskDecodeRegion from getInputStream and recycled and cleared by
     * setViewerImage when the image changes.
     */
    private BitmapRegionDecoder bitmapRegionDecoder = null; // декодер отдельной области
    private taskDecodeRegion taskRegion = null;            // таск декодирования отдельной области
    private taskLoadZoomImage taskZoomImgLoad = null;    // таск предварительной загрузки изображения для зума
    /**
     * Source rectangle of the last region decode; updateRegion and taskDecodeRegion skip a decode
     * that would produce the same one, and setViewerImage resets all four to 0.
     */
    private int _last_region_x = 0;            // последние значения региона, таска и контрола, а надо ли?
    private int _last_region_y = 0;
    private int _last_region_w = 0;
    private int _last_region_h = 0;
    /**
     * Focus point of the current pinch, recorded by onScaleBegin.
     */
    private float _scale_focus_x = 0;
    private float _scale_focus_y = 0;            // центр события скейлинга
    /**
     * Time the last pinch ended; initTouch ignores pan events for 200 ms after it so lifting the
     * fingers does not jump the picture.
     */
    private long _scale_time_end = 0;
    /**
     * Index handed to the delete dialog, read when Yes is pressed; MODE_DELETE_SELECTED means the
     * selected files.
     */
    private int _delete_file_index = -1;                // ссылка на индекс файла, который нужно удалить
    /**
     * '|'-joined full folder paths in the same order as the labels of the last folder dialog, so a
     * dialog position maps to a path.
     */
    private String listFoldersLevel = "";
    /**
     * Position chosen in the move dialog; -1 until the user picks a folder.
     */
    private int listFoldersIndex = -1;            // индекс выбранной папки
    /**
     * Counts completed swipes; reset by the constructor and scanFiles.
     */
    public int cntViews = 0; // количество просмотров картинки
    public boolean isFirstStart = true;
    private TClicksEngine CLICKS = null;
    /**
     * Set by scanFiles when the current folder is the trash folder; deleting then removes files
     * for good instead of moving them there.
     */
    private boolean isCurrentFolderTrash = false;
    /**
     * Base column count computed from screen width in init_grid; toogleViewGridMode adds
     * gridExtraColumnsCount to it.
     */
    public int gridColumns = 3;
    private String txt_yes = "Yes";
    private String txt_no = "No";
    private String txt_delete = "Delete";
    private String txt_delete_confirm_single = "Do you want to delete?";
    private String txt_delete_confirm_multi = "Do you really want to delete %d file(s)?";
    private String txt_choose_storage = "Choose folder";
    /**
     * Whether the viewer toolbar was visible before a swipe animation showed it; the animation end
     * hides it again if it was not.
     */
    private boolean _state_visible_tools = false; // состояние видимости панели инструментов на момент открытия скрола
    // --- параметры, сохраняемые в настройках
    String KEY_FOCUSED_FILENAME = "focused_file";
    String KEY_FOLDER = "folder"; // последняя папка, которая просматривалась
    String KEY_VIEW_MODE = "view_mode";
    String KEY_TIME = "time";
    String KEY_COLUMNS = "columns";
    // GRID
    private GridView gridView = null;
    TGalleryGridAdapter gridAdapter = null;
    private LinearLayout header_grid = null;
    /**
     * True while at least one grid item is selected; grid taps then toggle selection instead of
     * opening the viewer.
     */
    private boolean hook_grig_selection = false; // хук множественного выделения, последнюу операцию копировать/переместить/удалить
    public int selected_count = 0; // счетчик количества выбранных файлов
    /**
     * Selection count after the previous update_selection_panel call, used to detect the change
     * between none and some selected.
     */
    private int _selected_count_prev = 0; // прошлое значение количество выбранных файлов
    /**
     * Extra grid columns, 0 to MAX_COL_EX_COUNT; saved in onPause and restored in onResume.
     */
    int gridExtraColumnsCount = 0;
    /**
     * Progress dialog of the running TTaskFileOperation, created in its onPreExecute and dismissed
     * in onPostExecute.
     */
    ProgressDialog progressDialog; // диалог прогресса файловых операций

    /**
     * Asset font whose letters are drawn as icons on the buttons set up in init_icons.
     */
    String ASSET_FONT_ICONS = "gallery.ttf";
    Typeface FONT_ICON = null;

    /**
     * Fed touch events by initTouch only for a focused image when no swipe is running.
     */
    private ScaleGestureDetector mScaleDetector; // масштабирование - Не трогать ***

    // ---------------------------------------------------------------------
    public TGalleryEngine(Activity act, viewMode homeViewMode, boolean debug) {
        // ---------------------------------------------------------------------
        super();
        this._activity = act;
        // Only the base context is kept for system services; views and dialogs use _activity.
        this.context = act.getBaseContext();
        this.logic_home_view_mode = homeViewMode;
        this.debug = debug;

        // ---------------------------------------------------------------------
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Screen size is also given to zoomer, which uses it as the source size for video entries.
        screen_w = metrics.widthPixels;
        screen_h = metrics.heightPixels;
        zoomer.screenW = metrics.widthPixels;
        zoomer.screenH = metrics.heightPixels;

        view_bottom = (ImageView) _activity.findViewById(R.id.img_bot);
        view_viewer = (ImageView) _activity.findViewById(R.id.img_viewer);
        view_region = (ImageView) _activity.findViewById(R.id.img_region);
        view_top = (ImageView) _activity.findViewById(R.id.img_top);

        view_info = (LinearLayout) _activity.findViewById(R.id.info_window);
        // A percent of 0 hides the info window and restores the viewer's full alpha.
        animationStepActions(0);

        lblRealtime = (TextView) _activity.findViewById(R.id.lbl_realtime);
        showRealtimeInfo("", false);

        btn_play = (Button) _activity.findViewById(R.id.btn_play);
        videoPlayer = (VideoView) _activity.findViewById(R.id.videoView);
        // Hides both the play button and the video view.
        setVisiblePlay(false);
        progressWait = (ProgressBar) _activity.findViewById(R.id.progressWait);

        btn_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                play_focused_video();
            }
        });

        // The debug label is shown only in debug mode and hidden otherwise.
        if (debug) {
            lblDebug = (TextView) _activity.findViewById(R.id.lblDebug);
            lblDebug.setVisibility(View.VISIBLE);
        } else {
            lblDebug = (TextView) _activity.findViewById(R.id.lblDebug);
            lblDebug.setVisibility(View.GONE);
        }

        // Cache folder must be known before setFocus, whose TaskLoadThumb builds cache file names
        // from it.
        folder_cache = _getCacheFolder();
        // The list is still empty here, so focus becomes -1, setViewerImage shows the empty-folder
        // notice and the thumb task finds no item. currentViewMode is still null, so setFocus does
        // not touch the grid, whose adapter does not exist yet.
        setFocus(0);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        cntViews = 0;
        // ---------------------------------------------------------------------
        init_icons();
        init_grid(); // инициализация грид-вью и диалогового окна
        init_buttons_viewer();
        // onKeyEvent calls CLICKS, so it has to exist before key events arrive.
        init_clicks_engine();

        // Shows the home mode's panels; the folder is scanned later, in onResume.
        setViewMode(logic_home_view_mode);

        // The trash scan is only scheduled here; it runs two seconds later.
        runTaskTrash(); // фоновая очистка корзины
    }

    // --------------------------------------------------------------------- отложенный запуск очистки корзины
    private void runTaskTrash() {
        // Handler on the constructor's thread, normally the main one, which AsyncTask.execute
        // expects; the two-second delay keeps the scan out of startup.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TTaskTrash tTrash = new TTaskTrash();
                tTrash.execute();
            }
        }, 2000);
    }

    // --------------------------------------------------------------------- Scale listener ***
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors from the detector are relative to the previous step, so they multiply
            // the current zoomer.scale.
            float _oldScale = zoomer.scale;

            float mScaleFactor = zoomer.scale;
            mScaleFactor *= detector.getScaleFactor();

            // проверка на границы мин-макс
            mScaleFactor = Math.max(zoomer.scaleMin, Math.min(mScaleFactor, zoomer.scaleMax));

            // Multiplying the offset by the scale ratio keeps the same image point at the view
            // center: scale 0.27 to 0.54 is a ratio of 2, so an offset of -100 becomes -200.
            float scaleRatio = mScaleFactor / _oldScale;
            float _oldPosX = view_viewer.getX();
            float _oldPosY = view_viewer.getY();

            float _newPosX = _oldPosX * scaleRatio;
            float _newPosY = _oldPosY * scaleRatio;

            // setZoom must run first because it recomputes the pan limits that setZoomPosition
            // clamps the new offset to.
            setZoom(mScaleFactor);
            setZoomPosition(_newPosX, _newPosY);
            showRealtimeInfo(String.format("x %.02f", mScaleFactor), true);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (debug) {
                toLog("onScaleBegin");
            }

            // A pinch records its focus and hides the info window only once, on its first begin.
            if (!hook_scale_mode) {
                _scale_focus_x = detector.getFocusX();
                _scale_focus_y = detector.getFocusY();
                hook_scale_mode = true;
                animationStepActions(0);
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (debug) {
                toLog("onScaleEnd");
            }
            hook_scale_mode = false;
            // The end time starts the 200 ms window in which initTouch ignores panning.
            _scale_time_end = System.currentTimeMillis();
            // Decodes a full-resolution region for the new scale if the preview is now too coarse.
            onScaleEndUpdate();
            showRealtimeInfo("", false);
        }
    }


    // =====================================================================
    // --------------------------------------------------------------------- Trash Scanner
    private class TTaskTrash extends AsyncTask<Void, Void, Void> {
        private String folderTrash = ""; // папка с файлами, которые надо сканировать
        private boolean need_exit = false; // если true то прерывание задачи

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            folderTrash = getFolderTrash();
            if (debug) {
                toLog("TTaskTrash - begin: " + folderTrash);
            }

            // Day number since the Unix epoch, counted in UTC; it changes once every 24 hours.
            long curr_day = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
            SharedPreferences sPref = getPref();
            long last_scan_day = sPref.getLong(KEY_LAST_SCAN_DAY, 0);
            if (debug) {
                toLog(" > CurrDay: " + curr_day + ", LastScanDay: " + last_scan_day);
            }

            // The day is stored before the scan runs, so a later start on the same day skips even
            // if this scan deleted nothing.
            if (curr_day == last_scan_day) { // сегодня уже сканировали
                need_exit = true;
            } else {
                SharedPreferences sharedPref = getPref();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong(KEY_LAST_SCAN_DAY, curr_day);
                editor.commit();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (debug) {
                toLog("TTaskTrash - end");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (need_exit) {
                if (debug) {
                    toLog("TTaskTrash - need_exit");
                }
            } else {
                // Creates the trash folder and its .nomedia marker if they are missing, so the
                // scan below also sets the folder up.
                prepareTrashFolder();
                File fTrash = new File(folderTrash);

                if (fTrash.exists()) {
                    File[] _list_trash = fTrash.listFiles();
                    if (_list_trash != null) {

                        for (File f : _list_trash) {
                            if (!f.getName().equals(FILE_NO_MEDIA)) {
                                // Whole days since the last change; a file changed 30 days and 2
                                // hours ago gives 30 and is deleted, 29 days 23 hours gives 29 and
                                // is kept.
                                Long timeDiff = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - f.lastModified());
                                if (debug) {
                                    toLog(" > " + f.getName() + " Time diff: " + timeDiff + " days");
                                }

                                if (timeDiff > 29) {
                                    // delete file
                                    try {
                                        if (debug) {
                                            toLog(" > Need Delete:" + f.getName() + " Time diff: " + timeDiff + " days");
                                        }
                                        // File.delete returns false rather than throwing when a
                                        // file cannot be removed, so this catch sees only runtime
                                        // exceptions.
                                        f.delete();
                                    } catch (Exception e) {
                                        toLog("Can not delete file from trash: " + f.getName());
                                    }
                                }
                            }
                        }
                    }
                }

            }

            return null;
        }
    }
    // --------------------------------------------------------------------- Загрузка мини-колекции
    class TaskPredictScanner extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (debug) {
                toLog("TaskPredictScanner - start");
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is walked here, on the main thread, which is the one that rescans it and
            // deletes from it.
            for (int i = 0; i < files_list.size(); i++) {
                TGalleryFileData item = files_list.get(i);
                if (debug) {
                    toLog(" > TaskPredictScanner : " + item.filename);
                }

                // Entries whose thumb task is running are left alone so a bitmap being written is
                // not recycled.
                if (!item.hook_busy_thumb) {
                    // Inside the window a missing thumb is loaded and kept (needRecycle false);
                    // outside it an existing thumb is recycled and cleared.
                    if (Math.abs(focused_index - i) < THUMB_IN_MEM_COUNT) {
                        if (item.thumb == null) {
                            runTaskForIndex(i, false);
                        }
                    } else {
                        if (item.thumb != null) {
                            item.thumb.recycle();
                            item.thumb = null;
                            if (debug) {
                                toLog(" > recycle: " + i);
                            }
                        }
                    }
                }

            }
            if (debug) {
                toLog("TaskPredictScanner - end");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    // --------------------------------------------------------------------- TaskParser
    class TaskLoadThumb extends AsyncTask<Void, Void, Void> {
        /**
         * Index into files_list; a negative index makes the whole task do nothing.
         */
        int index = -1;
        boolean file_in_cache = false;
        TGalleryFileData item = null;
        String cache_filename = "";
        /**
         * Set by setFocus: the result is shown in the viewer and starts the predict pass.
         */
        Boolean firstFocus = false;
        /**
         * Kept true by callers that only want the cache file written; the thumb is then recycled
         * once the task ends.
         */
        Boolean needRecycle = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (debug) {
                toLog("Start task for index: " + index);
            }

            if (index >= 0) {
                item = files_list.get(index);

                // hook_busy_thumb lets only one task work on an entry at a time; a later task
                // finds it set, drops the item and does nothing.
                if (item.hook_busy_thumb) {
                    item = null;
                } else {
                    item.hook_busy_thumb = true;

                    File f = new File(item.folder + item.filename);
                    if (f.exists()) {
                        // Cache key is file length, a dash and getSimpleHash of the full path, so
                        // a file of 1000 bytes at path "ab" gets "1000-2-195". Storing it in
                        // item.file_hash lets getCacheFilePath reuse it.
                        item.file_hash = f.length() + "-" + getSimpleHash(asPath(item.folder) + item.filename);
                        cache_filename = asPath(folder_cache) + item.file_hash + ".jpg";
                        File cf = new File(cache_filename);
                        // Decided on the main thread before the background step, which then only
                        // reads this flag.
                        file_in_cache = cf.exists();
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (item != null) {
                // Only images and videos get thumbs; item stays claimed but untouched for other
                // types.
                if (item.file_type == fileType.ftImage) {
                    process_photo();
                } else if (item.file_type == fileType.ftVideo) {
                    process_video();
                }
            }
            return null;
        }

        protected void process_photo() {
            // Reads the source resolution into item.srcW/srcH whether or not the cache exists.
            readSrcImgSize(index); // чтение размеров исходника

            if (file_in_cache) {
                if (debug) {
                    toLog(" > file photo " + index + " - load from cache: " + cache_filename);
                }
                try {
                    // The cached JPEG was written at 400 px width, so decodeScaledFile loads it at
                    // full size; a failed decode leaves thumb null.
                    item.thumb = decodeScaledFile(new File(cache_filename));
                } catch (Exception e) {
                }
            } else {
                if (debug) {
                    toLog(" > file photo" + index + " - cashe not found, create new");
                }
                // Height 0 makes getThumbnailFromPhoto derive the height from the source aspect
                // ratio.
                item.thumb = getThumbnailFromPhoto(asPath(item.folder) + item.filename, THUMB_SIZE_W, 0);
                saveThumbToCache();
            }
        }

        protected void process_video() {
            if (file_in_cache) {
                if (debug) {
                    toLog(" > file video " + index + " - load from cache: " + cache_filename);
                }
                try {
                    item.thumb = decodeScaledFile(new File(cache_filename));
                } catch (Exception e) {
                }
            } else {
                if (debug) {
                    toLog(" > file video "+ index + " - cashe not found, create new");
                }
                // Frame thumbnail from the platform; null if the video cannot be read.
                item.thumb = getThumbnailFromVideo(asPath(item.folder) + item.filename);
                saveThumbToCache();
            }
        }

        /**
         * Writes item.thumb as JPEG to cache_filename; any failure is printed and the thumb stays
         * in memory.
         */
        protected void saveThumbToCache() {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(cache_filename);
                item.thumb.compress(Bitmap.CompressFormat.JPEG, THUMB_QUALITY, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (debug) {
                toLog(" > task complete: " + index);
            }

            if (item != null) {
                // The focused entry is shown again, not necessarily this task's index, because
                // focus may have moved while the task ran.
                if (firstFocus) {
                    setViewerImage(focused_index);
                    updateVisible(false, true, false);

                    run_predict_scanner();
                } else {
                    // needRecycle frees a bitmap that was only wanted for the cache; otherwise the
                    // thumb is kept and shown if its entry is still focused.
                    if (needRecycle) {
                        if (item.thumb != null) {
                            item.thumb.recycle();
                            item.thumb = null;
                            if (debug) {
                                toLog(" > recycle bitmap: " + index);
                            }
                        }
                    } else {
                        if (focused_index == index) {
                            setViewerImage(focused_index);
                        }
                    }
                }

                // Released last so TaskPredictScanner and later tasks may use the entry again.
                item.hook_busy_thumb = false;
            }
        }
    }
    // --------------------------------------------------------------------- Operation
    private class TTaskFileOperation extends AsyncTask<Void, Void, Void> {
        public fileOperation fileOperation_2;
        public String destFolder = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (debug) {
                toLog("TTaskFileOperation - start: " + fileOperation_2);
            }

            progressDialog = new ProgressDialog(_activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            String txt_title = "";
            if (fileOperation_2 == fileOperation.foCopy) {
                txt_title = "Copy";
            } else if (fileOperation_2 == fileOperation.foMove) {
                txt_title = "Move";
            } else if (fileOperation_2 == fileOperation.foDelete) {
                txt_title = "Delete";
            }

            progressDialog.setTitle(txt_title);
            progressDialog.setMessage("...");
            // Progress counts selected files, so the maximum is the selection count taken when the
            // task starts.
            progressDialog.setMax(selected_count);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (debug) {
                toLog("TTaskFileOperation - end");
            }
            setSelectAll(false);
            scanFiles(folder_current);
            progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (fileOperation_2 == fileOperation.foDelete) {
                // Deleting normally moves files into the trash folder, which must exist first.
                prepareTrashFolder();
            }

            int done = 0;
            for (int i = 0; i < files_list.size(); i++) {
                TGalleryFileData item = files_list.get(i);

                if (item.selected) {
                    String oldFilename = "";
                    String newFilename = "";
                    oldFilename = asPath(item.folder) + item.filename;
                    if (fileOperation_2 != fileOperation.foDelete) {
                        newFilename = asPath(destFolder) + item.filename;
                    }

                    // done counts only selected entries, so with files 2 and 7 selected the dialog
                    // shows 1 and then 2.
                    final int iPr = ++done;
                    // ProgressDialog may only be touched on the UI thread; iPr (the count of
                    // selected files reached) and item are effectively final copies for the Runnable.
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage(item.filename);
                            progressDialog.setProgress(iPr);
                        }
                    });

                    // Cache names contain the file path, so move and delete remove both cache
                    // files while the entry still has its old path; copy keeps them for the
                    // original.
                    if (fileOperation_2 != fileOperation.foCopy) {
                        deleteCacheByIndex(i);
                    }

                    if (fileOperation_2 == fileOperation.foCopy) {
                        sasFiles.fileCopy(oldFilename, newFilename);
                        // The new copy is reported to the media scanner; a move reports both the
                        // old and the new path.
                        update_media_scanner(newFilename);
                    } else if (fileOperation_2 == fileOperation.foMove) {
                        sasFiles.fileMove(oldFilename, newFilename);
                        update_media_scanner(oldFilename);
                        update_media_scanner(newFilename);
                    } else if (fileOperation_2 == fileOperation.foDelete) {
                        // In the trash folder delete is final; elsewhere the file is moved into
                        // the trash and only the old path is reported.
                        if (isCurrentFolderTrash) {
                            sasFiles.fileDelete(oldFilename);
                        } else {
                            newFilename = asPath(getFolderTrash()) + item.filename;
                            sasFiles.fileMove(oldFilename, newFilename);
                            update_media_scanner(oldFilename);
                        }
                    }

                    if (debug) {
                        toLog(" > old: " + oldFilename);
                        toLog(" > new: " + newFilename);
                    }
                }
            }
            return null;
        }
    }

    // --------------------------------------------------------------------- Грид с запоминанием индекса

    // =====================================================================
    public class TTaskGridThumbScaner extends AsyncTask<Void, Void, Void> {
        public Bitmap thumb = null; // целевая миниатюра
        public int position = 0;
        private String folder_cache = "";
        private String fileName = "";
        private String file_cache_min = ""; // кеш миниатюры (маленький)
        fileType currFileType;
        boolean cache_min = false;
        boolean cache_max = false;
        int degree = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            TGalleryFileData item = gridAdapter.items.get(position);
            currFileType = item.file_type;
            file_cache_min = getCacheFilePath(position, true);
            degree = item.degree; // для повышения производительности, берем заранее значение градуса

            // шаг 1: проверить наличие файла кеша, если есть то присвоить в строку имя файла
            if (isCacheFileExists(position, true)) {
                cache_min = true;
                fileName = file_cache_min;
            } else {
                cache_max = isCacheFileExists(position, false); // проверка основного кеша
                if (cache_max) {
                    fileName = getCacheFilePath(position, false);
                } else {
                    // шаг 2: если файла кеша не оказалось, берем исходный файл
                    fileName = item.folder + item.filename;
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A rescan may have replaced the list, so the position is checked again before writing
            // into it; a cancelled task gets onCancelled instead of this method.
            if (!isCancelled() && isValidIndex(position)) {
                TGalleryFileData item = gridAdapter.items.get(position);
                item.thumb_mini = thumb;
                item.is_completed = true;
                gridAdapter.notifyDataSetChanged();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean need_save_thumb = false;
            if (!isCancelled()) {

                // шаг 3: если файл кеша есть, то загрузить его в битмап, если нет - прочесть исходник и сохранить миниатюру в кеш
                if (cache_min) {
                    // обычный бинарник, это хорошо
                    thumb = decodeScaledFile(new File(fileName));
                } else {

                    // Anything not from the "-min" cache is saved there afterwards so the next
                    // pass can use it.
                    if (cache_max) { // попытка получить из кеша основного, плохо
                        need_save_thumb = true;
                        // Both sizes are given, so extractThumbnail center-crops to a 200x200
                        // square.
                        thumb = getThumbnailFromPhoto(fileName, 200, 200);
                    } else {
                        need_save_thumb = true;
                        if (currFileType == fileType.ftImage) {
                            thumb = getThumbnailFromPhoto(fileName, 200, 200);
                        } else if (currFileType == fileType.ftVideo) {
                            thumb = getThumbnailFromVideo(fileName);
                        }
                    }
                }

                if (!isCancelled()) {
                    // Rotation follows EXIF before saving, so the "-min" file stores the rotated
                    // image and one loaded from it is not turned again.
                    if (use_exif_orientation && degree != 0 && !cache_min) {
                        thumb = rotateBitmap(thumb, degree);
                    }

                    if (!isCancelled()) {
                        if (need_save_thumb) {
                            // A failed decode leaves thumb null and nothing is written.
                            if (thumb != null) {
                                saveThumbCache(thumb, file_cache_min);
                            }
                        }
                    }
                }
            }

            return null;
        }
    }

    // =====================================================================
    private class taskLoadZoomImage extends AsyncTask<Void, Void, Void> {
        boolean need_cancel = false;
        Bitmap bmp = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (debug) {
                toLog("Start " + "taskLoadZoomImage" + "...");
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (bmp != null) {
                view_viewer.setImageBitmap(bmp);
                Rect bounds = view_viewer.getDrawable().getBounds();
                // The preview's size is what needRegionDecoder compares the zoomed size with.
                zoomer.previewW = bounds.width();
                zoomer.previewH = bounds.height();
                report_img_view_size();
            }

            if (debug) {
                toLog("end " + "taskLoadZoomImage" + "...");
            }

            // Cleared so the next setViewerImage may start a new load.
            taskZoomImgLoad = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String fExt = sasFiles.extractFileExt(zoomer.sourceFile).toLowerCase();
            if (isSupportedImage(zoomer.sourceFile)) {
                bmp = getScaledBitmap(SCALED_REQ_MAX, SCALED_REQ_MAX);
            }

            if (fExt.equals("mp4")) {
            }

            return null;
        }
    }

    // =====================================================================
    private class taskDecodeRegion extends AsyncTask<Void, Void, Void> {
        boolean need_cancel = false;
        int sLeft = 0;
        int sTop = 0;
        int sWidth = 0;
        int sHeigth = 0;
        Bitmap bmp = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_region.setVisibility(View.GONE);

            // A rectangle equal to the last decoded one is not decoded again and the region view
            // stays hidden.
            if (sLeft == _last_region_x && sTop == _last_region_y && sWidth == _last_region_w && sHeigth == _last_region_h) {
                need_cancel = true;
            }

            if (debug) {
                toLog("Start " + "taskDecodeRegion" + "...");
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (!need_cancel) {
                if (bmp != null) {
                    view_region.setImageBitmap(bmp);
                    view_region.setVisibility(View.VISIBLE);
                }
            }

            if (debug) {
                toLog("end " + "taskDecodeRegion" + "...");
            }

            taskRegion = null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
        @Override
        protected Void doInBackground(Void... params) {
            if (!need_cancel) {
                try {
                    if (bitmapRegionDecoder == null) {
                        // The decoder is made once per image from a new stream and reused for
                        // later regions until setViewerImage recycles it.
                        bitmapRegionDecoder = BitmapRegionDecoder.newInstance(getInputStream(), false);
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel instead of four, halving the memory of
                    // large regions.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Coordinates are source pixels, so a region of 1000,0,2000,3555 is taken
                    // directly from the file.
                    bmp = bitmapRegionDecoder.decodeRegion(new Rect(sLeft, sTop, sLeft + sWidth, sTop + sHeigth), options);

                    // Only a successful decode updates the last region, so a failed one is tried
                    // again next time.
                    _last_region_x = sLeft;
                    _last_region_y = sTop;
                    _last_region_w = sWidth;
                    _last_region_h = sHeigth;

                    if (debug) {
                        toLog(" > task: region: " + sLeft + "," + sTop + ", " + sWidth + ", " + sHeigth);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            return null;
        }
    }

    // =====================================================================
    private class TGalleryFolderDataEx {
        /**
         * Parent path with a trailing slash; Folder plus Name gives the full path.
         */
        String Folder;
        String Name;
        /**
         * Label for the dialog, such as "DCIM/Camera", or "Trash" for the trash folder.
         */
        String NiceName;
        /**
         * Number of supported files directly inside the folder.
         */
        int filesCount;
        String coverName; // имя файла, которой будет отображаться в качестве обложки

        public TGalleryFolderDataEx() {
            Folder = "";
            Name = "";
            NiceName = "";
            filesCount = 0;
            coverName = "";
        }
    }

    // =====================================================================
    private class ZoomProperties {
        public int screenW = 0;
        public int screenH = 0;
        public float scale = 0;
        public float scaleMax = 6;
        public float scaleMin = 0;
        public int sourceW = 0;
        public int sourceH = 0;
        /**
         * Width divided by height of the source.
         */
        public float sourceRatio = 0;
        public int viewW = 0;
        public int viewH = 0;
        /**
         * Size of the image fitted into the view at scaleMin.
         */
        public float thumbW = 0;
        public float thumbH = 0;
        public float zoomedW = 0;
        public float zoomedH = 0;
        /**
         * Source rectangle visible in the view, in source pixels, filled by onChangeScale and
         * updatePos.
         */
        public float regionW = 0;
        public float regionH = 0;
        public float regionX = 0;
        public float regionY = 0;
        /**
         * Largest view offset on each axis before an image edge crosses the view's center line.
         */
        public float boundaryX = 0;
        public float boundaryY = 0;
        /**
         * Size of the sampled preview bitmap; 0 until taskLoadZoomImage delivers one.
         */
        public int previewW = 0;
        public int previewH = 0;
        public String sourceImgType = "";
        public String sourceFile = "";


        /**
         * Sets the source and view sizes and computes the fit scale. A 4000x3000 photo in a
         * 1080x1920 view fits to width: thumb 1080x810, scaleMin 0.27. A 3000x4000 photo in a
         * 1920x1080 view first gets 1920x2560, which is too tall, so it fits to height instead:
         * 810x1080, scaleMin 0.27.
         */
        public void setSource(int sW, int sH, int vW, int vH) {
            sourceW = sW;
            sourceH = sH;
            sourceRatio = (float) sourceW / (float) sourceH;

            viewW = vW;
            viewH = vH;

            // These starting values are always replaced by the landscape fit just below.
            thumbW = 320f;
            thumbH = 240f;
            _calcPhotoThumbSize(false); // расчет ландшафтной обложки

            if (thumbH > viewH) {
                _calcPhotoThumbSize(true); // смена ориентации обложки
            }

            // The fit scale is the fitted width over the source width, and the image starts at
            // that scale.
            scaleMin = thumbW / sourceW;
            scale = scaleMin;
        }

        private void _calcPhotoThumbSize(boolean asPortrait) {
            if (asPortrait) {
                thumbH = viewH;
                thumbW = thumbH * sourceRatio;
            } else {
                thumbW = viewW;
                thumbH = thumbW / sourceRatio;
            }
        }

        public void setScale(float newScale) {
            scale = newScale;
            onChangeScale();
        }

        /**
         * Recomputes derived sizes for the current scale. 4000x3000 at 0.54 in 1080x1920 gives
         * 2160x1620 zoomed, boundaryX 540, boundaryY 150, and a visible region of 2000x3555 source
         * pixels.
         */
        public void onChangeScale() {
            zoomedW = sourceW * scale;             // размер зума в точках
            zoomedH = sourceH * scale;
            // The absolute value means an axis where the image is smaller than the view can still
            // move within the empty space by half its width.
            boundaryX = Math.abs((zoomedW - viewW) / 2); // границы чтобы нельзя заезжать краями за центр (для каждой оси)
            boundaryY = Math.abs((zoomedH - viewH) / 2);
            regionW = viewW / scale;                // размер области для расчета региона
            regionH = viewH / scale;
        }

        public void updatePos(float sX, float sY) {
            /*
                 - пересчитывает смещение в проценты
                 - устанавливает regionX и regionY относительно размеров оригинального (не сжатого) размера
            */
            onChangeScale();

            // Left edge of the visible part in zoomed pixels, converted to a share of the zoomed
            // size and then to source pixels. Zoomed 2160 in a 1080 view with offset 0 gives 540,
            // which is 25%, or 1000 of 4000 source pixels, so the centered window covers 1000 to
            // 3000.
            float _regionX = ((zoomedW - viewW) / 2) - sX;
            float _regionY = ((zoomedH - viewH) / 2) - sY;
            float _regionPX = _regionX * 100 / zoomedW;
            float _regionPY = _regionY * 100 / zoomedH;

            regionX = sourceW * _regionPX / 100; // установка регионов в точки, относительно данных о изображении, а не от размеров проекции
            regionY = sourceH * _regionPY / 100;
        }

        public boolean needRegionDecoder() {
            // A region decode is only worth it when the zoomed image is larger than the preview on
            // both axes: a 2000x1500 preview zoomed to 2160x1620 qualifies, and before any preview
            // exists the zero sizes keep it off.
            return previewW > 0 && previewH > 0 && previewW < zoomedW && previewH < zoomedH;
        }
    }

    // =====================================================================
    private String getFolderTrash() {
        File path = Environment.getExternalStoragePublicDirectory(FOLDER_TRASH);

        if (debug) {
            toLog("getFolderTrash: " + path.getPath());
        }

        return asPath(path.getPath());
    }

    // --------------------------------------------------------------------- Папка корзины с .nomedia, чтобы медиа-библиотека ее не сканировала
    private void prepareTrashFolder() {
        File folderTrash = new File(getFolderTrash());
        if (!folderTrash.exists()) {
            folderTrash.mkdirs();
        }

        File noMedia = new File(asPath(folderTrash.getPath()) + FILE_NO_MEDIA);
        if (!noMedia.exists()) {
            try {
                Writer writer = new BufferedWriter(new FileWriter(noMedia));
                writer.write("");
                writer.close();
            } catch (IOException e) {
                toLog("Can not prepare Trash folder");
            }
        }
    }

    // ---------------------------------------------------------------------
    public boolean srcLoadFromFile(String fileName) {
        // шаг 1: вычислить фактический размер фотографии
        if (debug) {
            toLog("srcLoadFromFile: " + fileName);
        }
        boolean res = false;

        isSrcValid = false;
        zoomer.sourceFile = fileName;
        File f = new File(zoomer.sourceFile);
        if (f.exists()) {
            try {
                isSrcValid = true;

                if (isSupportedImage(zoomer.sourceFile)) {
                    calcSrcDimension();
                }

                res = true;
            } catch (Exception e) {
                e.printStackTrace();
                toLog(" > Can not load src file: " + fileName);
            }
        }


        return res;
    }

    // ---------------------------------------------------------------------
    public boolean calcSrcDimension() {
        boolean res = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getInputStream(), null, options);

            // View size comes from view_viewer at this moment, so a viewer that has not been laid
            // out yet gives a zero-sized view.
            zoomer.setSource(options.outWidth, options.outHeight, view_viewer.getWidth(), view_viewer.getHeight());
            zoomer.sourceImgType = options.outMimeType;

            if (options.outWidth > 0 && options.outHeight > 0) {
                res = true;
            } else {
                res = false;
            }

            if (debug) {
                toLog("calcSrcDimension: " + options.outWidth + "x" + options.outHeight + " Type: " + zoomer.sourceImgType);
            }
        } catch (Exception e) {
            toLog("Can not calcSrcDimension");
        }

        return res;
    }

    // --------------------------------------------------------------------- Обертка методов - проще в пользовании
    public Bitmap getScaledBitmap(int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (debug) {
            toLog("getScaledBitmap(" + reqWidth + ", " + reqHeight + ") Src[" + zoomer.sourceW + "x" + zoomer.sourceH + "]");
        }

        try {
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = calcBitmapSampleSize(zoomer.sourceW, zoomer.sourceH, reqWidth, reqHeight);
            bitmap = BitmapFactory.decodeStream(getInputStream(), null, o2);
        } catch (Exception e) {
            toLog(" > can not decodeStream with sampleSize");
        }

        return bitmap;
    }

    // =====================================================================
    public int calcBitmapSampleSize(int srcW, int srcH, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = srcW;
        final int height = srcH;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // ---------------------------------------------------------------------
    public InputStream getInputStream() {
        if (debug) {
            toLog("getInputStream() : " + zoomer.sourceFile);
        }

        // Opens a new stream on every call and keeps it in _srcStream, closing the one it held,
        // which its decode has read; a missing file returns whatever stream the field held before.
        try {
            File fs = new File(zoomer.sourceFile);
            if (fs.exists()) {
                if (_srcStream != null) {
                    _srcStream.close();
                }
                _srcStream = context.getContentResolver().openInputStream(Uri.fromFile(fs));
            } else {
                if (debug) {
                    toLog(" > File not found for input stream: " + zoomer.sourceFile);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "StreamFile create error: " + zoomer.sourceFile);
        }

        if (_srcStream == null && debug) {
            toLog(" > stream == null");
        }

        try {
            if (debug) {
                toLog(" > stream size: " + _srcStream.available());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return _srcStream;
    }

    // ---------------------------------------------------------------------
    public void cancelPartialDecodingTask() {
        if (taskRegion != null) {
            if (!taskRegion.isCancelled()) {
                if (debug) {
                    toLog("cancelPartialDecodingTask...");
                }
                taskRegion.cancel(true);
                view_region.setVisibility(View.GONE);
            }
        }

        taskRegion = null;
    }

    // ---------------------------------------------------------------------
    public void cancelZoomLoadTask() {
        if (taskZoomImgLoad != null) {
            if (!taskZoomImgLoad.isCancelled()) {
                if (debug) {
                    toLog("cancelZoomLoadTask...");
                }
                taskZoomImgLoad.cancel(true);
            }
        }
        taskZoomImgLoad = null;
    }

    // ---------------------------------------------------------------------
    public boolean updateRegion(int sLeft, int sTop, int sWidth, int sHeigth) {
        boolean z = true;
        if (sLeft == _last_region_x && sTop == _last_region_y && sWidth == _last_region_w && sHeigth == _last_region_h) {
            view_region.setVisibility(View.VISIBLE);
            z = false;
        } else {
            if (taskRegion != null) {
                cancelPartialDecodingTask();
            }

            // cancelPartialDecodingTask always leaves taskRegion null, so a new task is started
            // here.
            if (taskRegion == null) {
                taskRegion = new taskDecodeRegion();
                taskRegion.sLeft = sLeft;
                taskRegion.sTop = sTop;
                taskRegion.sWidth = sWidth;
                taskRegion.sHeigth = sHeigth;
                taskRegion.execute();
            }
        }

        return z;
    }

    // --------------------------------------------------------------------- Установка картинки в просмотрщик
    public void setViewerImage(int index) {
        if (debug) {
            toLog("setViewerImage(" + index + ")");
        }

        if (isValidIndex(index)) {
            index_in_viewer = index;
            TGalleryFileData item = files_list.get(index);
            // The thumb, which may still be null, is shown at once; taskLoadZoomImage later
            // replaces it with the sharper preview.
            view_viewer.setImageBitmap(item.thumb);

            if (debug) {
                toLog("setViewerImage: " + index + ", type: " + item.file_type + ", thumb null: " + (item.thumb == null));
            }

            cancelPartialDecodingTask();
            cancelZoomLoadTask();
            // Forces getInputStream, a new BitmapRegionDecoder and a new region for the new file
            // instead of reusing the previous image's, whose stream and decoder are released.
            try {
                if (_srcStream != null) {
                    _srcStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            _srcStream = null;
            if (bitmapRegionDecoder != null) {
                bitmapRegionDecoder.recycle();
            }
            bitmapRegionDecoder = null;
            _last_region_x = _last_region_y = _last_region_w = _last_region_h = 0;

            // cancelZoomLoadTask has just set this field to null, so this branch is always taken.
            if (taskZoomImgLoad == null) {
                if (item.file_type == fileType.ftImage) {
                    if (debug) {
                        toLog(" > photo");
                    }

                    // Reading the source size here is what lets taskLoadZoomImage pick its sample
                    // size.
                    srcLoadFromFile(item.folder + item.filename);
                    taskZoomImgLoad = new taskLoadZoomImage();
                    taskZoomImgLoad.execute();
                } else if (item.file_type == fileType.ftVideo) {
                    if (debug) {
                        toLog(" > video");
                    }

                    view_region.setVisibility(View.GONE);
                    // Treating a video as a screen-sized source gives scaleMin 1, so isZoomMode
                    // stays false for videos.
                    zoomer.setSource(screen_w, screen_h, screen_w, screen_h);

                    if (debug) {
                        if (item.thumb == null) {
                            toLog(" > item.thumb == null");
                        } else {
                            toLog(" > item.thumb != null");
                        }
                    }
                }
            }
        } else {
            // Nothing left to show: the list is empty.
            index_in_viewer = -1;
            view_viewer.setImageBitmap(null);
            setEmptyListMode();
        }
    }

    // --------------------------------------------------------------------- Событие жеста: Просмотр и Зум ***
    public void initTouch(View v) {
        body = v;

        body.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false while an animation runs or the list is empty lets the rest of
                // that gesture pass by.
                if (hook_touch_busy || isEmptyList()) {
                    return false;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (debug) {
                            report_img_view_size();
                        }
                    }

                    // Runs before the mode handlers because they read the direction and tap times
                    // it sets on this same event.
                    onTouchModeCommon(v, event);

                    if (!hook_nav_process) {
                        if (getFocusedFileType() == fileType.ftImage) {
                            mScaleDetector.onTouchEvent(event);
                        }
                    }

                    // Zoom mode is checked before direction, so once zoomed every drag pans
                    // instead of swiping.
                    if (isZoomMode()) {
                        if (System.currentTimeMillis() - _scale_time_end > 200) { // в миллисекундах, если пришли с жеста масштабировщика, тогда не обрабатываем touch-события
                            onTouchModeZoom(v, event);
                        }
                    } else {
                        if (swipeDirection == swipeDirectionType.sdLeft || swipeDirection == swipeDirectionType.sdRight || swipeDirection == swipeDirectionType.sdNone) {
                            onTouchModeList(v, event);
                        } else {
                            onTouchModeTopDown(v, event);
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hook_touch_down = false;

                        if (debug) {
                            updateDebugInfo();
                        }
                    }
                }

                // Returning true keeps the following move and up events of the gesture coming to
                // this listener.
                return true;
            }
        });

    }

    // --------------------------------------------------------------------- Общие переменные для начала события
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean onTouchModeCommon(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (debug) {
                toLog("onTouchModeCommon - ACTION_DOWN");
            }

            touch_start_x = event.getX();
            touch_start_y = event.getY();
            zoom_down_x = view_viewer.getX();
            zoom_down_y = view_viewer.getY();

            hook_touch_down = true;
            touch_time_down = System.currentTimeMillis();

            swipeDirection = swipeDirectionType.sdNone;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (hook_touch_down) {

                touch_curr_x = event.getX();
                touch_curr_y = event.getY();

                // The direction is fixed once per gesture: a move of dx -30, dy 10 gives sdLeft,
                // and later moves do not change it.
                if (swipeDirection == swipeDirectionType.sdNone) {
                    float dx = touch_curr_x - touch_start_x;
                    float dy = touch_curr_y - touch_start_y;

                    if (Math.abs(dx) > start_drag || Math.abs(dy) > start_drag) {
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx > 0) {
                                swipeDirection = swipeDirectionType.sdRight;
                            } else {
                                swipeDirection = swipeDirectionType.sdLeft;
                            }
                        } else {
                            if (dy > 0) {
                                swipeDirection = swipeDirectionType.sdBottom;
                            } else {
                                swipeDirection = swipeDirectionType.sdUp;
                            }
                        }
                    }
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touch_time_pressed = System.currentTimeMillis() - touch_time_down;
            // Time between this release and the previous one; onTouchModeList and onTouchModeZoom
            // read it as a double tap when under TIME_DOUBLE_TAP.
            double_tap_time = System.currentTimeMillis() - touch_time_up;
            touch_time_up = System.currentTimeMillis();

            if (debug) {
                toLog("onTouchModeCommon - ACTION_UP");
            }
        }

        return true;
    }


    // --------------------------------------------------------------------- DRAG & DROP
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean onTouchModeList(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (debug) {
                toLog("onTouchModeList - ACTION_DOWN");
            }

            drag_offset_x = 0;
            drag_offset_y = 0;
            // Shows only the viewer; the top and bottom layers appear once a drag really starts.
            updateVisible(false, true, false);
            hook_need_img_setup = true;
            hook_return = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (hook_touch_down) {
                drag_offset_x = Math.round(event.getX() - touch_start_x);
                drag_offset_y = Math.round(event.getY() - touch_start_y);

                // A drag starts only when horizontal movement beats vertical and passes
                // start_drag.
                if (Math.abs(drag_offset_x) > Math.abs(drag_offset_y) && Math.abs(drag_offset_x) > start_drag) {
                    hook_drag = true;

                    if (drag_offset_x < 0) {
                        hook_is_back = true;

                        if (hook_need_img_setup) {
                            nav_prepare(true);
                        }

                        // Drag distance as a percent of screen width in integer math: -270 on a
                        // 1080 px screen gives 25.
                        animationStep(Math.abs(Math.round((drag_offset_x * 100) / screen_w)), true);
                    } else {
                        hook_is_back = false;

                        if (hook_need_img_setup) {
                            nav_prepare(false);
                        }

                        animationStep(Math.abs(Math.round((drag_offset_x * 100) / screen_w)), false);
                    }

                    // Shows both layers once, after nav_prepare has filled them.
                    if (hook_need_img_setup) {
                        updateVisible(true, false, true);
                    }

                    hook_need_img_setup = false;
                }
            }

            if (hook_drag) {
                if (!hook_is_back) {
                    // For a right drag the top layer starts one screen to the left and slides in;
                    // for a left drag it starts at 0 and slides out.
                    view_top.setX(-screen_w + drag_offset_x);
                } else {
                    view_top.setX(drag_offset_x);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (debug) {
                toLog("onTouchModeList - ACTION_UP");
            }

            hook_need_img_setup = true;

            if (hook_drag) {
                hook_touch_busy = true;

                boolean need_auto_move = false;

                // A quick flick under 300 ms always completes the swipe, whatever its length.
                if (touch_time_pressed < TIME_DOUBLE_TAP) {
                    need_auto_move = true;
                }

                if (!need_auto_move) {
                    // A slower drag must pass a third of the screen, more than 360 px on a 1080 px
                    // screen, or it snaps back.
                    if (Math.abs(drag_offset_x) > Math.abs(screen_w / 3)) {
                        need_auto_move = true;
                    }
                }

                if (need_auto_move) {
                    hook_return = false;
                    nav_move(hook_is_back);
                } else {
                    hook_return = true;
                    nav_cancel(hook_is_back);
                }

            } else {
                view_top.setX(0);

                // A tap toggles the toolbar; a double tap zooms in where it landed and hides the
                // toolbar.
                if (double_tap_time < TIME_DOUBLE_TAP) {
                    onDoubleTapList(new PointF(event.getX(), event.getY()));
                    toogleViewerTools(true, false);
                } else {
                    toogleViewerTools(false, false);
                }
            }

            hook_drag = false;
            drag_offset_x = 0;
            drag_offset_y = 0;
        }
        return true;
    }
    // --------------------------------------------------------------------- Zoom & Pan ***
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean onTouchModeZoom(View v, MotionEvent event) {
        boolean z = true;
        if (hook_scale_mode) {
            z = false;
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (debug) {
                    toLog("touch-zoom-down");
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Offset is the view's position at touch-down plus the finger's movement;
                // setZoomPosition clamps it to the pan limits.
                zoom_pos_x = zoom_down_x + event.getX() - touch_start_x;
                zoom_pos_y = zoom_down_y + event.getY() - touch_start_y;

                setZoomPosition(zoom_pos_x, zoom_pos_y);
                if (debug) {
                    report_img_view_size();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (debug) {
                    toLog("touch-zoom-up");
                }

                // At the fit scale there is nothing more to decode, so release does extra work
                // only when zoomed.
                if (zoomer.scale > zoomer.scaleMin) {
                    onScaleEndUpdate();
                    report_img_view_size();
                }


                if (double_tap_time < TIME_DOUBLE_TAP) {
                    onDoubleTapZoom(new PointF(event.getX(), event.getY()));
                }
            }
        }

        return z;
    }

    // --------------------------------------------------------------------- update, start decoder task etc.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onScaleEndUpdate() {
        if (debug) {
            toLog("onScaleEndUpdate()");
        }

        if (zoomer.scale > zoomer.scaleMin && zoomer.needRegionDecoder()) {
            // The region is computed from the view's actual offset after clamping.
            zoomer.updatePos(view_viewer.getX(), view_viewer.getY());
            updateRegion(Math.round(zoomer.regionX), Math.round(zoomer.regionY), Math.round(zoomer.regionW), Math.round(zoomer.regionH));
        } else {
            view_region.setVisibility(View.GONE);
        }
    }

    /**
     * Vertical swipes: an upward swipe fades the viewer toward the info window in proportion to
     * its length, and release restores it.
     */
    private boolean onTouchModeTopDown(View v, MotionEvent event) {
        int _swap_size_y = Math.round(Math.abs(event.getY() - touch_start_y));
        int _step_y = Math.round(screen_h / 5);

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Percent of screen height, doubled below, so half a screen already reaches full fade:
            // 480 px of 1920 gives 25, then 50, and an alpha of 0.5.
            float percent = (_swap_size_y * 100) / (screen_h);

            if (swipeDirection == swipeDirectionType.sdUp) {
                if (debug) {
                    toLog("Swipe Up...");
                }
                animationStepActions(Math.round(2f * percent));
            } else if (swipeDirection == swipeDirectionType.sdBottom) {
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (swipeDirection == swipeDirectionType.sdUp) {
                animationStepActions(0);
            }

            if (swipeDirection == swipeDirectionType.sdBottom) {
            }
        }

        return true;
    }

    /**
     * True while pinching or when the scale is above the fit scale.
     */
    public Boolean isZoomMode() {
        return hook_scale_mode || zoomer.scale / zoomer.scaleMin > 1;
    }

    // --------------------------------------------------------------------- Double tap
    private void onDoubleTapList(PointF point) {
        if (debug) {
            toLog("onDoubleTapList: (" + point.x + "x" + point.y + ")");
        }

        if (getFocusedFileType() == fileType.ftImage) {

            // Offset of the tap from the view center, in view pixels.
            _final_pos_x = (point.x - zoomer.viewW / 2);
            _final_pos_y = (point.y - zoomer.viewH / 2);

            _final_scale = 1f;

            if (zoomer.sourceW <= zoomer.thumbW || zoomer.sourceH <= zoomer.thumbH) {
                _final_scale = zoomer.scaleMin * 2;
            }
            // Converts view pixels to source pixels: a 4000 px source fitted to 1080 px gives
            // about 3.7. A tap 270 px right of center becomes an offset of about -1000, within the
            // boundaryX of 1460 at scale 1.
            float _tmp_scale = zoomer.sourceW / zoomer.thumbW;

            boolean useAnim = false;
            setZoom(_final_scale);

            if (!useAnim) {
                setZoomPosition(-_final_pos_x * _tmp_scale, -_final_pos_y * _tmp_scale);
            }

            if (debug) {
                report_img_view_size();
            }

            // Starts the region decode at once because the double tap gives no pinch-end event.
            onScaleEndUpdate();
        }
    }

    /**
     * Double tap while zoomed: returns to the fit scale, which also recenters the image.
     */
    private void onDoubleTapZoom(PointF point) {
        if (debug) {
            toLog("onDoubleTapZoom");
        }

        setZoom(zoomer.scaleMin);
        if (debug) {
            report_img_view_size();
        }

        update_nav_labels();
    }

    // --------------------------------------------------------------------- Navigation

    private boolean isValidIndex(int index) {
        // Bounds check against the current list, used before each read of files_list.
        return index >= 0 && index < files_list.size() && !isEmptyList();
    }

    /**
     * Returns the entry's in-memory thumb, or null for an invalid index or a thumb not loaded yet.
     */
    private Bitmap getThumbByIndex(int index) {
        if (debug) {
            toLog("getThumbByIndex(" + index + ")");
        }

        Bitmap thumb = null;
        if (isValidIndex(index)) {
            TGalleryFileData item = files_list.get(index);
            thumb = item.thumb;
        }

        return thumb;
    }

    /**
     * Decodes the entry's file from folder_current, sampled so both sides stay at least
     * SCALED_REQ_SIZE; null when the index is out of range or the file does not exist.
     */
    public Bitmap getBitmapByIndex(int index) {
        if (debug) {
            toLog("getBitmapByIndex(" + index + ")");
        }

        Bitmap bitmap = null;

        if (index >= 0 && index < files_list.size()) {
            TGalleryFileData item = files_list.get(index);
            String file_name = folder_current + "/" + item.filename;
            File imgFile = new File(file_name);

            if (imgFile != null) {
                if (imgFile.exists()) {
                    bitmap = decodeFile(imgFile);
                }
            }
        }

        return bitmap;
    }

    // --------------------------------------------------------------------- Decode file
    private Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        if (debug) {
            toLog("decodeFile(" + f.getName() + ")");
        }

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < SCALED_REQ_SIZE || height_tmp / 2 < SCALED_REQ_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
        }
        return bitmap;
    }

    // --------------------------------------------------------------------- Animator
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateTo(int xTo) {
        if (debug) {
            toLog("animateTo(" + xTo + ")");
        }

        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(Math.round((int) view_top.getX()), xTo);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int new_pos = (Integer) animation.getAnimatedValue();
                view_top.setX(new_pos);
                // Share of the screen covered: 540 px on a 1080 px screen gives 50; for a forward
                // move it is counted from the other side.
                int percent = Math.abs(Math.round((new_pos * 100) / screen_w));

                if (!hook_is_back) {
                    percent = 100 - percent;
                }

                animationStep(percent, hook_is_back);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (debug) {
                    toLog(" > end animation");
                }

                // Only the viewer remains visible; the top and bottom layers were needed only
                // during the slide.
                updateVisible(false, true, false);
                hook_touch_busy = false;
                hook_nav_process = false;
                animationStepActions(0);

                // Hides the toolbar again unless it was already visible when the animation began.
                if (!_state_visible_tools) {
                    toogleViewerTools(true, false);
                }
            }
        });

        // показ панелей снаружи
        _state_visible_tools = isPanelVisible(R.id.panel_tb_top_viewer);
        toogleViewerTools(false, true);

        // запуск
        animator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animationStep(int percent, Boolean isBack) {
        float tr = 0;

        if (isBack) {
            // A backward drag reveals the bottom image as the percent rises; a forward drag does
            // it as the percent falls.
            tr = percent / 100f;
        } else {
            tr = (100 - percent) / 100f;
        }

        if (tr < 0.3f) {
            tr = 0.3f;
        }

        if (is_sdk(11)) {
            view_bottom.setAlpha(tr);
        }

        //собственно, зум
        float _resize_min = 0.7f;
        float scale_photo = _resize_min + tr / 3.3f;

        view_bottom.setScaleX(scale_photo);
        view_bottom.setScaleY(scale_photo);
    }

    // ---------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animationStepDelete(int percent) {

        if (percent > 0) {
            if (percent > 100) {
                percent = 100;
            }

            if (percent < 0) {
                percent = 0;
            }

            float tr = (100 - percent) / 100f;
            if (tr < 0.3f) {
                tr = 0.3f;
            }

            if (is_sdk(11)) {
                view_viewer.setAlpha(tr);
            }

            //собственно, зум
            float _resize_min = 0.0f;
            float scale_photo = _resize_min + (1 - (percent / 100f));

            view_viewer.setScaleX(scale_photo);
            view_viewer.setScaleY(scale_photo);
        } else {
            if (is_sdk(11)) {
                view_viewer.setAlpha(1f);
            }
            view_viewer.setScaleX(1);
            view_viewer.setScaleY(1);
        }
    }
    // --------------------------------------------------------------------- End...

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animationStepActions(int percent) {

        // анимация прозрачности фотографии
        if (percent > 0) {
            if (percent > 100) {
                percent = 100;
            }
            if (percent < 0) {
                percent = 0;
            }

            float tr = (100 - percent) / 100f;
            if (tr < 0.3f) {
                tr = 0.3f;
            }

            if (is_sdk(11)) {
                view_viewer.setAlpha(tr);
            }

            if (view_info.getVisibility() == View.GONE) {
                view_info.setVisibility(View.VISIBLE);
            }
        } else {
            if (is_sdk(11)) {
                view_viewer.setAlpha(1f);
            }
            view_info.setVisibility(View.GONE);
        }
    }

    // --------------------------------------------------------------------- Doing
    private void nav_prepare(Boolean isBack) {
        // выполняет подготовку к переключению
        if (debug) {
            toLog("nav_prepere(" + isBack + ")");
        }

        setZoom(zoomer.scaleMin); // установка масштаба по-умолчанию

        hook_nav_process = true;

        // установка и загрузка отображения-нижнего
        if (isBack) {
            // A backward swipe goes to focused_index + 1: the current image is on top sliding away
            // and the next is below.
            int new_index = focused_index + 1;
            view_top.setImageBitmap(getThumbByIndex(focused_index)); // установить сверху
            if (isValidIndex(new_index)) {
                setViewerImage(focused_index + 1);
            }

            view_bottom.setImageBitmap(getThumbByIndex(focused_index + 1));
        } else {
            // A forward swipe goes to focused_index - 1: the previous thumb is on top, sliding in
            // over the current one.
            int new_index = focused_index - 1;
            view_top.setImageBitmap(getThumbByIndex(focused_index - 1));
            if (isValidIndex(new_index)) {
                setViewerImage(focused_index - 1);
            }

            view_bottom.setImageBitmap(getThumbByIndex(focused_index));
        }

        // установка указателей
        update_nav_labels();
    }

    /**
     * Commits a swipe: moves focus one step and slides the top layer to its end, or undoes the
     * swipe when the step would leave the list.
     */
    private void nav_move(Boolean is_back) {
        /**
         * 1) перемещение указателя на новое место, при условии что новое соответствует параметрам
         * 2) предикт поиск
         * 3) перевод ползунка в позицию конца
         */

        if (debug) {
            toLog("nav_move(" + is_back + ")");
        }
        int new_index = 0;

        if (is_back) {
            new_index = focused_index + 1;
        } else {
            new_index = focused_index - 1;
        }

        Boolean bad_move = false;
        // Index 0 going forward or the last index going backward cannot move, so the swipe is
        // undone.
        if (new_index < 0) {
            new_index = 0;
            bad_move = true;
        }

        if (new_index >= files_list.size()) {
            new_index = files_list.size() - 1;
            bad_move = true;
        }

        if (debug) {
            toLog(" > New index: " + new_index + " Bad_move: " + bad_move);
        }


        // перенос курсора, или отмена
        if (!bad_move) {
            if (is_back) {
                animateTo(-screen_w);
            } else {
                animateTo(0);
            }

            focused_index_old = focused_index; // складывает последнее значение в оригинал
            // setFocus also reloads the viewer and starts the focused thumb task.
            setFocus(new_index); // установить флаг выделения

            // перепроверяет есть ли картинки
            run_predict_scanner();
            cntViews++;
        } else {
            nav_cancel(is_back);
        }
    }

    /**
     * Slides the top layer back to where it started and shows the focused entry again in the
     * viewer.
     */
    private void nav_cancel(Boolean is_back) {
        // отменяет прокрутку и список возвращает обратно
        if (debug) {
            toLog("nav_cancel(" + is_back + ")");
        }

        if (is_back) {
            animateTo(0);
        } else {
            animateTo(-screen_w);
        }

        setViewerImage(focused_index); // вернуть первоначальную картинку
        update_nav_labels();
        animationStepActions(0);
    }

    /**
     * A move to focused_index - 1 with no finger drag; goto_prev moves to focused_index + 1 the
     * same way.
     */
    public void goto_next() {
        if (debug) {
            toLog("goto_next()");
        }

        nav_prepare(false);
        nav_move(false);
    }

    public void goto_prev() {
        if (debug) {
            toLog("goto_prev()");
        }

        nav_prepare(true);
        nav_move(true);
    }

    // --------------------------------------------------------------------- Dialog delete files

    public void showDialogDeleteFiles(int index) {
        if (debug) {
            toLog("showDialogDeleteFiles(" + index + ")");
        }

        // Stored in a field because the Yes handler runs later.
        _delete_file_index = index;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
        alertDialog.setTitle(txt_delete);

        if (isValidIndex(index)) {
            TGalleryFileData item = files_list.get(index);
            alertDialog.setMessage(txt_delete_confirm_single + " (" + item.filename + ")");
        } else {
            alertDialog.setMessage(String.format(txt_delete_confirm_multi, selected_count));
        }

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setPositiveButton(txt_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _deleteFileByIndex(_delete_file_index);
            }
        });

        alertDialog.setNegativeButton(txt_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Deletes one entry directly on the main thread, or hands the selected files to a
     * TTaskFileOperation.
     */
    private void _deleteFileByIndex(int index) {
        // удаляет файл, если index == MODE_DELETE_SELECTED то удаляет выделенные
        // Если текущая папка - корзина, то удаляет полностью, если нет то переносит в папку трэш

        if (isValidIndex(index)) {
            // удалить один файл
            if (debug) {
                toLog("Delete one file: " + index);
            }
            TGalleryFileData item = files_list.get(index);
            String sFileName = asPath(item.folder) + item.filename;
            // Cache names are built through the index, so the cache files must go before the entry
            // is removed.
            deleteCacheByIndex(index); // удалить кеш

            // The entry is removed first, so the same index now points at the next file. In the
            // trash, the file is deleted for good.
            files_list.remove(index);
            if (isCurrentFolderTrash) {
                sasFiles.fileDelete(sFileName);
            } else {
                prepareTrashFolder();
                // getFolderTrash already ends with a slash.
                String fileTrash = getFolderTrash() + item.filename;
                sasFiles.fileMove(sFileName, fileTrash);
            }

            // Deleting the last entry leaves its index out of range, and setFocus then falls back
            // to the new last one: with 5 files, deleting index 4 focuses index 3.
            setFocus(index);
            setSelectAll(false);
            update_media_scanner(sFileName);
            update_grid();
        } else if (index == MODE_DELETE_SELECTED) {
            // удалить множественное
            if (debug) {
                toLog("Delete multiple files: " + selected_count);
            }

            TTaskFileOperation tsk = new TTaskFileOperation();
            tsk.fileOperation_2 = fileOperation.foDelete;
            tsk.execute();
        }
    }

    /**
     * Passes the changed path to TMediaScanner with the activity.
     */
    private void update_media_scanner(String sFileName) {
        new TMediaScanner(_activity, sFileName);
    }

    // --------------------------------------------------------------------- Singular functions
    public boolean isEmptyList() {
        return files_list.isEmpty();
    }

    // --------------------------------------------------------------------- Show Realtime Info
    public void showRealtimeInfo(String txt, boolean isVisible) {
        lblRealtime.setText(txt);
    }

    // --------------------------------------------------------------------- Focus
    public void setFocus(int index) {
        if (debug) {
            toLog("setFocus()");
        }

        if (isValidIndex(index)) {
            focused_index = index;
        } else {
            focused_index = files_list.size() - 1;
        }

        for (int i = 0; i < files_list.size(); i++) {
            TGalleryFileData item = files_list.get(i);
            item.focused = i == focused_index;
        }

        // Shows the current thumb at once, then TaskLoadThumb with firstFocus loads it if needed,
        // shows it again and starts the predict pass.
        setViewerImage(focused_index);

        TaskLoadThumb tsk = new TaskLoadThumb();
        tsk.firstFocus = true;
        tsk.index = focused_index;
        tsk.execute();

        // Runs after setViewerImage because the details come from zoomer, which setViewerImage has
        // just set for this entry.
        updateCurrentInfo(false);
        update_nav_labels();

        if (currentViewMode == viewMode.vmGrig) {
            update_grid();
        }
    }

    public void setFirstFocus() {
        if (debug) {
            toLog("setFirstFocus()");
        }

        setFocus(0);
    }

    /**
     * Shows "No files..." in the info window and fades the viewer to the 0.3 minimum so the notice
     * is readable.
     */
    private void setEmptyListMode() {
        // файлы в списке отсутствуют, заполняем информацию пустым значением
        if (debug) {
            toLog("Empty files list...");
        }

        String txt = "No files...";
        TextView lbl = (TextView) view_info.findViewById(R.id.lbl_info_1);
        lbl.setText(txt);
        animationStepActions(100);
    }

    // ---------------------------------------------------------------------
    private void updateVisible(Boolean isTop, Boolean isView, Boolean isBot) {
        if (debug) {
            toLog("updateVisible:" + isTop + "/" + isView + "/" + isBot);
        }

        setVisiblePlay(false);

        if (isView) {
            view_viewer.setVisibility(View.VISIBLE);
            setVisiblePlay(isVideo(focused_index));
        } else {
            view_viewer.setVisibility(View.GONE);
            videoPlayer.stopPlayback();
        }

        if (isTop) {
            view_top.setVisibility(View.VISIBLE);
        } else {
            view_top.setVisibility(View.GONE);
        }

        if (isBot) {
            view_bottom.setVisibility(View.VISIBLE);
        } else {
            view_bottom.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------------
    private void toLog(String txt) {
        if (debug) {
            Log.d(TAG, txt);
        }
    }

    /**
     * Loads one entry's thumb; needRecycle true writes only the cache and frees the bitmap.
     */
    public void runTaskForIndex(int index, boolean needRecycle) {
        TaskLoadThumb tsk = new TaskLoadThumb();
        tsk.index = index;
        tsk.needRecycle = needRecycle;
        tsk.execute();
    }

    // ---------------------------------------------------------------------
    public void scanFiles(String sFolder) {
        if (debug) {
            toLog("scanFiles(" + sFolder + ")");
        }

        cntViews = 0;

        if (sFolder.isEmpty()) {
            File gf = sasFiles.getGalleryFolder("");
            folder_current = asPath(gf.getPath());
        } else {
            folder_current = asPath(sFolder);
        }

        // Grid tasks address entries by position, so they are cancelled before the list is
        // cleared.
        cancel_grid_tasks(); // остановить таски целевого грид-вью
        files_list.clear();
        folder_cache = asPath(folder_cache);
        // Both paths end with a slash, so the trash folder is recognized however it was passed.
        isCurrentFolderTrash = folder_current.equals(getFolderTrash());

        if (debug) {
            toLog(" > Folder scan: " + folder_current + ", isTrash: " + isCurrentFolderTrash);
            toLog(" > Folder cache: " + folder_cache);
        }

        updateVisible(false, true, false);

        File sDir = new File(folder_current);
        if (sDir != null) {
            File[] _files = sDir.listFiles();
            if (_files != null) {
                for (int i = 0; i < _files.length; i++) {
                    // Directories and unsupported extensions are skipped.
                    if (_files[i].isFile() && isSupportedFile(_files[i].getName(), folder_current)) {
                        TGalleryFileData item = new TGalleryFileData();
                        item.filename = _files[i].getName();
                        item.folder = asPath(folder_current);
                        item.file_size = _files[i].length();
                        item.file_date = _files[i].lastModified();

                        String fExt = sasFiles.extractFileExt(item.filename).toLowerCase();
                        if (isSupportedImage(item.filename)) {
                            item.file_type = fileType.ftImage;

                            if (use_exif_orientation) {
                                // Reading EXIF here opens each image once during the scan; the
                                // grid later rotates thumbnails by this angle.
                                item.degree = exifGetDegree(null, item.folder + item.filename);
                            }

                            toLog(" > degree: " + item.degree + " / " + item.filename);
                        } else if (fExt.equals("mp4") || fExt.equals("mov")) {
                            item.file_type = fileType.ftVideo;
                        } else if (fExt.equals("mp3") || fExt.equals("ogg")) {
                            item.file_type = fileType.ftMusic;
                        } else {
                            item.file_type = fileType.ftOther;
                        }

                        files_list.add(item);

                        if (debug) {
                            toLog(" > File: " + item.filename + ", ext: " + fExt);
                        }
                    }
                }
            }
        }

        if (!isEmptyList()) {
            if (debug) {
                toLog("Soft files by date");
            }

            // сортировка по дате, новые файлы первыми
            Collections.sort(files_list, new Comparator<TGalleryFileData>() {
                public int compare(TGalleryFileData o1, TGalleryFileData o2) {
                    return Math.round(o2.file_date - o1.file_date);
                }
            });
        } else {
            // empty folder mode
            setEmptyListMode();
        }

        if (currentViewMode == viewMode.vmGrig) {
            update_grid();
        }
    }

    /**
     * True for the image and video extensions that isSupportedImage and isSupportedVideo accept.
     */
    public boolean isSupportedFile(String sFileName, String sFolder) {
        boolean res = false;

        if (isSupportedImage(sFileName)) {
            res = true;
        } else if (isSupportedVideo(sFileName)) {
            res = true;
        }

        return res;
    }

    /**
     * Matches the extension case-insensitively: jpg, jpeg, png, jfif and gif.
     */
    public boolean isSupportedImage(String sFileName) {
        boolean res = false;
        String fExt = sasFiles.extractFileExt(sFileName).toLowerCase();

        if (fExt.equals("jpg") || fExt.equals("jpeg") || fExt.equals("png") || fExt.equals("jfif")) {
            res = true;
        } else if (fExt.equals("gif")) {
            res = true;
        }

        return res;
    }

    public boolean isSupportedVideo(String sFileName) {
        boolean res = false;
        String fExt = sasFiles.extractFileExt(sFileName).toLowerCase();

        if (fExt.equals("mp4") || fExt.equals("mov")) {
            res = true;
        }

        return res;
    }

    // ---------------------------------------------------------------------
    private void run_predict_scanner() {
        if (debug) {
            toLog("run_predict_scanner()");
        }

        TaskPredictScanner tsk = new TaskPredictScanner();
        tsk.execute();
    }

    // ---------------------------------------------------------------------
    private void updateCurrentInfo(boolean isPreview) {
        if (isValidIndex(focused_index)) {
            TGalleryFileData item = files_list.get(focused_index);
            String txt = item.filename + "\n";
            txt += item.folder + "\n";

            if (isPreview) {
                txt += sasFiles.sizeFormatSys(_activity, item.file_size) + "\n";
            } else {
                int cW = 0;
                int cH = 0;

                if (zoomer.sourceH > zoomer.sourceW) { // я пока еще не придумал, в чем проблема с вертикальными кадрами
                    cH = zoomer.sourceW;
                    cW = zoomer.sourceH;
                } else {
                    cW = zoomer.sourceW;
                    cH = zoomer.sourceH;
                }

                if (!isVideo(focused_index)) {
                    txt += zoomer.sourceW + "x" + zoomer.sourceH + " / " + sasTools.formatMegaPixels(Math.round(zoomer.sourceW), Math.round(zoomer.sourceH)) + " MP [" + sasTools.getAspectRatio(Math.round(zoomer.sourceW), Math.round(zoomer.sourceH)) + "]" + "\n";
                }
                txt += sasFiles.sizeFormatSys(_activity, item.file_size) + "\n";

            }

            Date lastModDate = new Date(item.file_date);
            // The date is formatted in the device's default time zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd [HH:mm:ss]");
            txt += dateFormat.format(lastModDate);

            TextView lbl = (TextView) view_info.findViewById(R.id.lbl_info_1);
            lbl.setText(txt);
        }
    }

    // --------------------------------------------------------------------- Zoom ***
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setZoom(float Scale) {
        if (debug) {
            toLog("setZoom: " + Scale);
        }

        // Nothing has been shown yet (an empty folder): there is no fit scale to zoom from.
        if (zoomer.scaleMin <= 0) {
            return;
        }

        cancelPartialDecodingTask();
        zoomer.setScale(Scale);
        view_viewer.setScaleX(Scale / zoomer.scaleMin);
        view_viewer.setScaleY(Scale / zoomer.scaleMin);

        // At or below the fit scale the image is recentered and the region hidden, since the
        // preview is enough.
        if (Scale <= zoomer.scaleMin) {
            view_viewer.setX(0);
            view_viewer.setY(0);
            view_region.setVisibility(View.GONE);
        }

        report_img_view_size();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setZoomPosition(float posX, float posY) {
        view_region.setVisibility(View.GONE);

        // установка границ изображения
        float _bX = zoomer.boundaryX;
        float _bY = zoomer.boundaryY;
        float _gap = 0;
        _bX += _gap;
        _bY += _gap;

        if (posX < -_bX) {
            posX = -_bX;
        }
        if (posX > _bX) {
            posX = _bX;
        }
        if (posY < -_bY) {
            posY = -_bY;
        }
        if (posY > _bY) {
            posY = _bY;
        }

        view_viewer.setX(posX);
        view_viewer.setY(posY);

        // расчет координат исходного бинарника, данных о зуме, и т.д.
        zoomer.onChangeScale();

        _debug_line3 = "Viewer pos[" + Math.round(posX) + "x" + Math.round(posY) + "] Boundary[" + Math.round(zoomer.boundaryX) + "x" + Math.round(zoomer.boundaryY) + "]";
    }

    private void report_img_view_size() {
        int vW = view_viewer.getWidth();
        int vH = view_viewer.getHeight();

        Rect bounds = view_viewer.getDrawable().getBounds();
        _debug_line1 =
                "View[" + zoomer.viewW + "x" + zoomer.viewH + "]" +
                        " Bmp[" + bounds.width() + "x" + bounds.height() + "]" +
                        " Src[" + zoomer.sourceW + "x" + zoomer.sourceH + "]" +
                        " Thumb[" + zoomer.thumbW + "x" + zoomer.thumbH + "]" +
                        " Screen[" + screen_w + "x" + screen_h + "]";

        _debug_line2 =
                "Zoomed[" + Math.round(zoomer.zoomedW) + "x" + Math.round(zoomer.zoomedH) + "]" +
                        " Scale: " + zoomer.scale +
                        " Region (" + Math.round(zoomer.regionX) + ", " + Math.round(zoomer.regionY) + ", " + Math.round(zoomer.regionW) + ", " + Math.round(zoomer.regionH) + ") ";


        if (debug) {
            updateDebugInfo();
        }
    }

    // --------------------------------------------------------------------- Thumbnails
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Bitmap bitmap = null;

        if (source != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        return bitmap;
    }
    // --------------------------------------------------------------------- extract Thumb
    public Bitmap getThumbnailFromPhoto(String srcImageFile, int thumbW, int thumbH) {
        if (debug) {
            toLog("getThumbnailFromPhoto(" + srcImageFile + ")");
        }
        Bitmap bitmap = null;
        Bitmap srcBMP = null;
        int srcW = 0;
        int srcH = 0;

        if (thumbW == 0 || thumbH == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(srcImageFile, options);
            srcH = options.outHeight;
            srcW = options.outWidth;

            bmp = decodeScaledFile(new File(srcImageFile));
            if (thumbH == 0) {
                thumbH = Math.round((((float) srcH * thumbW) / srcW));
            } else if (thumbW == 0) {
                thumbW = Math.round((((float) srcW * thumbH) / srcH));
            }

            srcBMP = bmp;
        } else {
            srcBMP = decodeScaledFile(new File(srcImageFile));
        }

        if (debug) {
            toLog("getThumbnailFromFile Src[" + srcW + "x" + srcH + "] -> Thumb[" + thumbW + "x" + thumbH + "] " + srcImageFile);
        }

        try {
            // extractThumbnail scales and center-crops, so a 200x200 request from a 4:3 image
            // keeps the middle square.
            bitmap = ThumbnailUtils.extractThumbnail(srcBMP, thumbW, thumbH);
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Uses the platform's MINI_KIND video frame; an unreadable file gives null.
     */
    private Bitmap getThumbnailFromVideo(String srcImageFile) {
        if (debug) {
            toLog("getThumbnailFromVideo(" + srcImageFile + ")");
        }

        Bitmap thumb = null;

        try {
            thumb = ThumbnailUtils.createVideoThumbnail(srcImageFile,
                    MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            thumb = null;
        }

        return thumb;
    }
    // ---------------------------------------------------------------------
    public boolean readSrcImgSize(int index) {
        if (isValidIndex(index)) {
            try {
                TGalleryFileData item = files_list.get(index);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(asPath(item.folder) + item.filename, options);

                item.srcW = options.outWidth;
                item.srcH = options.outHeight;
                return true;

            } catch (Exception e) {
                toLog("Can not read img resolution...");
            }
        }

        return false;
    }

    // --------------------------------------------------------------------- Decode scaled file
    public Bitmap decodeScaledFile(File f) {
        Bitmap bitmap = null;

        // Both streams are closed once the decodes are done.
        try (FileInputStream in = new FileInputStream(f); FileInputStream in2 = new FileInputStream(f)) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);

            // уменьшаем в степень двойки, пока обе стороны не меньше 400
            int scale = 1;
            // 1600x1200: 800 and 600 are both at least 400, so scale 2; then 400 and 300, and 300
            // is below 400, so the bitmap is 800x600.
            while (o.outWidth / scale / 2 >= SCALED_REQ_SIZE && o.outHeight / scale / 2 >= SCALED_REQ_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeStream(in2, null, o2);
        } catch (IOException e) {
        }
        return bitmap;
    }

    // ---------------------------------------------------------------------
    public void updateDebugInfo() {
        if (debug) {
            String txt = "";
            if (!_debug_line1.isEmpty()) {
                txt += "1: " + _debug_line1 + "\n";
            }
            if (!_debug_line2.isEmpty()) {
                txt += "2: " + _debug_line2 + "\n";
            }
            if (!_debug_line3.isEmpty()) {
                txt += "3: " + _debug_line3 + "\n";
            }
            if (!_debug_line4.isEmpty()) {
                txt += "4: " + _debug_line4 + "\n";
            }

            lblDebug.setText(txt);
        }
    }

    // ---------------------------------------------------------------------
    private void setVisiblePlay(boolean isVisible) {
        if (btn_play != null) {
            if (isVisible) {
                btn_play.setVisibility(View.VISIBLE);
            } else {
                btn_play.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.GONE);
            }
        }
    }
    // ---------------------------------------------------------------------
    private boolean isVideo(int index) {
        boolean res = false;

        if (isValidIndex(index)) {
            TGalleryFileData item = files_list.get(index);
            if (item.file_type == fileType.ftVideo) {
                res = true;
            } else {
                res = false;
            }
        }

        return res;
    }
    // ---------------------------------------------------------------------
    private void play_focused_video() {
        if (getFocusedFileType() == fileType.ftVideo) {
            TGalleryFileData item = files_list.get(focused_index);

            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setVideoPath(asPath(item.folder) + item.filename);
            videoPlayer.start();
            btn_play.setVisibility(View.GONE);
        }
    }


    // --------------------------------------------------------------------- Static function
    public static Boolean is_sdk(int sdk_min) {
        return Integer.valueOf(android.os.Build.VERSION.SDK) >= sdk_min;
    }

    /**
     * Adds a trailing slash when missing: "/a/b" becomes "/a/b/". The argument must not be empty,
     * since substring(-1) throws.
     */
    public static String asPath(String sFolderName) {
        return sFolderName.substring(sFolderName.length() - 1).equals("/") ? sFolderName : sFolderName + "/";
    }

    /**
     * ftOther when no valid entry is focused.
     */
    public fileType getFocusedFileType() {
        fileType res = fileType.ftOther;
        if (isValidIndex(focused_index)) {
            TGalleryFileData item = files_list.get(focused_index);
            res = item.file_type;
        }

        return res;
    }

    // ---------------------------------------------------------------------
    public String getFocusedFileName() {
        String res = "";
        if (isValidIndex(focused_index)) {
            TGalleryFileData item = files_list.get(focused_index);
            res = item.filename;
        }
        return res;
    }

    /**
     * Shows or hides the wait spinner if the layout has one.
     */
    public void setProgress(boolean isShow) {
        if (progressWait != null) {
            if (isShow) {
                progressWait.setVisibility(View.VISIBLE);
            } else {
                progressWait.setVisibility(View.GONE);
            }
        }
    }

    // ---------------------------------------------------------------------
    public String getSimpleFileHash(File f) {
        return f.length() + "-" + getSimpleHash(f.getPath());
    }

    // ---------------------------------------------------------------------
    public String getCacheFilePath(int index, boolean isMini) {
        // возвращает путь к файлу кеша (независимо от его существования), для неверного индекса - пустое значение
        String s = "";
        if (!isValidIndex(index)) {
            s = "";
        } else {
            TGalleryFileData item = files_list.get(index);
            // The key is computed on first use and stored on the item for later calls.
            if (item.file_hash.equals("")) {
                item.file_hash = getSimpleFileHash(new File(item.folder + item.filename));
            }
            String txt = "";

            if (isMini) {
                txt = "-min";
            }

            s = asPath(folder_cache) + item.file_hash + txt + ".jpg";

        }

        return s;
    }

    // ---------------------------------------------------------------------
    public String getSimpleHash(String text) {
        String res = "";
        if (text.length() > 0) {
            int summ = 0;

            for (int i = 0; i < text.length(); i++) {
                summ += Character.codePointAt(text, i);
            }

            res = String.valueOf(text.length()) + "-" + String.valueOf(summ);
        } else {
            res = "unknown";
        }

        return res;
    }


    // ---------------------------------------------------------------------
    public boolean isCacheFileExists(int index, boolean isMini) {
        boolean z = false;

        if (!isValidIndex(index)) {
            z = false;
        } else {
            File cf = new File(getCacheFilePath(index, isMini));
            z = cf.exists();
        }

        return z;
    }

    // ---------------------------------------------------------------------
    public boolean saveThumbCache(Bitmap thumb, String fileName)  {
        boolean z = false;


        if (thumb == null) {
            z = false;
        } else {
            z = true;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(fileName);
                thumb.compress(Bitmap.CompressFormat.JPEG, THUMB_QUALITY, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return z;
    }

    // --------------------------------------------------------------------- Navigation labels
    private void update_nav_labels() {
        // Shows 1-based position: index_in_viewer 4 in 20 files gives "5/20", an empty list "0/0".
        int fIndex = (index_in_viewer < 0) ? 0 : index_in_viewer;
        String txt_nav = Integer.toString(Math.min(fIndex + 1, files_list.size())) + "/" + files_list.size();

        showRealtimeInfo(txt_nav, true);

        TextView lbl = (TextView) _activity.findViewById(R.id.lbl_gallery_title);
        File f = new File(folder_current);
        lbl.setText(f.getName() + " (" + files_list.size() + " files)");
    }

    // --------------------------------------------------------------------- Grid
    private void update_grid() {
        // In the trash folder the adapter is told to show text with the items.
        gridAdapter.show_text = isCurrentFolderTrash;

        // запуск таск-парсеров
        for (int i = 0; i < files_list.size(); i++) {
            TGalleryFileData item = files_list.get(i);

            if (item.task_grid != null) {
                if (item.task_grid.getStatus() != AsyncTask.Status.FINISHED) {
                    item.task_grid.cancel(true);
                    item.task_grid = null;
                }
            }

            item.task_grid = new TTaskGridThumbScaner();
            item.task_grid.position = i;
            item.task_grid.execute();
        }

        // Focus is set to the first entry when it does not point into a non-empty list, as after a
        // rescan.
        if (!isValidIndex(focused_index) && files_list.size() > 0) {
            setFocus(0);
        }

        update_nav_labels();

        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }
    // --------------------------------------------------------------------- Init Grid

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init_grid() {
        gridView = (GridView) _activity.findViewById(R.id.gridView);
        if (is_sdk(11)) {
            gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }
        header_grid = (LinearLayout) _activity.findViewById(R.id.panel_header_grid);

        gridAdapter = new TGalleryGridAdapter(_activity, gridView, files_list, FONT_ICON);
        // Columns of about 160 dp: 1080 px at 420 dpi is about 2.57 of them, which rounds to 3.
        gridColumns = Math.round(screen_w / convertDpToPixel(160));
        gridView.setNumColumns(gridColumns + gridExtraColumnsCount);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While something is selected a tap toggles that item; otherwise it focuses the
                // item and opens the viewer on it.
                if (hook_grig_selection) {
                    gridToogleSelection(position);
                } else {
                    setFocus(position);
                    run_predict_scanner();

                    setViewerImage(position);
                    setViewMode(viewMode.vmPhoto);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                gridToogleSelection(position);
                return true;
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int index = firstVisibleItem;
                if (index == 0) {
                    View v = gridView.getChildAt(0);
                    int top = (v == null) ? 0 : -v.getTop();
                }
            }
        });

    }


    /**
     * Cancels every unfinished grid thumbnail task and leaves each reference on its entry.
     */
    private void cancel_grid_tasks() {
        for (int i = 0; i < files_list.size(); i++) {
            TGalleryFileData item = files_list.get(i);

            if (item.task_grid != null) {
                if (item.task_grid.getStatus() != AsyncTask.Status.FINISHED) {
                    item.task_grid.cancel(true);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int gridToogleSelection(int index) {
        int res = 0;
        if (debug) {
            toLog("gridToogleSelection(" + index + ")");
        }

        if (isValidIndex(index)) {
            TGalleryFileData item = files_list.get(index);
            item.selected = !item.selected;
            gridView.setSelection(index);

            if (item.selected) {
                selected_count++;
            } else {
                selected_count--;
            }

            hook_grig_selection = selected_count > 0;
            if (debug) {
                toLog(" > selected count: " + selected_count);
            }

            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();

            update_selection_panel();
            res = selected_count;
        }

        return res;
    }


    /**
     * Switches the grid header between normal and selection buttons only when the count changes
     * between 0 and 1, where the previous and current counts add up to at most 1; the count label
     * is updated every time.
     */
    private void update_selection_panel() {
        if (_selected_count_prev + selected_count <= 1) {
            setVisibleByID(R.id.btn_exit_grid, !hook_grig_selection, true);
            setVisibleByID(R.id.lbl_gallery_title, !hook_grig_selection, true);
            setVisibleByID(R.id.btn_view_mode, !hook_grig_selection, true);

            setVisibleByID(R.id.btn_selection_cancel, hook_grig_selection, true);
            setVisibleByID(R.id.lbl_selection, hook_grig_selection, true);
            setVisibleByID(R.id.btn_share, hook_grig_selection, true);
            setVisibleByID(R.id.btn_del_sel, hook_grig_selection, true);
            setVisibleByID(R.id.lbl_chevron1, !hook_grig_selection, true);
            setVisibleByID(R.id.btn_move_sel, hook_grig_selection, true);

            // Blue header while selecting, black otherwise.
            LinearLayout pnl = (LinearLayout) _activity.findViewById(R.id.panel_header_grid);
            if (hook_grig_selection) {
                pnl.setBackgroundColor(Color.BLUE);
            } else {
                pnl.setBackgroundColor(Color.BLACK);
            }
        }

        TextView lbl = (TextView) _activity.findViewById(R.id.lbl_selection);
        lbl.setText(Integer.toString(selected_count));
        _selected_count_prev = selected_count;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setSelectAll(boolean isSelect) {
        selected_count = 0;
        _selected_count_prev = 0;

        for (int i = 0; i < files_list.size(); i++) {
            TGalleryFileData item = files_list.get(i);
            item.selected = isSelect;
            gridView.setItemChecked(i, isSelect);
        }

        hook_grig_selection = selected_count > 0;
        update_selection_panel();
    }

    /**
     * Full paths of the selected entries, in list order.
     */
    public List<String> getSelectedFilesList() {
        List<String> _selected = new ArrayList<String>();

        for (int i = 0; i < files_list.size(); i++) {
            TGalleryFileData item = files_list.get(i);
            if (item.selected) {
                _selected.add(item.folder + item.filename);
            }
        }

        return _selected;
    }

    // --------------------------------------------------------------------- View Mode
    public void setViewMode(viewMode vMode) {

        if (vMode == viewMode.vmPhoto) {
            cancel_grid_tasks();
        }

        setVisibleByID(R.id.panel_viewer, vMode != viewMode.vmGrig, true);
        setVisibleByID(R.id.listener, vMode != viewMode.vmGrig, true);
        setVisibleByID(R.id.components, vMode != viewMode.vmGrig, true);
        setVisibleByID(R.id.panel_grid, vMode == viewMode.vmGrig, true);
        setVisibleByID(R.id.panel_tb_top_viewer, false, true);

        currentViewMode = vMode;
        // An empty folder keeps its notice; otherwise the info window goes and the viewer's alpha
        // comes back.
        if (isEmptyList()) {
            setEmptyListMode();
        } else {
            animationStepActions(0);
        }

        update_nav_labels();
        if (vMode == viewMode.vmGrig) {
            update_grid();
        }
    }


    /**
     * Switches between the two views. Going back to the viewer repeats setFocus so the focused
     * entry is loaded again.
     */
    public void toogleViewMode() {
        setVisiblePlay(false);

        if (currentViewMode == viewMode.vmGrig) {
            setViewMode(viewMode.vmPhoto);
            setFocus(focused_index);
            animationStepActions(0);
        } else {
            setViewMode(viewMode.vmGrig);
            update_grid();
        }
    }

    /**
     * Writes a new EXIF orientation for each selected image from its stored angle plus
     * degree_rotate, then clears the selection. 90 plus 90 gives ORIENTATION_ROTATE_180; failures
     * are skipped silently.
     */
    public void selectedRotate(int degree_rotate) {
        if (debug) {
            toLog("selectedRotate(" + degree_rotate + ")");
        }


        for (int i = 0; i < files_list.size(); i++) {
            TGalleryFileData item = files_list.get(i);
            if (item.selected) {
                int degree = item.degree + degree_rotate;
                if (debug) {
                    toLog(" > degree new:" + degree + ", old: " + item.degree);
                }

                try {
                    int orientation = exifDegreeToOrientation(degree);
                    ExifInterface exif = new ExifInterface(item.folder + item.filename);
                    if (exif != null) {
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
                        exif.saveAttributes();
                        if (debug) {
                            toLog(" > save exif orientation: Orientation = " + orientation + ", " + item.filename);
                        }
                    }
                } catch (Exception e) {
                }

            }
        }

        setSelectAll(false);
    }

    /**
     * Rotation angle from a file's EXIF orientation tag. A non-empty file name replaces the exif
     * argument with the file's own data; orientations other than 90, 180 and 270, including
     * mirrored ones, give 0.
     */
    private int exifGetDegree(ExifInterface exif, String fileName) {
        if (!fileName.equals("")) {
            exif = null;
            try {
                exif = new ExifInterface(fileName);
                if (debug) {
                    toLog(" > Load exif: " + fileName);
                }
            } catch (IOException e) {
                Log.e(TAG, "cannot read exif", e);
            }
        }

        int degree = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * Maps an angle to an EXIF orientation after bringing it into 0 to 359: -90 becomes 270 and so
     * ORIENTATION_ROTATE_270. An angle that is not a quarter turn is returned as the normalized
     * number.
     */
    private int exifDegreeToOrientation(int degree) {
        // перевод градусов в значение exif-тега Orientation
        int orientation = degree % 360;
        orientation = orientation < 0 ? orientation + 360 : orientation;

        switch (orientation) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;

        }
        return orientation;
    }


    // --------------------------------------------------------------------- Button
    private void init_buttons_viewer() {

        Button btn = (Button) _activity.findViewById(R.id.btn_exit_grid);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                galleryExit();
            }
        });

        Button btn1 = (Button) _activity.findViewById(R.id.btn_exit_view);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doKeyBack();
            }
        });

        Button btn2 = (Button) _activity.findViewById(R.id.btn_view_grid);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toogleViewMode();
            }
        });

        Button btn3 = (Button) _activity.findViewById(R.id.btn_selection_cancel);
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setSelectAll(false);

            }
        });

        TextView lbl = (TextView) _activity.findViewById(R.id.lbl_gallery_title);
        lbl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setSelectAll(false);
                showSelectFolder();

            }
        });

        Button btn6 = (Button) _activity.findViewById(R.id.btn_del_sel);
        btn6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDialogDeleteFiles(MODE_DELETE_SELECTED);
            }
        });


        // отдельное удаление открытой фотографии
        Button btn_del_focused = (Button) _activity.findViewById(R.id.btn_del_focused);
        btn_del_focused.setOnClickListener(new View.OnClickListener() {
            // Uses focused_index at click time.
            public void onClick(View view) {
                // Passes the focus index at click time, so the dialog targets the photo on screen;
                // an empty list has none.
                if (!isEmptyList()) {
                    showDialogDeleteFiles(focused_index);
                }
            }
        });

        Button btn7 = (Button) _activity.findViewById(R.id.btn_share);
        btn7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareImages(false);
            }
        });

        Button btn4 = (Button) _activity.findViewById(R.id.btn_move_sel);
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                moveSelectedFiles();
            }
        });

        btn4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                createNewFolder("");
                return false;
            }
        });

        Button btn8 = (Button) _activity.findViewById(R.id.btn_share_single);
        btn8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareImages(true);
            }
        });

        Button btn9 = (Button) _activity.findViewById(R.id.btn_view_mode);
        btn9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toogleViewGridMode();
            }
        });

        // Puts the grid header into its normal, unselected layout at startup.
        update_selection_panel();
    }

    /**
     * Cycles extra columns 0, 1, …, 6 and back to 0; with 3 base columns the grid shows 3 to 9
     * columns.
     */
    private void toogleViewGridMode() {
        gridExtraColumnsCount++;
        if (gridExtraColumnsCount > MAX_COL_EX_COUNT) {
            gridExtraColumnsCount = 0;
        }

        // A count of -1 from onResume's restore becomes 0 here.
        if (gridExtraColumnsCount < 0) {
            gridExtraColumnsCount = 0;
        }

        gridView.setNumColumns(gridColumns + gridExtraColumnsCount);
    }

    // --------------------------------------------------------------------- Clicks Engine Init
    private void init_clicks_engine() {
        CLICKS = new TClicksEngine();
        CLICKS.onClicksResult = new TClicksEngine.onClickCallback() {

            @Override
            public void onComplete(int keyCode, TClicksEngine.clickType clicksRes) {
                if (clicksRes == TClicksEngine.clickType.ctSingle) {
                    goto_prev();
                } else if (clicksRes == TClicksEngine.clickType.ctDouble) {
                    goto_next();
                } else if (clicksRes == TClicksEngine.clickType.ctLong) {
                    toogleViewMode();
                } else if (clicksRes == TClicksEngine.clickType.ctShortLong) {
                    galleryExit();
                } else if (clicksRes == TClicksEngine.clickType.ctLongShort) {
                }
            }
        };
    }

    // -------------------------------------------------------------------------------------
    public void toogleViewerTools(boolean forceHide, boolean forceShow) {
        View panel = _activity.findViewById(R.id.panel_tb_top_viewer);
        if (forceHide || forceShow) {
            if (forceShow) {
                panel.setVisibility(View.VISIBLE);
            }

            if (forceHide) {
                panel.setVisibility(View.GONE);
            }

        } else {
            if (panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.GONE);
            } else {
                panel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With an empty name, asks for one and calls itself with the typed text, so an empty answer
     * asks again. With a name, creates that folder under the public DCIM folder.
     */
    public void createNewFolder(String sFolder) {
        if (sFolder.equals("")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
            final EditText edFolder = new EditText(_activity);
            alert.setMessage("Input new folder name");
            alert.setTitle("New folder");

            alert.setView(edFolder);
            alert.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String newFolderTitle = edFolder.getText().toString();
                    createNewFolder(newFolderTitle);
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();
        } else {
            File sDir1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (sDir1.exists()) {
                try {
                    File newFolder = new File(asPath(sDir1.getPath()) + sFolder);
                    newFolder.mkdir();
                    if (debug) {
                        toLog("Create new folder: " + sFolder);
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    // --------------------------------------------------------------------- Move selected files
    public void moveSelectedFiles() {
        List<TGalleryFolderDataEx> folders = getFoldersEx(true, true, true, false, true);
        listFoldersIndex = -1;
        // Full paths in the same order as the labels below, so the chosen position maps straight
        // to a path.
        listFoldersLevel = getFolderAsArray(folders, false, false);

        String[] gFolders = getFolderAsArray(folders, true, true).split("\\|");
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(txt_choose_storage);

        builder.setSingleChoiceItems(gFolders, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                listFoldersIndex = which;
            }
        });

        // Add the buttons
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Move", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                _moveSelectedFiles(listFoldersIndex, false);
            }
        });

        builder.setPositiveButton("Copy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                _moveSelectedFiles(listFoldersIndex, true);
            }
        });

        builder.show();
    }


    /**
     * Starts a copy or move of the selected files into the folder at that dialog position; -1,
     * when nothing was chosen, does nothing.
     */
    private void _moveSelectedFiles(int sFolderIndex, boolean asCopy) {
        if (debug) {
            toLog("_moveSelectedFiles(" + sFolderIndex + ", " + asCopy + ") : " + listFoldersIndex);
        }

        if (sFolderIndex != -1) {
            String[] gFolders = listFoldersLevel.split("\\|");
            if (gFolders.length >= sFolderIndex) {
                TTaskFileOperation tsk = new TTaskFileOperation();
                tsk.destFolder = gFolders[sFolderIndex];

                if (asCopy) {
                    tsk.fileOperation_2 = fileOperation.foCopy;
                } else {
                    tsk.fileOperation_2 = fileOperation.foMove;
                }

                tsk.execute();
            }
        }
    }

    // --------------------------------------------------------------------- Удаление обоих файлов кеша
    private void deleteCacheByIndex(int index) {
        if (isValidIndex(index)) {
            try {
                File cf = new File(getCacheFilePath(index, true));
                if (cf.exists()) {
                    cf.delete();
                }
            } catch (Exception e) {
            }

            try {
                File cf = new File(getCacheFilePath(index, false));
                if (cf.exists()) {
                    cf.delete();
                }
            } catch (Exception e) {
            }
        }
    }


    // --------------------------------------------------------------------- Dialog list folders
    public List<TGalleryFolderDataEx> getFoldersEx(boolean sDCIM, boolean sPictures, boolean sDownloads, boolean sTrash, boolean sEmpty) {
        List<TGalleryFolderDataEx> _folders_list = new ArrayList<TGalleryFolderDataEx>();

        if (sDCIM) {
            try {
                File sDir1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                _scanFolder(sDir1, _folders_list, sEmpty, Environment.DIRECTORY_DCIM);
            } catch (Exception e) {
                toLog("Can not scan DCIM folder");
            }
        }

        if (sPictures) {
            try {
                File sDir1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                _scanFolder(sDir1, _folders_list, sEmpty, Environment.DIRECTORY_PICTURES);
            } catch (Exception e) {
                toLog("Can not scan PICTURES folder");
            }
        }

        if (sDownloads) {
            try {
                File sDir1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                addSpecialFolder(sDir1, null, _folders_list, sEmpty, "");
            } catch (Exception e) {
                toLog("Can not scan DOWNLOADS folder");
            }
        }

        if (sTrash) {
            try {
                File sDir1 = new File(getFolderTrash());
                addSpecialFolder(sDir1, null, _folders_list, sEmpty, "");
            } catch (Exception e) {
                toLog("Can not scan Trash folder");
            }
        }

        return _folders_list;
    }

    /**
     * Passes every child of sFolder to addSpecialFolder, which keeps only directories; a missing
     * folder adds nothing.
     */
    private void _scanFolder(File sFolder, List<TGalleryFolderDataEx> items, boolean sEmpty, String niceName) {
        if (sFolder.exists()) {
            if (debug) {
                toLog("_scanFolder: " + niceName);
            }
            String sBaseFolder = asPath(sFolder.getPath());

            // List the files under the specified directory
            File[] _folders = sFolder.listFiles();
            if (_folders != null) {
                if (debug) {
                    toLog(" > found: " + _folders.length + " files");
                }
                for (int i = 0; i < _folders.length; i++) {
                    addSpecialFolder(_folders[i], sBaseFolder, items, sEmpty, niceName);
                }
            }
        }
    }

    /**
     * Adds one directory unless it is hidden (the trash excepted) or, when sEmpty is false, holds
     * no supported files. With a null baseFolder the parent path is taken from the folder itself.
     */
    private void addSpecialFolder(File sFolder, String baseFolder, List<TGalleryFolderDataEx> items, boolean sEmpty, String niceName) {
        if (sFolder.isDirectory() && isValidGalleryFolder(sFolder.getName())) {
            if (baseFolder == null) {
                baseFolder = sasFiles.extractFilePath(sFolder.getPath());
            } // в случае отдельных папок передаем null и получаем базовую велечину

            TGalleryFolderDataEx item = new TGalleryFolderDataEx();
            item.Folder = baseFolder;
            item.Name = sFolder.getName();
            // Label is the source name plus the folder name, such as "DCIM/Camera"; with an empty
            // niceName, as for Downloads, it starts with "/".
            item.NiceName = niceName + "/" + item.Name;
            if (item.Name.equals(FOLDER_TRASH)) {
                item.NiceName = FOLDER_TRASH.replace(".", "");
            }

            File currFolder = new File(baseFolder + sFolder.getName());
            File[] _childs = currFolder.listFiles();
            item.filesCount = 0;

            // Counts supported files directly inside the folder; subfolders are not counted, and a
            // folder that can't be listed counts none.
            if (_childs != null) {
                for (File f : _childs) {
                    if (isSupportedFile(f.getName(), "")) {
                        item.filesCount++;
                    }
                }
            }

            boolean need_add = true;

            if (item.filesCount == 0 && !sEmpty) {
                need_add = false;
            }

            if (need_add) {
                items.add(item);
            }
        }
    }

    /**
     * Joins the folders with '|', either as labels, optionally with counts such as "DCIM/Camera
     * (12 files)", or as full paths, in list order.
     */
    public String getFolderAsArray(List<TGalleryFolderDataEx> folders, boolean asNice, boolean addCount) {
        String list_full = "";
        for (int i = 0; i < folders.size(); i++) {
            TGalleryFolderDataEx item = folders.get(i);
            String txt = "";

            if (asNice) {
                txt = item.NiceName;
                if (addCount) {
                    txt += " (" + Integer.toString(item.filesCount) + " files)";
                }
            } else {
                txt = item.Folder + item.Name;
            }

            if (list_full.equals("")) {
                list_full = txt;
            } else {
                list_full += "|" + txt;
            }


        }

        return list_full;
    }

    /**
     * Lists non-empty folders and the trash; choosing one rescans it, focuses its first entry and
     * clears the stored paths.
     */
    public void showSelectFolder() {
        List<TGalleryFolderDataEx> folders = getFoldersEx(true, true, true, true, false);
        listFoldersLevel = getFolderAsArray(folders, false, false);

        String[] gFolders = getFolderAsArray(folders, true, true).split("\\|");
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(txt_choose_storage);

        builder.setItems(gFolders, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selIndex) {
                String[] _gFolders = listFoldersLevel.split("\\|");
                scanFiles(_gFolders[selIndex]);
                setFirstFocus();

                listFoldersLevel = "";
            }
        });
        builder.show();
    }


    // --------------------------------------------------------------------- Вспомогательные методы
    private boolean isValidGalleryFolder(String sFolder) {
        boolean res = true;

        if (sFolder.isEmpty()) {
            res = false;
        } else {
            if (sFolder.startsWith(".")) {
                if (!sFolder.equals(FOLDER_TRASH)) {
                    res = false;
                }
            } // скрытые папки ставим фолс, но трэш папку разрешаем показывать
        }

        return res;
    }

    // --------------------------------------------------------------------- Sharing
    public void shareImages(boolean fromFullScreen) {
        // Nothing to share once the list is empty.
        if (isEmptyList()) {
            return;
        }

        if (fromFullScreen) {
            setSelectAll(false);
            selected_count = 1;
            TGalleryFileData item = files_list.get(focused_index);
            item.selected = true;
        }

        // A single file goes out with ACTION_SEND and one stream; more go out with
        // ACTION_SEND_MULTIPLE and a list of file URIs.
        if (selected_count == 1) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");

            for (int i = 0; i < files_list.size(); i++) {
                TGalleryFileData item = files_list.get(i);
                if (item.selected) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.folder, item.filename)));
                }
            }

            _activity.startActivity(Intent.createChooser(shareIntent, "Share image using"));
        } else {

            ArrayList<Uri> photos = new ArrayList<Uri>();

            for (int i = 0; i < files_list.size(); i++) {
                TGalleryFileData item = files_list.get(i);
                if (item.selected) {
                    File photoFile = new File(item.folder, item.filename);
                    photos.add(Uri.fromFile(photoFile));
                }
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
            shareIntent.setType("image/*");
            _activity.startActivity(Intent.createChooser(shareIntent, "Share " + selected_count + " images using"));
        }

        setSelectAll(false);
    }


    public void galleryExit() {
        _activity.finish();
    }

    /**
     * Back on release runs doKeyBack, every key event is also passed to CLICKS, and returning true
     * consumes them all.
     */
    public boolean onKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            doKeyBack();
        }

        CLICKS.addEvent(keyCode, event);

        return true;
    }

    /**
     * Resets the zoom in the viewer, then switches to the other view, or closes the gallery when
     * the home view is already showing.
     */
    private void doKeyBack() {
        if (currentViewMode == viewMode.vmPhoto) {
            setZoom(zoomer.scaleMin);
        }

        if (currentViewMode != logic_home_view_mode) {
            if (currentViewMode == viewMode.vmPhoto) {
                setViewMode(viewMode.vmGrig);
            } else {
                setViewMode(viewMode.vmPhoto);
            }
        } else {
            galleryExit();
        }
    }

    public void removeIntentExtra() {
        if (debug) {
            toLog("removeIntentExtra()");
        }
        // getExtras() hands back a copy, so the extra is removed from the intent itself.
        _activity.getIntent().removeExtra(KEY_FOLDER);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void onResume() {
        if (debug) {
            toLog("onResume(), isFirstStart:" + isFirstStart);
        }

        String sFolder = "";
        boolean usePrefs = true;

        // intent intercept
        Intent intent = _activity.getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (type != null) {
            if (Intent.ACTION_VIEW.equals(action) && type.startsWith("image/")) {
                handleIntentImage(intent);
            }
        }

        Bundle extra = _activity.getIntent().getExtras();
        if (extra != null) {
            // Bundle.getString with a default needs API level 12.
            if (is_sdk(12)) {
                sFolder = extra.getString(KEY_FOLDER, "");
            }

            if (!sFolder.equals("")) {
                usePrefs = false;
            }
        }

        SharedPreferences sharedPref = getPref();
        // A resume within 1.6 s of the last onPause, such as after a rotation, restores the saved
        // state even when the intent named another file or folder.
        if (System.currentTimeMillis() - sharedPref.getLong(KEY_TIME, 0) < 1600) {
            usePrefs = true;
            asExternalViewer = false;
        }

        if (!asExternalViewer) {
            if (usePrefs) {
                sFolder = sharedPref.getString(KEY_FOLDER, "");
            }

            scanFiles(sFolder);

            if (usePrefs) {
                int _curr_view_Mode = sharedPref.getInt(KEY_VIEW_MODE, 0);
                String _curr_filename = sharedPref.getString(KEY_FOCUSED_FILENAME, "");

                // Saved mode 1 is the viewer; the saved file name picks the focus, and a name no
                // longer present leads to the last entry.
                if (_curr_view_Mode == 1) {
                    setViewMode(viewMode.vmPhoto);

                    if (!_curr_filename.isEmpty()) {
                        int sIndex = getIndexByName(_curr_filename);
                        setFocus(sIndex);
                    } else {
                        setFirstFocus();
                    }
                } else {
                    setViewMode(viewMode.vmGrig);
                }
            } else {
                if (logic_home_view_mode == viewMode.vmPhoto) {
                    setViewMode(viewMode.vmPhoto);
                } else if (logic_home_view_mode == viewMode.vmGrig) {
                    setViewMode(viewMode.vmGrig);
                }

                setFirstFocus();
            }
        }

        // Stored count minus one followed by toogleViewGridMode restores the saved value: 6
        // becomes 5 and then 6 again, 0 becomes -1 and then 0.
        gridExtraColumnsCount = sharedPref.getInt(KEY_COLUMNS, 0) - 1;
        toogleViewGridMode(); // восстановление количества столбиков
        isFirstStart = false;
        asExternalViewer = false;
    }

    // --------------------------------------------------------------------- Сохранение состояния
    public void onPause() {
        if (debug) {
            toLog("onPause()");
        }

        removeIntentExtra();

        SharedPreferences sharedPref = getPref();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_FOLDER, folder_current);

        int _curr_view_mode = 0;
        if (currentViewMode == viewMode.vmPhoto) {
            _curr_view_mode = 1;
        }

        editor.putInt(KEY_VIEW_MODE, _curr_view_mode);
        editor.putString(KEY_FOCUSED_FILENAME, getFocusedFileName());
        editor.putLong(KEY_TIME, System.currentTimeMillis());
        editor.putInt(KEY_COLUMNS, gridExtraColumnsCount);
        editor.commit();
    }

    // ---------------------------------------------------------------------
    public String get_res_text(int id) {
        return _activity.getResources().getString(id);
    }

    // --------------------------------------------------------------------- Обработка видов файлов ***
    private void handleIntentImage(Intent intent) {
        if (debug) {
            toLog("handleIntentImage()");
        }
        String sImage = "";
        String sImageFullName = "";
        Uri imageUri = intent.getData();
        if (imageUri != null) {
            sImageFullName = getRealPathFromURI(imageUri);
        } else {
            imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {
                sImageFullName = getRealPathFromURI(imageUri);
            }
        }

        if (!sImageFullName.equals("")) {
            removeIntentExtra();
            asExternalViewer = true;

            sImage = sasFiles.extractFileName(sImageFullName);
            String sFolder = sasFiles.extractFilePath(sImageFullName);
            scanFiles(sFolder);
            setViewMode(viewMode.vmPhoto);
            int fIndex = getIndexByName(sImage);
            // A name not found gives -1, which setFocus turns into the last entry.
            setFocus(fIndex);
        }
    }


    // ---------------------------------------------------------------------
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = _activity.getContentResolver().query(contentURI, null, null, null, null);
        String result;
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            boolean hasRow = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // A provider with no data column, no row or no path in it gives no path.
            result = hasRow && idx >= 0 && !cursor.isNull(idx) ? cursor.getString(idx) : "";
            cursor.close();
        }

        return result;
    }

    // --------------------------------------------------------------------- Settings Properties ***
    private void init_icons() {
        FONT_ICON = Typeface.createFromAsset(_activity.getAssets(), ASSET_FONT_ICONS);
        setButtonFontByID(R.id.btn_view_mode, "B");
        setButtonFontByID(R.id.btn_del_sel, "q");
        setButtonFontByID(R.id.btn_del_focused, "q");
        setButtonFontByID(R.id.btn_move_sel, "m");
        setButtonFontByID(R.id.btn_rotate_left, "G");
        setButtonFontByID(R.id.btn_rotate_right, "H");

        setButtonFontByID(R.id.btn_exit_grid, "r");
        setButtonFontByID(R.id.btn_exit_view, "r");
        setButtonFontByID(R.id.btn_selection_cancel, "x");
        setButtonFontByID(R.id.btn_view_grid, "A");
        setButtonFontByID(R.id.btn_share, "I");
        setButtonFontByID(R.id.btn_share_single, "I");

        setLabelFontByID(R.id.lbl_chevron1, "v");

        setButtonFontByID(R.id.btn_play, "D");

        setVisibleByID(R.id.btn_rotate_left, false, true);
        setVisibleByID(R.id.btn_rotate_right, false, true);
    }


    private SharedPreferences getPref() {
        return _activity.getSharedPreferences(FILE_OPTIONS_GALLERY, Context.MODE_PRIVATE);
    }

    /**
     * External cache folder, or the internal one when external storage is unavailable, or an empty
     * string if neither exists.
     */
    private String _getCacheFolder() {
        String res = "";
        File f = _activity.getExternalCacheDir();
        if (f != null) {
            res = f.getPath();
        } else {
            File f2 = _activity.getCacheDir();
            if (f2 != null) {
                res = f2.getPath();
            }
        }

        return res;
    }

    /**
     * Position of the last entry with that exact file name, or -1.
     */
    public int getIndexByName(String sFilename) {
        int res = -1;
        for (int i = 0; i < files_list.size(); i++) {
            TGalleryFileData item = files_list.get(i);
            if (sFilename.equals(item.filename)) {
                res = i;
            }
        }

        return res;
    }

    // --------------------------------------------------------------------- set button font
    public void setButtonFontByID(int id, String txt) {
        Button btn = (Button) _activity.findViewById(id);
        if (btn != null) {
            btn.setTypeface(FONT_ICON);
            // Clearing the transformation method keeps the glyph letters as written instead of
            // letting the button show them in capitals.
            btn.setTransformationMethod(null);
            if (txt != null) {
                btn.setText(txt);
            }
        }
    }

    public void setLabelFontByID(int id, String txt) {
        TextView lbl = (TextView) _activity.findViewById(id);
        if (lbl != null) {
            lbl.setTypeface(FONT_ICON);
            lbl.setTransformationMethod(null);
            if (txt != null) {
                lbl.setText(txt);
            }
        }
    }


    public void setVisibleByID(int id, Boolean isVisible, Boolean asGone) {
        setVisible(_activity.findViewById(id), isVisible, asGone);
    }

    /**
     * Visible, or else GONE or INVISIBLE depending on asGone; a null view is ignored.
     */
    public void setVisible(View v, Boolean isVisible, Boolean asGone) {
        if (v != null) {
            if (isVisible) {
                v.setVisibility(View.VISIBLE);
            } else if (asGone) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * True only for a panel that exists and is neither GONE nor INVISIBLE.
     */
    public boolean isPanelVisible(int id) {
        View panel = _activity.findViewById(id);
        return panel != null && panel.getVisibility() != View.GONE && panel.getVisibility() != View.INVISIBLE;
    }

    /**
     * Pixels for a dp value: 160 dp at 320 dpi gives 320 px.
     */
    public float convertDpToPixel(float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public float convertPixelsToDp(float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }



}
