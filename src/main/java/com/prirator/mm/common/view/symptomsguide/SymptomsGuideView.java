/*
 * Shows a body image chosen by name and turns touches into body-part selections. showPart loads
 * the drawable and JSON asset of the same name, parses each region into a four-corner polygon
 * keyed by its part name, and records the image's pixel size. While a finger is down or moving,
 * the touch is scaled into image coordinates and tested against each polygon; the selected index
 * drives onDraw, which paints that part's mask drawable into the bounds of its matching "_rect"
 * entry. On release the part name is localized and sent to the listener with the current gender
 * and side codes, then the selection is cleared.
 */
package com.prirator.mm.common.view.symptomsguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.prirator.mm.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 症状引导图
 */
public class SymptomsGuideView extends ImageView {
    /**
     * One single-entry map per region, in JSON order, from part key to its corners in the order
     * top-left, bottom-left, bottom-right, top-right. Keys containing "_rect" supply highlight
     * bounds only and are skipped in hit tests.
     */
    private List<HashMap<String, Point[]>> partList;

    Bitmap bitmap, maskBitmap;

    /**
     * Last touch in view pixels; touchPoint holds the same point scaled to image pixels.
     */
    int touchX, touchY;

    int[] touchPoint;

    private List<Point> pointBuffer = new ArrayList<Point>();

    // 前面：1,背面2,头部：3
    public int[] viewType = new int[] {1, 1};

    /**
     * Pixel size of the current drawable from a bounds-only decode; -1 until showPart finishes,
     * and used as the scale target for touches and highlights.
     */
    int imageWidth = -1;
    int imageHeight = -1;

    /**
     * View size captured on each ACTION_DOWN rather than at layout, so touch scaling uses the size
     * at the start of the gesture.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;

    /**
     * Index into partList of the touched part, or -1 for none.
     */
    private int chosenIndex = -1;

    private Activity activity;

    private OnPartClickListener clickListener;

    private Context context;

    public SymptomsGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public SymptomsGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SymptomsGuideView(Context context, Drawable background) {
        super(context);
        this.setBackgroundDrawable(background);
        this.context = context;

    }

    public SymptomsGuideView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Expects names shaped like "SEX_SIDE...", split on underscores, e.g. "WOMAN_BACK" sets
     * viewType to {2, 2}; tokens not recognised leave the previous code in place. The same name is
     * used as the drawable resource name and as the asset file name, and a name without at least
     * two underscore-separated parts throws on the second split.
     */
    public void showPart(String name) {
        String sex = name.split("\\_")[0];
        String forback = name.split("\\_")[1];

        if ("MAN".equalsIgnoreCase(sex)) {
            viewType[0] = 1;
        } else if ("WOMAN".equalsIgnoreCase(sex)) {
            viewType[0] = 2;
        } else if ("CHILDREN".equalsIgnoreCase(sex)) {
            viewType[0] = 3;
        }

        if ("FRONT".equalsIgnoreCase(forback)) {
            viewType[1] = 1;
        } else if ("BACK".equalsIgnoreCase(forback)) {
            viewType[1] = 2;
        } else if ("HEAD".equalsIgnoreCase(forback)) {
            viewType[1] = 3;
        }

        recycleBitmap(bitmap);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        // getIdentifier returns 0 when no drawable has this name.
        int id = getResources().getIdentifier(name, "drawable", context.getPackageName());
        bitmap = BitmapFactory.decodeResource(getResources(), id, options);

        setImageBitmap(bitmap);

        // Order matters: buildPoints, reached through loadRawPoints, resets imageWidth and
        // imageHeight to -1, so loadSize must run after it to leave the real size in place.
        loadRawPoints(name);
        loadSize(id);
    }

    /**
     * Empty or unreadable asset content skips parsing and leaves partList as it was.
     */
    private void loadRawPoints(String jsonName) {
        String content = readAsset(jsonName);
        if (!StringUtils.isEmpty(content)) {
            ArrayList<SympotomsGuideRawPoint> x = new ArrayList<SympotomsGuideRawPoint>();
            buildPoints(JSON.parseArray(content, SympotomsGuideRawPoint.class));
        }

    }

    /**
     * inJustDecodeBounds makes the decoder fill outWidth and outHeight without allocating pixels,
     * which is where the image size comes from.
     */
    private void loadSize(int id) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        op.inSampleSize = 1;
        bitmap = BitmapFactory.decodeResource(getResources(), id, op);
        op.inJustDecodeBounds = false;
        imageWidth = op.outWidth;
        imageHeight = op.outHeight;
    }

    /**
     * Rebuilds all region state from the parsed points: clears the selection, drops the references
     * to both bitmaps, resets the image size, then creates one map per raw point.
     */
    private void buildPoints(List<SympotomsGuideRawPoint> x) {
        if (maskBitmap != null) {
            maskBitmap = null;
        }
        if (bitmap != null) {
            bitmap = null;
        }

        imageHeight = -1;
        imageWidth = -1;

        setSomepartChoosed(-1);
        if (partList != null) {
            partList = null;
        }
        partList = new ArrayList<HashMap<String, Point[]>>();

        for (int i = 0; i < x.size(); i++) {
            HashMap<String, Point[]> map = new HashMap<String, Point[]>();
            SympotomsGuideRawPoint rawp = x.get(i);
            Point lt = new Point(rawp.ltx, rawp.lty), lb = new Point(rawp.lbx, rawp.lby),
                    rb = new Point(rawp.rbx, rawp.rby), rt = new Point(rawp.rtx, rawp.rty);
            // This order walks the quadrilateral's outline, as isPointInPolygon expects
            // consecutive vertices; drawHighlight relies on indexes 0 and 2 being opposite
            // corners.
            Point[] parts = new Point[] {lt, lb, rb, rt};
            map.put(rawp.getWhatpart(), parts);
            partList.add(map);
        }
    }

    /**
     * Uses only the part of the key before "(" as the drawable name, so a key like "a_b_c(x)"
     * loads drawable "a_b_c".
     */
    private Bitmap decodeBitmap(String bitmapName) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        String[] vals = bitmapName.split("\\(");
        int id = getResources().getIdentifier(vals[0], "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(getResources(), id, opts);
    }

    /**
     * Reads an asset as text by joining its lines with no separators; any exception while opening
     * or reading yields "", which loadRawPoints treats as no data.
     */
    public String readAsset(String jsonName) {
        String Result = "";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(jsonName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Result = "";
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return Result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: the down event records the view size and then falls through to run the
                // same hit test as a move.
                recordViewSize();
            case MotionEvent.ACTION_MOVE:
                touchX = (int) event.getX();
                touchY = (int) event.getY();

                // Example: a touch at (200, 300) in a 400x600 view over an 800x1200 image maps to
                // (400, 600).
                touchPoint = toImageCoords(touchX, touchY, imageWidth, imageHeight,
                        viewWidth, viewHeight);
                // The selection is recomputed from scratch on each event; when polygons overlap,
                // the last matching index wins because the loop does not stop at a hit.
                setSomepartChoosed(-1);
                this.pointBuffer.clear();

                // Requires partList to have been built by showPart before any touch arrives.
                for (int i = 0; i < partList.size(); i++) {
                    HashMap<String, Point[]> map = partList.get(i);
                    String[] keys = map.keySet().toArray(new String[0]);
                    // Each map holds exactly one entry, so keys[0] is its only key.
                    if (!keys[0].contains("_rect")) {
                        Point[] pps = map.get(keys[0]);
                        boolean ispInB = isPointInPolygon(touchPoint[0], touchPoint[1], pps);
                        if (ispInB) {
                            setSomepartChoosed(i);
                        }
                    }

                }

                // Redraws only when a part is hit.
                if (this.chosenIndex != -1) {
                    postInvalidate();
                }
                break;

            // The selection used here is whatever the last down or move event produced.
            case MotionEvent.ACTION_UP:
                if (getSomepartChoosed() != -1) {
                    if (clickListener != null) {
                        HashMap hm = partList.get(getSomepartChoosed());
                        // Keys look like "prefix_prefix_part(...)"; the third underscore-separated
                        // segment before "(" is the English part name.
                        String key = ((String[]) hm.keySet().toArray(new String[0]))[0];
                        String name = key.split("\\(")[0];
                        name = name.split("\\_")[2];
                        // gender and side are the codes set in showPart: 1 man, 2 woman, 3
                        // children, and 1 front, 2 back, 3 head.
                        clickListener.onPartClick(localizeName(name), viewType[0], viewType[1]);

                    }
                    // Clearing and redrawing removes the highlight once the finger lifts.
                    setSomepartChoosed(-1);
                    postInvalidate();
                }
                break;
            default:
                break;
        }
        // Always consumes the event so this view keeps receiving the rest of the gesture.
        return true;
    }

    private void recordViewSize() {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The base image comes from super.onDraw; the highlight is painted on top of it.
        super.onDraw(canvas);

        if (getSomepartChoosed() != -1) {
            drawHighlight(canvas, getSomepartChoosed());
        } else {
            canvas.save();
            canvas.restore();
        }

    }

    /**
     * Looks for the entry whose key equals the chosen key's "(" prefix plus "_rect", ignoring
     * case, takes its corners 0 and 2 as the top-left and bottom-right of the highlight box,
     * scales them into view pixels and stretches the part's mask drawable into that box. If no
     * such entry exists, both corners stay at (0, 0). The mask is decoded again on each draw,
     * after recycling the previous one.
     */
    private void drawHighlight(Canvas canvas, int choosedone) {

        if (choosedone != -1) {
            Point l_t = new Point(), r_b = new Point();
            int[] x1y1x2y2 = new int[4];

            HashMap maphm = partList.get(choosedone);
            String[] keys = (String[]) maphm.keySet().toArray(new String[0]);

            String canvasKey = keys[0].split("\\(")[0] + "_rect";
            for (int i = 0; i < partList.size(); i++) {
                HashMap hm = partList.get(i);
                String dKey = ((String[]) hm.keySet().toArray(new String[0]))[0];
                if (dKey.equalsIgnoreCase(canvasKey)) {
                    l_t = ((Point[]) hm.get(canvasKey))[0];
                    r_b = ((Point[]) hm.get(canvasKey))[2];
                    break;
                }
            }
            x1y1x2y2[0] = l_t.x;
            x1y1x2y2[1] = l_t.y;
            x1y1x2y2[2] = r_b.x;
            x1y1x2y2[3] = r_b.y;

            int[] lt = toViewCoords(x1y1x2y2[0], x1y1x2y2[1], imageWidth, imageHeight, viewWidth,
                    viewHeight);
            int[] rb = toViewCoords(x1y1x2y2[2], x1y1x2y2[3], imageWidth, imageHeight, viewWidth,
                    viewHeight);

            RectF rectf = new RectF(lt[0], lt[1], rb[0], rb[1]);
            recycleBitmap(maskBitmap);
            maskBitmap = decodeBitmap(keys[0]);

            if (maskBitmap != null) {
                canvas.drawBitmap(maskBitmap, null, rectf, null);
                canvas.save();
            }
        }
    }

    /**
     * Even-odd ray casting: counts the polygon edges crossed by a horizontal ray running left from
     * (x, y), and an odd count means inside. Example with corners (0,0), (0,10), (10,10), (10,0)
     * and point (5,5): only the two vertical edges straddle y = 5, crossing at x = 0 and x = 10,
     * and only x = 0 lies left of 5, so one flip gives true.
     */
    public boolean isPointInPolygon(float x, float y, Point[] pts) {
        boolean inside = false;
        int i, j;
        for (i = 0, j = pts.length - 1; i < pts.length; j = i++) {
            // The half-open test, < on one end and >= on the other, counts a vertex shared by two
            // edges once and rejects horizontal edges, so the division below never divides by
            // zero.
            if (pts[i].y < y && pts[j].y >= y || pts[j].y < y && pts[i].y >= y) {
                // y is a float, so the division runs in floating point despite the int corners.
                if (pts[i].x + (y - pts[i].y) / (pts[j].y - pts[i].y) * (pts[j].x - pts[i].x) < x) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /**
     * Scales a view-pixel point to image pixels by its fraction of the view size; viewWidth and
     * viewHeight must already be set by recordViewSize.
     */
    private int[] toImageCoords(int touchx, int touchy, int imagew, int imageh, int vw, int vh) {
        int[] targetpoint = new int[2];
        Point p = new Point(touchx, touchy);
        PointF pf = new PointF(p);
        Point piv = new Point(vw, vh);
        PointF pfiv = new PointF(piv);
        float ratiow = pf.x / pfiv.x;
        float ratioh = pf.y / pfiv.y;
        // The int cast truncates toward zero.
        targetpoint[0] = (int) (ratiow * imagew);
        targetpoint[1] = (int) (ratioh * imageh);
        return targetpoint;
    }

    /**
     * Inverse of toImageCoords: multiplies an image-pixel point by view size over image size.
     * Example: (400, 600) in an 800x1200 image shown in a 400x600 view becomes (200, 300).
     */
    private int[] toViewCoords(int touchx, int touchy, int imagew, int imageh, int vw, int vh) {
        int[] targetpoint = new int[2];
        Point p = new Point(touchx, touchy);
        PointF pf = new PointF(p);
        Point piv = new Point(vw, vh);
        PointF pfiv = new PointF(piv);
        float ratiow = pfiv.x / imagew;
        float ratioh = pfiv.y / imageh;
        targetpoint[0] = (int) (ratiow * pf.x);
        targetpoint[1] = (int) (ratioh * pf.y);
        return targetpoint;
    }

    /**
     * Recycles both bitmaps and empties the region list; partList must be non-null here.
     */
    public void reset() {
        recycleBitmap(bitmap);

        recycleBitmap(maskBitmap);

        partList.clear();
    }

    private void recycleBitmap(Bitmap bm) {
        if (bm != null) {
            if (!bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    public void setActivity(Activity act) {
        activity = act;
    }

    /**
     * Maps the English part segment of a key to its Chinese label, ignoring case; any other name
     * yields "".
     */
    private String localizeName(String en) {
        return en.equalsIgnoreCase("head") ? "头" : en.equalsIgnoreCase("neck") ? "颈部"
                : en.equalsIgnoreCase("chest") ? "胸部" : en.equalsIgnoreCase("arm") ? "上肢"
                        : en.equalsIgnoreCase("hand") ? "手部" : en.equalsIgnoreCase("belly") ? "腹部"
                                : en.equalsIgnoreCase("gential") ? "生殖部位"
                                        : en.equalsIgnoreCase("leg") ? "腿部" : en.equalsIgnoreCase("foot") ? "足部"
                                                : en.equalsIgnoreCase("backside") ? "背部"
                                                        : en.equalsIgnoreCase("loin") ? "腰部"
                                                                : en.equalsIgnoreCase("buns") ? "臀部"
                                                                        : en.equalsIgnoreCase("blood") ? "血液"
                                                                                : en.equalsIgnoreCase("nose") ? "鼻部"
                                                                                        : en.equalsIgnoreCase("ears") ? "耳部"
                                                                                                : en.equalsIgnoreCase("cheek") ? "面部"
                                                                                                        : en.equalsIgnoreCase("brain") ? "头部"
                                                                                                                : en.equalsIgnoreCase("eye") ? "眼部"
                                                                                                                        : en.equalsIgnoreCase("mouth") ? "口腔"
                                                                                                                                : "";
    }

    public int getSomepartChoosed() {
        return chosenIndex;
    }

    /**
     * -1 means no part is selected; any other value must be a valid partList index when onDraw or
     * ACTION_UP uses it.
     */
    public void setSomepartChoosed(int somepartChoosed) {
        this.chosenIndex = somepartChoosed;
    }

    public OnPartClickListener getOnClickUpBack() {
        return clickListener;
    }

    public void setOnClickUpBack(OnPartClickListener clickUpBack) {
        this.clickListener = clickUpBack;
    }

    /**
     * Receives the localized part label plus the gender and side codes taken from viewType.
     */
    public interface OnPartClickListener {
        void onPartClick(String part, int gender, int side);
    }
}
