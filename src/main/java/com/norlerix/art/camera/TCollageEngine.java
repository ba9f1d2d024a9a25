/*
 * Builds photo collages for a camera screen. It draws small 80x80 preview diagrams of each layout
 * template with per-slot progress colors, maps template strings to photo size types and pixel
 * sizes, and renders the final collage bitmap from a list of photo file paths. generateCollage
 * picks a template by index, reads the first photo's resolution to size the canvas, then hands
 * each slot to grid or bar helpers. These decode photos through getThumbnailFromFile and
 * optionally frame them with drawBorder. The static useBorder, BorderColor, collageW and collageH
 * are shared across calls, and drawBorder relies on the collage size being recorded before any
 * slot is drawn.
 */
package com.norlerix.art.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.util.ArrayList;

public class TCollageEngine {
    /**
     * Each entry has the form photo count, size type and rows x columns, separated by colons;
     * "6:1x1:3x2" is six square photos in 3 rows of 2 columns. The size type "dif" means the third
     * field is instead a comma list of per-slot size types. generateCollage looks entries up by
     * array position and both renderers compare the exact strings, so reordering or editing an
     * entry changes which branch runs.
     */
    public static String[] listFrames  = {
            "1:3x4:1x1", "1:1x1:1x1",
            "2:1x1:1x2", "2:1x1:2x1",
            "3:1x1:1x3", "3:1x1:3x1",
            "4:1x1:1x4", "4:1x1:4x1", "4:1x1:2x2",
            "6:1x1:3x2",
            "9:1x1:3x3",
            "16:1x1:4x4",
            "25:1x1:5x5",
            "2:w2:1x2",
            "2:h2:2x1",
            "3:w3:1x3",
            "3:h3:3x1",
            "4:w4:1x4",
            "4:h4:4x1",
            "2:dif:1x1,1x1",
            "4:dif:23h,1x1,1x1,1x1",
            "4:dif:23w,1x1,1x1,1x1",
    };

    /**
     * Read by every collage drawing helper; slot borders are drawn only while this is true.
     */
    public static boolean useBorder = false;
    /**
     * A value with no alpha byte still draws opaque, because getBorderPaint forces alpha to 255
     * after setting the color, so 0x000000 gives solid black.
     */
    public static int     BorderColor = 0x000000;
    /**
     * Stroke widths for slot borders; drawBorder insets outer edges by half of the active width.
     */
    public static int SIZE_BORDER_NORMAL = 16;
    public static int SIZE_BORDER_HQ     = 24;

    /**
     * Negative codes passed as activeItem to color every preview slot the same; a value of zero or
     * more is instead the index of the current slot.
     */
    public static int ITEM_TYPE_NORMAL      = -1;
    public static int ITEM_TYPE_ACTIVE      = -2;
    public static int ITEM_TYPE_COMPLETE    = -3;
    public static int ITEM_TYPE_NORMAL2     = -4;

    /**
     * Fill colors for preview slot types 0 to 3 as chosen in _drawBox: waiting, active, complete
     * and a white waiting variant.
     */
    public static int COLOR_BCK_WAIT     = 0xFFCCCCCC;
    public static int COLOR_BCK_ACTIVE   = Color.rgb(0xFF, 0xA5, 0x00);
    public static int COLOR_BCK_COMPLETE = 0xFF888888;
    public static int COLOR_BCK_WAIT2    = 0xFFFFFFFF;

    /**
     * Size of the collage being rendered, set by _createEmptyBitmap or generateCollage; drawBorder
     * uses it to find slots touching the right or bottom edge, and a value of 0 turns that check
     * off.
     */
    public static int collageW = 0;
    public static int collageH = 0;

    /**
     * Returns an 80x80 diagram of the template with a rounded box per slot. When activeItem is 0
     * or more, slots before it are drawn complete, the slot at it active and later slots waiting.
     * A negative code colors every slot the same. An unknown id yields the empty, unfilled bitmap.
     */
    public static Bitmap getPreviewStructure(String frameID, int activeItem) {
        int fSize = 80; //frame size
        int spacer = 3;

        Bitmap _bitmap = _createEmptyBitmap(fSize, fSize, false);
        Canvas _canvas = new Canvas(_bitmap);
        Paint p = new Paint();

        int index = 0;

        int colorType = 0; //0-wait, 1-active, 2-complete
        if (activeItem == ITEM_TYPE_NORMAL) colorType = 0;
        if (activeItem == ITEM_TYPE_ACTIVE) colorType = 1;
        if (activeItem == ITEM_TYPE_COMPLETE) colorType = 2;

        //frames setup
        float centerX = fSize / 2;
        float centerY = fSize / 2;

        Rect r = new Rect();

        // Portrait 3:4 slot: ih = 74 and iw = round(74 / 4 * 3) = round(55.5) = 56, drawn at x =
        // 40 - 28 = 12, y = 3.
        if (frameID.equals("1:3x4:1x1")) {
            int ih = fSize-6;
            int iw = Math.round( (float) ih/4*3 );

            _drawBox(_canvas, centerX - iw/2, centerY - fSize/2+3, iw, ih, getColorType(0, activeItem));
        } else if (frameID.equals("1:1x1:1x1")) {
            int iw = fSize-6;
            int ih = iw;
            _drawBox(_canvas, centerX - iw/2, centerY - fSize/2+3, iw, ih, getColorType(0, activeItem));
        } else if (frameID.equals("2:1x1:1x2")) { //2 items in 1 row
            // 77 is the 80 px frame minus one spacer, so two 38 px boxes sit at x = 0 and x = 41;
            // the step uses ih, which equals iw here.
            int iw = 77/2;
            int ih = iw ;

            for (int j=1; j<=2; j++) {
                _drawBox(_canvas, (j-1)*(ih+spacer), centerY - ih/2, iw, ih, getColorType(index, activeItem));
                index++;
            }
        } else if (frameID.equals("2:1x1:2x1")) { //2 rows in 1 column
            int iw = 77/2;
            int ih = iw ;

            for (int j=1; j<=2; j++) {
                _drawBox(_canvas, centerX - iw/2, (j-1)*(ih+spacer), iw, ih, getColorType(index, activeItem));
                index++;
            }
        } else if (frameID.equals("3:1x1:1x3")) { //1 r, 3 col
            // 74 leaves room for two spacers: boxes of 24 px at x = 0, 27 and 54, ending at 78.
            int iw = 74/3;
            int ih = iw ;

            for (int j=1; j<=3; j++) {
                _drawBox(_canvas, (j-1)*(ih+spacer), centerY - ih/2, iw, ih, getColorType(index, activeItem));
                index++;
            }
        }

        // A separate if rather than else-if; the ids are distinct, so only one drawing branch
        // matches a given id.
        if (frameID.equals("3:1x1:3x1")) { //3 r, 1 col
            int iw = 74/3;
            int ih = iw ;

            for (int j=1; j<=3; j++) {
                _drawBox(_canvas, centerX - iw/2, (j-1)*(ih+spacer), iw, ih, getColorType(index, activeItem));
                index++;
            }
        }

        if (frameID.equals("4:1x1:1x4")) { //1 r, 4 col
            // 71 leaves room for three spacers: boxes of 17 px at 0, 20, 40 and 60, ending at 77.
            int iw = 71/4;
            int ih = iw ;

            for (int j=1; j<=4; j++) {
                _drawBox(_canvas, (j-1)*(ih+spacer), centerY - ih/2, iw, ih, getColorType(index, activeItem));
                index++;
            }
        } else if (frameID.equals("4:1x1:4x1")) { //4 rows, 1 col
            int iw = 71/4;
            int ih = iw ;

            for (int j=1; j<=4; j++) {
                _drawBox(_canvas, centerX - iw/2, (j-1)*(ih+spacer), iw, ih, getColorType(index, activeItem));
                index++;
            }
        } else if (frameID.equals("4:1x1:2x2")) {//4 item_photos
            // Drawn without a loop, so slot indexes 0 to 3 run left to right, then top to bottom.
            int iw = 77/2;
            int ih = iw ;

            _drawBox(_canvas, 0, 0, iw, ih, getColorType(0, activeItem));
            _drawBox(_canvas, iw+spacer, 0, iw, ih, getColorType(1, activeItem));

            _drawBox(_canvas, 0, ih+spacer, iw, ih, getColorType(2, activeItem));
            _drawBox(_canvas, iw+spacer, ih+spacer, iw, ih, getColorType(3, activeItem));
        } else if (frameID.equals("6:1x1:3x2")) {//6 item_photos
            int iw = 74/3;
            int ih = iw ;

            for (int i=1; i<=3; i++) {
                for (int j=1; j<=2; j++) {
                    // Two columns of 24 px would only reach 51, so a shift of spacer*4 = 12
                    // centers them; columns start at 12 and 39, rows at 0, 27 and 54.
                    _drawBox(_canvas, (j-1)*(ih+spacer)+spacer*4, (i-1)*(iw+spacer), iw, ih, getColorType(index, activeItem));
                    index++;
                }
            }

        } else if (frameID.equals("9:1x1:3x3")) { //9 item_photos
            int iw = 74/3;
            int ih = iw ;

            for (int i=1; i<=3; i++) {
                for (int j=1; j<=3; j++) {
                    _drawBox(_canvas, (j-1)*(ih+spacer), (i-1)*(iw+spacer), iw, ih, getColorType(index, activeItem));
                    index++;
                }
            }
        } else if (frameID.equals("16:1x1:4x4")) { //16 item_photos
            int iw = 71/4;
            int ih = iw ;

            for (int i=1; i<=4; i++) {
                for (int j=1; j<=4; j++) {
                    _drawBox(_canvas, (j-1)*(ih+spacer), (i-1)*(iw+spacer), iw, ih, getColorType(index, activeItem));
                    index++;
                }
            }
        } else if (frameID.equals("25:1x1:5x5")) { //25 item_photos
            // 68 leaves room for four spacers: 13 px boxes stepping 16 px, the last ending at 64 +
            // 13 = 77.
            int iw = 68/5;
            int ih = iw ;

            for (int i=1; i<=5; i++) {
                for (int j=1; j<=5; j++) {
                    _drawBox(_canvas, (j-1)*(ih+spacer), (i-1)*(iw+spacer), iw, ih, getColorType(index, activeItem));
                    index++;
                }
            }

        } else if (frameID.equals("2:w2:1x2")) {
            // Tall bars side by side, one per photo, each spanning almost the full frame height.
            int ih = fSize - spacer;
            int iw = Math.round( (float) (fSize-3)/2 );

            for (int ic=1; ic<=2; ic++)
                _drawBox(_canvas, (ic-1)*(iw+spacer), 0, iw, ih, getColorType(ic-1, activeItem));
        } else if (frameID.equals("3:w3:1x3")) {
            int ih = fSize - spacer*2;
            int iw = Math.round( (float) (fSize-6)/3 );

            for (int ic=1; ic<=3; ic++)
                _drawBox(_canvas, (ic-1)*(iw+spacer), 0, iw, ih, getColorType(ic-1, activeItem));
        } else if (frameID.equals("4:w4:1x4")) {
            int ih = fSize - spacer*3;
            int iw = Math.round( (float) (fSize-9)/4 );

            for (int ic=1; ic<=4; ic++)
                _drawBox(_canvas, (ic-1)*(iw+spacer), 0, iw, ih, getColorType(ic-1, activeItem));
        } else if (frameID.equals("2:h2:2x1")) {
            // Wide bars stacked top to bottom, one per photo, each spanning almost the full frame
            // width.
            int iw = fSize - spacer;
            int ih = Math.round( (float) (fSize-3)/2 );

            for (int ir=1; ir<=2; ir++)
                _drawBox(_canvas, 0, (ir-1)*(ih+spacer), iw, ih, getColorType(ir-1, activeItem));
        } else if (frameID.equals("3:h3:3x1")) {
            int iw = fSize - spacer*2;
            int ih = Math.round( (float) (fSize-6)/3 );

            for (int ir=1; ir<=3; ir++)
                _drawBox(_canvas, 0, (ir-1)*(ih+spacer), iw, ih, getColorType(ir-1, activeItem));
        } else if (frameID.equals("4:h4:4x1")) {
            int iw = fSize - spacer*3;
            int ih = Math.round( (float) (fSize-9)/4 );

            for (int ir=1; ir<=4; ir++)
                _drawBox(_canvas, 0, (ir-1)*(ih+spacer), iw, ih, getColorType(ir-1, activeItem));
        }
        else if (frameID.equals("2:dif:1x1,1x1")) {
            int iw = fSize;
            int ih = iw;

            _drawBox(_canvas, 0,0, iw, ih, getColorType(0, activeItem));

            // In the normal state the inset box is switched to the white waiting color so it
            // stands out against the gray full-frame box behind it.
            int active = activeItem;
            if (activeItem == ITEM_TYPE_NORMAL) active = ITEM_TYPE_NORMAL2;

            int miniSize = 74/3;
            // A 24 px inset at 50,50 ends at 74, inside the lower right corner of the large box.
            _drawBox(_canvas, 50, 50, miniSize, miniSize, getColorType(1, active));
        }
        else if (frameID.equals("4:dif:23h,1x1,1x1,1x1")) {
            int iw = fSize;
            // The top slot takes 52 px of the height; three 24 px boxes sit below at y = 55,
            // stepping 27.6 px, so x = 0, 27.6 and 55.2.
            int ih = 26*2;
            _drawBox(_canvas, 0,0, iw, ih, getColorType(0, activeItem));

            iw = 74/3;
            for (int i=0; i<3; i++) {
                _drawBox(_canvas, (iw+spacer*1.2f)*i, fSize-25, iw, iw, getColorType(i+1, activeItem));
            }
        }
        else if (frameID.equals("4:dif:23w,1x1,1x1,1x1")) {
            // Mirror of the previous layout: a 52 px wide left slot and three 24 px boxes stacked
            // at x = 55, y = 0, 27 and 54.
            int iw = 26*2;
            int ih = fSize;
            _drawBox(_canvas, 0,0, iw, ih, getColorType(0, activeItem));

            iw = 74/3;
            for (int i=0; i<3; i++) {

                _drawBox(_canvas, fSize-25, 27*i, iw, iw, getColorType(i+1, activeItem));
            }
        }
//=============================================
        else {
            if (Const.debug) toLog("Unknown id: "+frameID);
        }

        return _bitmap;
    }

    /**
     * Gives the size type of the photo taken at the given step. Plain templates use the second
     * field for every step. "dif" templates take the step-th item of the comma list in the third
     * field. For "4:dif:23h,1x1,1x1,1x1", step 0 gives pst23H and step 2 gives pst1x1. Ids of four
     * characters or fewer, and steps past the list, keep pst1x1. A "dif" id must have a third
     * field.
     */
    public static Const.EPhotoSizeType getPhotoSizeType(String frameID, int step) {
        Const.EPhotoSizeType pType = Const.EPhotoSizeType.pst1x1;

        if (frameID.length() > 4) {
            String sParts[] = frameID.split(":");
            if (sParts.length >= 2) {
                String size_info = sParts[1];
                if (size_info.equals("dif")) {
                    String items[] = sParts[2].split(",");
                    for (int i=0; i<items.length; i++) {
                        if (i == step) {
                            pType = getPhotoSizeTypeItem(items[i]);
                        }
                    }
                } else {
                    pType = getPhotoSizeTypeItem(size_info);
                }
            }
        }

        return pType;
    }

    /**
     * Unrecognized size strings fall back to pst1x1, the same as "1x1".
     */
    public static Const.EPhotoSizeType getPhotoSizeTypeItem(String txtSize) {
        Const.EPhotoSizeType pType = Const.EPhotoSizeType.pst1x1;

        if (txtSize.equals("1x1")) pType = Const.EPhotoSizeType.pst1x1;
        else if (txtSize.equals("3x4")) pType = Const.EPhotoSizeType.pst3x4;
        else if (txtSize.equals("w2")) pType = Const.EPhotoSizeType.pstW2;
        else if (txtSize.equals("w3")) pType = Const.EPhotoSizeType.pstW3;
        else if (txtSize.equals("w4")) pType = Const.EPhotoSizeType.pstW4;
        else if (txtSize.equals("h2")) pType = Const.EPhotoSizeType.pstH2;
        else if (txtSize.equals("h3")) pType = Const.EPhotoSizeType.pstH3;
        else if (txtSize.equals("h4")) pType = Const.EPhotoSizeType.pstH4;

        else if (txtSize.equals("23h")) pType = Const.EPhotoSizeType.pst23H;
        else if (txtSize.equals("23w")) pType = Const.EPhotoSizeType.pst23W;

        return pType;
    }

    /**
     * Turns a size type into slot pixel dimensions within the free space. Square types use the
     * smaller side. Bar types divide the height or the shorter side, so pstW2 with freeH 1000
     * gives 500x1000 and pstH3 with 900x1200 gives 900x300. pst3x4 follows freeW only: 600 wide
     * gives 600x800 whatever freeH is. pst23H with a 900 short side gives 900x600. Unknown types
     * return freeW x freeH unchanged.
     */
    public static Point getSizeByType(Const.EPhotoSizeType photoType, int freeW, int freeH) {
        Point resSize = new Point(freeW, freeH);
        int minFreeSize = Math.min(freeW, freeH);

        if (photoType == Const.EPhotoSizeType.pst1x1) {
            resSize.x = minFreeSize;
            resSize.y = minFreeSize;
        }
        else if (photoType == Const.EPhotoSizeType.pst3x4) {
            resSize.x = freeW;
            resSize.y = Math.round( freeW*4f/3f );
        }
        else if (photoType == Const.EPhotoSizeType.pstW2) {
            resSize.x = Math.round( freeH/2f );
            resSize.y = freeH;
        }
        else if (photoType == Const.EPhotoSizeType.pstW3) {
            resSize.x = Math.round( freeH/3f );
            resSize.y = freeH;
        }
        else if (photoType == Const.EPhotoSizeType.pstW4) {
            resSize.x = Math.round( freeH/4f );
            resSize.y = freeH;
        }
        else if (photoType == Const.EPhotoSizeType.pstH2) {
            resSize.x = minFreeSize;
            resSize.y = Math.round( minFreeSize/2.0f );
        }
        else if (photoType == Const.EPhotoSizeType.pstH3) {
            resSize.x = minFreeSize;
            resSize.y = Math.round( minFreeSize/3.0f );
        }
        else if (photoType == Const.EPhotoSizeType.pstH4) {
            resSize.x = minFreeSize;
            resSize.y = Math.round( minFreeSize/4.0f );
        }

        else if (photoType == Const.EPhotoSizeType.pst23H) {
            resSize.x = minFreeSize;
            resSize.y = Math.round( (minFreeSize/3.0f)*2 );
        }
        else if (photoType == Const.EPhotoSizeType.pst23W) {
            resSize.x = Math.round( (freeH/3.0f)*2 );
            resSize.y = freeH;
        }

        if (Const.debug) toLog("getSizeByType: ["+photoType+"] WxH: "+resSize.x+"x"+resSize.y);

        return resSize;
    }

    /**
     * Fills a rounded box with corner radius 5. sType values other than 0 to 3 leave the Paint's
     * color unset.
     */
    private static void _drawBox(Canvas _canvas, float sL, float sT, float sW, float sH, int sType) {
        Paint p = new Paint();

        if (sType == 0) p.setColor(COLOR_BCK_WAIT);
        else if (sType == 1) p.setColor(COLOR_BCK_ACTIVE);
        else if (sType == 2) p.setColor(COLOR_BCK_COMPLETE);
        else if (sType == 3) p.setColor(COLOR_BCK_WAIT2);

        // Forces the fill opaque whatever alpha the chosen color constant holds.
        p.setAlpha(255);

        RectF r = new RectF(sL, sT, sL+sW, sT+sH);
        _canvas.drawRoundRect(r, 5, 5, p);
    }

    /**
     * Maps a slot index to a _drawBox type. With activeItem 2, indexes 0 and 1 give 2 (complete),
     * index 2 gives 1 (active) and index 3 gives 0 (waiting). Negative codes ignore the index, and
     * any other negative value gives 0.
     */
    private static int getColorType(int index, int activeItem) {
        int res = 0;
        if (activeItem >= 0) {
            if (index < activeItem) res = 2;
            else if (index == activeItem) res = 1;
            else if (index > activeItem) res = 0;
        } else {
            if (activeItem == ITEM_TYPE_NORMAL) res = 0;
            if (activeItem == ITEM_TYPE_NORMAL2) res = 3;
            if (activeItem == ITEM_TYPE_ACTIVE) res = 1;
            if (activeItem == ITEM_TYPE_COMPLETE) res = 2;
        }

        return res;
    }

    //==============================================================================================
    public static Bitmap _createEmptyBitmap(int w, int h, boolean isCollageSize) {
        if (Const.debug) toLog("_createEmptyBitmap(" + w + "x" + h + ")");

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap _bitmap = Bitmap.createBitmap(w, h, conf);

        if (isCollageSize) setCollageSize(w, h);

        return _bitmap;
    }

    private static Point applyDefaultSize(Point s, int defW, int defH) {
        // Both values are replaced when either one is 0, or negative as for an unreadable photo.
        // The same Point is changed and returned.
        if ((s.x <= 0) || (s.y <= 0)) {
            s.x = defW;
            s.y = defH;
        }
        return s;
    }

    /**
     * Chooses the HQ or normal slot side, capped at thumbSize when that is positive. Not HQ, 1000
     * normal and a 640 wide photo gives 640. A thumbSize of 0 or -1 from an unreadable photo keeps
     * 1000.
     */
    private static int calcBestSize(int thumbSize, int sizeNormal, int sizeHQ) {
        int res;
        if (Const.isHQ) res = sizeHQ;
        else res = sizeNormal;

        if ((thumbSize > 0) && (res > thumbSize)) res = thumbSize;

        return res;
    }

    /**
     * Stroke style centers the line on the rectangle edge, which is why drawBorder insets outer
     * edges by half the width.
     */
    private static Paint getBorderPaint() {
        Paint p = new Paint();
        p.setColor(getBorderColor());
        p.setStyle(Paint.Style.STROKE);
        if (Const.isHQ) {
            p.setStrokeWidth(SIZE_BORDER_HQ);
        } else p.setStrokeWidth(SIZE_BORDER_NORMAL);
        // Applied after setColor, so the border is always opaque even for a color value without
        // alpha.
        p.setAlpha(255);
        return p;
    }

    /**
     * Returns BorderColor as is; the check only decides between the field and 0 when the field
     * already is 0.
     */
    private static int getBorderColor() {
        int res = 0;
        if (TCollageEngine.BorderColor != 0) {
            res = TCollageEngine.BorderColor;
        }
        return res;
    }

    /**
     * Strokes a slot outline and pulls in edges that touch the collage boundary by half the
     * stroke, so the full line stays visible there. Normal width gives an offset of 8. For a
     * 1000x1000 slot at 0,0 in a 2000x1000 collage, left and top move to 8, width becomes 992 and
     * height 992. The bottom then reaches 1000, which is at least collageH, so height drops to
     * 984. The result is the rect 8,8,1000,992. Inner edges are stroked once by each neighbor, so
     * those lines overlap.
     */
    private static void drawBorder(Canvas c, float sX, float sY, float sW, float sH) {
        // Integer division happens first, so Math.round has no effect here.
        int offsetSize = Math.round(SIZE_BORDER_NORMAL/2);
        if (Const.isHQ) offsetSize = Math.round(SIZE_BORDER_HQ/2);

        if (sX==0) {
            sX = sX+offsetSize;
            sW = sW-offsetSize;
        }
        if (sY==0) {
            sY = sY+offsetSize;
            sH = sH-offsetSize;
        }

        if (collageW > 0 && sX+sW >= collageW) sW = sW-offsetSize;
        if (collageH > 0 && sY+sH >= collageH) sH = sH-offsetSize;

        c.drawRect(new Rect(Math.round(sX), Math.round(sY),
                Math.round(sX+sW), Math.round(sY+sH)),
                getBorderPaint());
    }

    /**
     * Renders the template at listFrames[frameID] from the given photo paths and rotates the
     * result by angle_rotate degrees. The first photo's resolution drives the slot or canvas size
     * of every layout. The grid and bar helpers catch a short list per slot. The "dif" layouts
     * read paths outside any try, so a list shorter than the template throws
     * IndexOutOfBoundsException.
     */
    public static Bitmap generateCollage(ArrayList<String> list_photos, int frameID, int angle_rotate) {
        Paint p = new Paint();
        p.setColor(Color.BLACK);

        Point sizeXY = new Point(0,0);

        final String frameTxt = listFrames[frameID];
        Bitmap bmp;
        Bitmap thumb;

        if (Const.debug) toLog("generateCollage: "+frameTxt);
        // Clears the previous collage size before anything is drawn, so drawBorder never uses
        // stale edges from an earlier render.
        setCollageSize(0, 0);
        // The defaults of 0,0 survive only if reading throws; a file that cannot be decoded
        // reports -1 for both sides instead.
        sizeXY = getPhotoResolution(list_photos.get(0), 0, 0);

        int index = 0;
        if (frameTxt.equals("1:1x1:1x1") || frameTxt.equals("1:3x4:1x1")) {
            // The single photo, square or 3:4, is kept at its own resolution, and no border is
            // drawn.
            bmp = getThumbnailFromFile(list_photos.get(index), sizeXY.x, sizeXY.y);
            // This branch uses no _createEmptyBitmap, so the collage size is recorded directly.
            setCollageSize(sizeXY.x, sizeXY.y);
        } else
        if (frameTxt.equals("2:1x1:1x2")) { //2 square items in 1 row
            // For a 3000 px wide first photo, not HQ, s = 1000 and the canvas is 2000x1000; a 640
            // px wide photo gives s = 640 and 1280x640.
            int s = calcBestSize(sizeXY.x, 1000, 1400);

            bmp = _createEmptyBitmap(s*2, s, true);
            Canvas _canvas = new Canvas(bmp);

            // The arguments are rows then columns, matching the third field of the template.
            _drawGrid_square(_canvas, s, 1, 2, list_photos);
        } else
        if (frameTxt.equals("2:1x1:2x1")) { //2 square items in 1 column
            int s = calcBestSize(sizeXY.x, 1000, 1400);

            bmp = _createEmptyBitmap(s, s*2, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 2, 1, list_photos);
        }
        else if (frameTxt.equals("3:1x1:1x3")) { //3 items in 1 row
            int s = calcBestSize(sizeXY.x, 800, 1100);

            bmp = _createEmptyBitmap(s*3, s, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 1, 3, list_photos);
        }
        else if (frameTxt.equals("3:1x1:3x1")) { //3 items in 1 column
            int s = calcBestSize(sizeXY.x, 800, 1100);

            bmp = _createEmptyBitmap(s, s*3, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 3, 1, list_photos);
        }
        else if (frameTxt.equals("4:1x1:1x4")) { //4 items in 1 row
            int s = calcBestSize(sizeXY.x, 720, 950);

            bmp = _createEmptyBitmap(s*4, s, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 1, 4, list_photos);
        } else if (frameTxt.equals("4:1x1:4x1")) { //4 items in 1 column
            int s = calcBestSize(sizeXY.x, 720, 950);

            bmp = _createEmptyBitmap(s, s*4, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 4, 1, list_photos);
        } else if (frameTxt.equals("4:1x1:2x2")) { //4 item_photos in 2 row, 2 col
            int s = calcBestSize(sizeXY.x, 1000, 1500);

            bmp = _createEmptyBitmap(s*2, s*2, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 2, 2, list_photos);
        } else if (frameTxt.equals("6:1x1:3x2")) { //6 item_photos in 3 row, 2 col
            int s = calcBestSize(sizeXY.x, 900, 1100);

            // Width is two slots and height three, for 3 rows of 2 columns.
            bmp = _createEmptyBitmap(s*2, s*3, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 3, 2, list_photos);
        } else if (frameTxt.equals("9:1x1:3x3")) { //9 item_photos
            int s = calcBestSize(sizeXY.x, 1000, 1200);

            bmp = _createEmptyBitmap(s*3, s*3, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 3, 3, list_photos);
        } else if (frameTxt.equals("16:1x1:4x4")) { //16 item_photos
            int s = calcBestSize(sizeXY.x, 700, 900);

            bmp = _createEmptyBitmap(s*4, s*4, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 4, 4, list_photos);
        } else if (frameTxt.equals("25:1x1:5x5")) { //25 item_photos
            int s = calcBestSize(sizeXY.x, 500, 700);

            bmp = _createEmptyBitmap(s*5, s*5, true);
            Canvas _canvas = new Canvas(bmp);
            _drawGrid_square(_canvas, s, 5, 5, list_photos);
        }
        else if (frameTxt.equals("2:h2:2x1")) {
            // Bars take the first photo's own size, or 1000x500 if unreadable, and the canvas is a
            // square of the bar width. Two bars fill it exactly when itemH is itemW / 2, as with
            // the default.
            sizeXY = applyDefaultSize(sizeXY, 1000, 500);
            int itemW = sizeXY.x;
            int itemH = sizeXY.y;
            bmp = _createEmptyBitmap(itemW, itemW, true);
            Canvas _canvas = new Canvas(bmp);
            _draw_bars_rows(_canvas, itemW, itemH, 2, list_photos);
        }
        else if (frameTxt.equals("3:h3:3x1")) {
            sizeXY = applyDefaultSize(sizeXY, 1000, 333);
            int itemW = sizeXY.x;
            int itemH = sizeXY.y;
            bmp = _createEmptyBitmap(itemW, itemW, true);
            Canvas _canvas = new Canvas(bmp);
            _draw_bars_rows(_canvas, itemW, itemH, 3, list_photos);
        }
        else if (frameTxt.equals("4:h4:4x1")) {
            sizeXY = applyDefaultSize(sizeXY, 1000, 250);
            int itemW = sizeXY.x;
            int itemH = sizeXY.y;
            bmp = _createEmptyBitmap(itemW, itemW, true);
            Canvas _canvas = new Canvas(bmp);
            _draw_bars_rows(_canvas, itemW, itemH, 4, list_photos);
        }
        else if (frameTxt.equals("2:w2:1x2")) {
            // Column counterpart: the canvas is a square of the bar height, and the 500x1000
            // default gives two columns filling 1000 exactly.
            sizeXY = applyDefaultSize(sizeXY, 500, 1000);
            int itemW = sizeXY.x;
            int itemH = sizeXY.y;
            bmp = _createEmptyBitmap(itemH, itemH, true);
            Canvas _canvas = new Canvas(bmp);
            _draw_bars_cols(_canvas, itemW, itemH, 2, list_photos);
        }
        else if (frameTxt.equals("3:w3:1x3")) {
            sizeXY = applyDefaultSize(sizeXY, 333, 1000);
            int itemW = sizeXY.x;
            int itemH = sizeXY.y;
            bmp = _createEmptyBitmap(itemH, itemH, true);
            Canvas _canvas = new Canvas(bmp);
            _draw_bars_cols(_canvas, itemW, itemH, 3, list_photos);
        }
        else if (frameTxt.equals("4:w4:1x4")) {
            sizeXY = applyDefaultSize(sizeXY, 250, 1000);
            int itemW = sizeXY.x;
            int itemH = sizeXY.y;
            bmp = _createEmptyBitmap(itemH, itemH, true);
            Canvas _canvas = new Canvas(bmp);
            _draw_bars_cols(_canvas, itemW, itemH, 4, list_photos);
        }
        else if (frameTxt.equals("2:dif:1x1,1x1")) {
            sizeXY = applyDefaultSize(sizeXY, 1000, 1000);
            bmp = _createEmptyBitmap(sizeXY.x, sizeXY.y, true);
            Canvas _canvas = new Canvas(bmp);

            //=first part
            thumb = getThumbnailFromFile(list_photos.get(0), sizeXY.x, sizeXY.y);
            if (thumb != null) _canvas.drawBitmap(thumb, 0, 0, p);

            //=second part
            int sX = sizeXY.x - sizeXY.x/3 - sizeXY.x/30;
            int sY = sizeXY.y - sizeXY.y/3 - sizeXY.y/30;
            thumb = getThumbnailFromFile(list_photos.get(1), sizeXY.x/3, sizeXY.y/3);
            if (thumb != null) {
                _canvas.drawBitmap(thumb, sX, sY, p);
                // Drawing copies the pixels into bmp, so the inset thumbnail can be freed straight
                // away.
                thumb.recycle();
            }
            if (useBorder) drawBorder(_canvas, sX, sY, Math.round(sizeXY.x/3), Math.round(sizeXY.y/3));
        }
        else if (frameTxt.equals("4:dif:23h,1x1,1x1,1x1")) {
            sizeXY = applyDefaultSize(sizeXY, 1000, 1000);
            // Canvas is square on the first photo's width. Then size23 = round(1000 / 3 * 2) = 667
            // for the top slot, and three 333 px tiles sit at x = 0, 333 and 666, y = 667,
            // reaching the bottom edge at 1000.
            bmp = _createEmptyBitmap(sizeXY.x, sizeXY.x, true);

            Canvas _canvas = new Canvas(bmp);

            //draw 2/3 part
            int size23 = Math.round((sizeXY.x/3f) * 2);
            thumb = getThumbnailFromFile(list_photos.get(0), sizeXY.x, size23);
            if (thumb != null) _canvas.drawBitmap(thumb, 0, 0, p);
            if (useBorder) drawBorder(_canvas, 0, 0, sizeXY.x, size23);

            //draw grid
            int itemW = sizeXY.x /3;
            for (int i=0; i<3; i++) {
                thumb = getThumbnailFromFile(list_photos.get(i + 1), itemW, itemW);
                if (thumb != null) {
                    _canvas.drawBitmap(thumb, itemW * i, size23, p);
                }
                if (useBorder) drawBorder(_canvas, itemW * i, size23, itemW, itemW);
            }
        }
        else if (frameTxt.equals("4:dif:23w,1x1,1x1,1x1")) {
            sizeXY = applyDefaultSize(sizeXY, 1000, 1000);
            // Mirror of the previous layout, square on the first photo's height, with the 2/3 slot
            // on the left and the tiles stacked down the right side.
            bmp = _createEmptyBitmap(sizeXY.y, sizeXY.y, true);

            Canvas _canvas = new Canvas(bmp);

            //draw 2/3 part
            int size23 = Math.round((sizeXY.y/3f) * 2);
            thumb = getThumbnailFromFile(list_photos.get(0), size23, sizeXY.y);
            if (thumb != null) _canvas.drawBitmap(thumb, 0, 0, p);
            if (useBorder) drawBorder(_canvas, 0, 0, size23, sizeXY.y);

            //draw grid
            int itemW = sizeXY.y /3;
            for (int i=0; i<3; i++) {
                thumb = getThumbnailFromFile(list_photos.get(i + 1), itemW, itemW);
                if (thumb != null) {
                    _canvas.drawBitmap(thumb, size23, itemW * i, p);
                }
                if (useBorder) drawBorder(_canvas, size23, itemW * i, itemW, itemW);
            }
        }
//=============================================
        else {
            if (Const.debug) toLog("Unknown id: "+frameTxt);

            // Reached only for an entry of listFrames with no branch here; the result is a blank
            // 500x500 image.
            bmp = _createEmptyBitmap(500, 500, true);
        }

        //rotate
        if (angle_rotate != 0 && bmp != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle_rotate);
            bmp = Bitmap.createBitmap(bmp , 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }

        return bmp;
    }

    /**
     * Draws cntCols photos left to right, each cropped to barW x barH at x = barW * ic. A failure
     * on one photo, including a missing list entry, is logged and the loop moves on. The border is
     * still drawn for that slot.
     */
    private static void _draw_bars_cols(Canvas c, int barW, int barH, int cntCols, ArrayList<String> list_photos) {
        Bitmap thumb;
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        for (int ic=0; ic<cntCols; ic++) {
            try {
                thumb = getThumbnailFromFile(list_photos.get(ic), barW, barH);
                if (thumb != null) c.drawBitmap(thumb, barW * ic, 0, p);
            } catch (Exception e) {
                toLog("Can not draw bitmap (_draw_bars_cols)");
            }
            if (useBorder) drawBorder(c, barW * ic, 0, barW, barH);
        }
    }
    /**
     * Row counterpart of _draw_bars_cols: photo ir is cropped to barW x barH and drawn at y = barH
     * * ir, with the same per-photo error handling.
     */
    private static void _draw_bars_rows(Canvas c, int barW, int barH, int cntRows, ArrayList<String> list_photos) {
        Bitmap thumb;
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        for (int ir=0; ir<cntRows; ir++) {
            try {
                thumb = getThumbnailFromFile(list_photos.get(ir), barW, barH);
                if (thumb != null) c.drawBitmap(thumb, 0, barH * ir, p);
            } catch (Exception e) {
                toLog("Can not draw bitmap (_draw_bars_rows)");
            }
            if (useBorder) drawBorder(c, 0, barH * ir, barW, barH);
        }
    }
//=============================================
    private static void _drawGrid_square(Canvas c, int itemSize, int cntR, int cntC, ArrayList<String> list_photos) {
        if (Const.debug) toLog("_drawGrid_square: itemSize: "+itemSize+", [R"+cntR+"xC"+cntC+"] Photos: "+list_photos.size());

        Bitmap thumb;
        int index = 0;
        Paint p = new Paint();
        p.setColor(Color.BLACK);

        for (int ir=0; ir<cntR; ir++) {
            for (int ic=0; ic<cntC; ic++) {
                try {
                    thumb = getThumbnailFromFile(list_photos.get(index), itemSize, itemSize);
                    if (thumb==null) {
                        c.drawRect(new Rect(itemSize*ic, itemSize*ir,
                                itemSize*ic+itemSize, itemSize*ir+itemSize), p);
                    } else {
                        c.drawBitmap(thumb, itemSize*ic, itemSize*ir, p);
                        // The pixels are already in the collage, so each thumbnail is freed at
                        // once to limit memory across up to 25 slots.
                        thumb.recycle();
                    }
                } catch (Exception e) {
                    toLog("Can not draw (_drawGrid_square)");
                }
                if (useBorder) drawBorder(c, itemSize*ic, itemSize*ir, itemSize, itemSize);
                index++;
            }
        }
    }

    private static void setCollageSize(int sW, int sH) {
        collageW = sW;
        collageH = sH;
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixels are allocated. The out fields always
     * overwrite the defaults after decodeFile returns, so defW/defH are kept only when an
     * exception is thrown.
     */
    public static Point getPhotoResolution(String fileName, int defW, int defH) {
        Point size = new Point(defW, defH);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            size.x = options.outWidth;
            size.y = options.outHeight;
        } catch (Exception e) {
            toLog("Can not get resolution: "+fileName);
        }

        return size;
    }

    /**
     * Decodes the whole file at full size, then lets ThumbnailUtils scale and center-crop it to
     * exactly thumbW x thumbH. Any exception is swallowed and leaves null, which callers treat as
     * an empty slot.
     */
    public static Bitmap getThumbnailFromFile(String srcImageFile,
                                              int thumbW,
                                              int thumbH) {
        if (Const.debug) toLog("getThumbnailFromFile[" + thumbW + "x" + thumbH + "] "+srcImageFile);

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap tmp_bitmap = BitmapFactory.decodeFile(srcImageFile, options);

            bitmap = ThumbnailUtils.extractThumbnail(tmp_bitmap, thumbW, thumbH);
        } catch(Exception e) {
            //nothing to do
        }

        return bitmap;
    }

    /**
     * Stamps the watermark in the bottom right corner at alpha 200, 25 px in from both edges. Its
     * width is an eighth of the image's shorter side and is never enlarged past its own width. For
     * a 2000x1000 image and a 300x150 mark, wtSize = 125 and the scale is 2.4, giving 125x63 drawn
     * from 1850,912 to 1975,975. Canvas needs imgBMP to be mutable.
     */
    public static void drawWatermark(Bitmap imgBMP, Bitmap watermark) {
        if (imgBMP != null && watermark != null) {
            if (Const.debug) toLog("drawWatermark...");
            Canvas _canvas = new Canvas(imgBMP);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setAlpha(200);

            int wtSize = Math.min(imgBMP.getWidth(), imgBMP.getHeight()) / 8;
            if (wtSize > watermark.getWidth()) wtSize = watermark.getWidth();
            float wScale = (float) watermark.getWidth() / wtSize;

            int new_ww = Math.round( (float) watermark.getWidth() / wScale);
            int new_wh = Math.round( (float) watermark.getHeight() / wScale);

            int sOffset = 25;
            Rect rSrc = new Rect(0, 0, watermark.getWidth(), watermark.getHeight());
            RectF rDst = new RectF(imgBMP.getWidth()-new_ww-sOffset, imgBMP.getHeight()-new_wh-sOffset,
                    imgBMP.getWidth()-sOffset, imgBMP.getHeight()-sOffset);
            _canvas.drawBitmap(watermark, rSrc, rDst, paint);
        }
    }

    /**
     * Writes to the debug log only when Const.debug is set, so callers' own debug checks are extra
     * guards.
     */
    private static void toLog(String mess) {
        if (Const.debug) Log.d("SAS-CEngine", mess);
    }
}
