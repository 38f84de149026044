/*
 * Keeps everything on the board in sketchData: the page bitmap, downloaded photos, and stroke
 * records whose points are fractions of the view's size. Downloads run on their own threads and
 * end with postInvalidate, while touch and drawing run on the UI thread. onDraw scales each
 * record's points by the current width and height, so drawings follow the board when it is
 * resized. Panning only moves the offset that onDraw translates by, and finger points have that
 * offset removed before they are stored.
 */
package com.cynorel.whiteboardlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.cynorel.whiteboardlib.bean.PhotoRecord;
import com.cynorel.whiteboardlib.bean.SketchData;
import com.cynorel.whiteboardlib.bean.StrokeRecord;
import com.cynorel.whiteboardlib.bean.WhiteboardCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The board: the page image fitted to the board, then every drawn object and image on it.
 * Objects come from broadcasts (drawObject, delshap, erase) or from the finger, whose free lines
 * go to callback as the JSON that drawObject(2, json) reads. drawObject may be called from any thread.
 */
public class SketchView extends View {
    /**
     * Broadcast types beyond the stroke types, which run from 2 to 7.
     */
    public static final int CLEAR = 8;
    public static final int IMAGE = 9;

    public int strokeColor = Color.BLACK;
    public float strokeSize = 3;
    /** 0 to 100. */
    public int strokeAlpha = 100;
    /**
     * When true, touches pan the board instead of drawing.
     */
    public boolean scrollEnabled;
    public WhiteboardCallback callback;
    /**
     * Written to by the threads that setBackgroundByHttp and loadPhoto start, as well as by the UI
     * thread.
     */
    public final SketchData sketchData = new SketchData();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fractions for the stroke in progress, in x, y order.
     */
    private final List<Float> fingerPoints = new ArrayList<>();
    /**
     * Set only from ACTION_DOWN until ACTION_UP; addFingerPoint ignores points while it is null.
     */
    private StrokeRecord fingerStroke;
    /**
     * Pan offset in pixels: added to every drawing in onDraw and subtracted from finger positions.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Previous touch position, used to work out each pan step.
     */
    private float lastX;
    private float lastY;

    public SketchView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    /**
     * Applies to strokes started after the call.
     */
    public void setSize(int size, int eraserOrStroke) {
        strokeSize = size;
    }

    public void setStrokeAlpha(int alpha) {
        strokeAlpha = alpha;
    }

    public void setStrokeType(int type) {
        sketchData.strokeType = type;
    }

    /** Adds the object of a broadcast: 2 to 7 a stroke of that type, 9 an image, 8 clears the board. */
    public void drawObject(int type, JSONObject json) {
        // A missing id, url or color throws a JSONException, and an unknown color or a non-number
        // in points throws an IllegalArgumentException; either way nothing is added, but the view
        // still redraws.
        try {
            if (type == CLEAR) {
                erase();
            } else if (type == IMAGE) {
                // The image is added only once its download finishes on a background thread; if
                // the download fails nothing is added.
                loadPhoto(json.getString("id"), json.getString("url"), parsePoints(json.optString("points")));
            } else {
                StrokeRecord record = new StrokeRecord(type);
                record.id = json.optString("id");
                record.color = Color.parseColor(json.getString("color"));
                // Missing size and alpha fall back to 3 and 100, the view's own defaults.
                record.size = (float) json.optDouble("size", 3);
                record.alpha = json.optInt("alpha", 100);
                record.points = parsePoints(json.optString("points"));
                // optString gives an empty string when there is no text, so drawText never
                // receives null.
                record.text = json.optString("text");
                sketchData.strokeRecordList.add(record);
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // postInvalidate rather than invalidate, because broadcasts may arrive off the UI thread.
        postInvalidate();
    }

    /** Removes the objects with these ids. */
    public void delshap(String[] ids) {
        // Ids are compared with equals, through a fixed-size list view of the array.
        List<String> list = Arrays.asList(ids);
        for (StrokeRecord record : sketchData.strokeRecordList) {
            if (list.contains(record.id)) {
                sketchData.strokeRecordList.remove(record);
            }
        }
        for (PhotoRecord photo : sketchData.photoRecordList) {
            if (list.contains(photo.id)) {
                sketchData.photoRecordList.remove(photo);
            }
        }
        postInvalidate();
    }

    /** Clears the drawings; the page image stays. */
    public void erase() {
        sketchData.strokeRecordList.clear();
        // Photos are cleared too; only sketchData.backgroundBM is kept.
        sketchData.photoRecordList.clear();
        postInvalidate();
    }

    /** Downloads the page image and shows it behind the drawings. */
    public void setBackgroundByHttp(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = download(url);
                if (bitmap != null) {
                    // Replaces any earlier page image; a failed download leaves the old one
                    // showing.
                    sketchData.backgroundBM = bitmap;
                    postInvalidate();
                }
            }
        }).start();
    }

    private void loadPhoto(final String id, final String url, final float[] point) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                PhotoRecord photo = new PhotoRecord();
                photo.id = id;
                photo.bitmap = bitmap;
                // Source rectangle covering the whole bitmap.
                photo.photoRectSrc = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                photo.matrix = new Matrix();
                // The fraction is turned into pixels once, using the board's size when the
                // download finishes, so unlike strokes the photo does not move on a later resize.
                // With no point it sits at the top left.
                if (point.length >= 2) {
                    photo.matrix.setTranslate(point[0] * getWidth(), point[1] * getHeight());
                }
                sketchData.photoRecordList.add(photo);
                postInvalidate();
            }
        }).start();
    }

    /**
     * Returns null when the connection fails or decodeStream cannot decode the bytes, and callers
     * then add nothing.
     */
    private static Bitmap download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static float[] parsePoints(String text) {
        // A missing or blank points value means no points, which drawRecord then draws as nothing.
        if (text == null || text.trim().isEmpty()) {
            return new float[0];
        }
        String[] parts = text.split(",");
        // An odd count drops the last value so points stay in x, y pairs: "0.1,0.2,0.3" gives
        // {0.1, 0.2}.
        float[] points = new float[parts.length - parts.length % 2];
        for (int i = 0; i < points.length; i++) {
            // trim allows spaces after commas; a non-number throws NumberFormatException, which
            // drawObject catches as an IllegalArgumentException.
            points[i] = Float.parseFloat(parts[i].trim());
        }
        return points;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (scrollEnabled) {
            // Only a move shifts the board; lastX and lastY are updated on every event, so each
            // new drag starts from its own down point.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                offsetX += x - lastX;
                offsetY += y - lastY;
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fingerPoints.clear();
                // The stroke joins the list at once, so it is drawn while the finger moves and not
                // only after release.
                fingerStroke = new StrokeRecord(StrokeRecord.STROKE_TYPE_DRAW);
                // A random UUID with its dashes removed, 32 hexadecimal characters.
                fingerStroke.id = UUID.randomUUID().toString().replace("-", "");
                fingerStroke.color = strokeColor;
                fingerStroke.size = strokeSize;
                fingerStroke.alpha = strokeAlpha;
                sketchData.strokeRecordList.add(fingerStroke);
                addFingerPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                addFingerPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The stroke is reported once, with all its points, when the finger lifts.
                addFingerPoint(x, y);
                if (callback != null) {
                    callback.WBCallback(toJson(fingerStroke));
                }
                fingerStroke = null;
                break;
        }
        invalidate();
        return true;
    }

    private void addFingerPoint(float x, float y) {
        // Skips points before the view has a size, which would give infinite fractions, and events
        // with no stroke in progress.
        if (fingerStroke == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a touch at x 300 with offsetX 100 on a 1000-pixel-wide view stores 0.2, the
        // point's place on the unpanned board.
        fingerPoints.add((x - offsetX) / getWidth());
        fingerPoints.add((y - offsetY) / getHeight());
        // The whole list is copied into a new array on every point, so the record always holds
        // every point so far.
        float[] points = new float[fingerPoints.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = fingerPoints.get(i);
        }
        fingerStroke.points = points;
    }

    private static JSONObject toJson(StrokeRecord record) {
        JSONObject json = new JSONObject();
        try {
            StringBuilder points = new StringBuilder();
            for (float p : record.points) {
                points.append(points.length() == 0 ? "" : ",").append(p);
            }
            // The numeric stroke type is not sent; the message carries this fixed label instead.
            json.put("type", "whiteboardLine");
            json.put("id", record.id);
            // Only the RGB part is sent: Color.RED, 0xFFFF0000, becomes "#FF0000", and the alpha
            // travels separately as 0 to 100.
            json.put("color", String.format("#%06X", record.color & 0xFFFFFF));
            json.put("size", record.size);
            json.put("alpha", record.alpha);
            json.put("points", points.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.save();
        canvas.translate(offsetX, offsetY);
        Bitmap background = sketchData.backgroundBM;
        if (background != null && background.getWidth() > 0 && background.getHeight() > 0) {
            // Fits the whole page in the view, keeping its shape: a 2000x1000 image on a 1000x800
            // view scales by 0.5 to 1000x500, centred with 150 pixels above and below.
            float scale = Math.min((float) w / background.getWidth(), (float) h / background.getHeight());
            float bw = background.getWidth() * scale;
            float bh = background.getHeight() * scale;
            canvas.drawBitmap(background, null, new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2), null);
        }
        // Photos are drawn under the strokes, in the order their downloads finished.
        for (PhotoRecord photo : sketchData.photoRecordList) {
            canvas.drawBitmap(photo.bitmap, photo.matrix, null);
        }
        for (StrokeRecord record : sketchData.strokeRecordList) {
            drawRecord(canvas, record, w, h);
        }
        // Ends the pan translation, so anything the view draws afterwards is not shifted.
        canvas.restore();
    }

    private void drawRecord(Canvas canvas, StrokeRecord record, int w, int h) {
        float[] p = record.points;
        paint.setColor(record.color);
        // Integer math maps 0 to 100 onto 0 to 255: alpha 50 gives 127.
        paint.setAlpha(record.alpha * 255 / 100);
        paint.setStrokeWidth(record.size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (record.type == StrokeRecord.STROKE_TYPE_TEXT) {
            if (p.length >= 2) {
                paint.setStyle(Paint.Style.FILL);
                // Text size follows the stroke size but never goes below 12 pixels.
                paint.setTextSize(Math.max(record.size, 12));
                canvas.drawText(record.text, p[0] * w, p[1] * h, paint);
            }
            return;
        }
        // Under two points nothing is drawn; a single point, a tap, draws a dot as wide as the
        // stroke with a round cap.
        if (p.length < 4) {
            if (p.length == 2) {
                canvas.drawPoint(p[0] * w, p[1] * h, paint);
            }
            return;
        }
        // Shapes use only the first and last points; for a free line these are its start and end.
        float x1 = p[0] * w;
        float y1 = p[1] * h;
        float x2 = p[p.length - 2] * w;
        float y2 = p[p.length - 1] * h;
        // Normalised so the corners may be given in either order.
        RectF box = new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        switch (record.type) {
            case StrokeRecord.STROKE_TYPE_DRAW:
                Path path = new Path();
                path.moveTo(x1, y1);
                // Joins each later point with a straight segment; i + 1 < p.length stops before
                // any unpaired value.
                for (int i = 2; i + 1 < p.length; i += 2) {
                    path.lineTo(p[i] * w, p[i + 1] * h);
                }
                canvas.drawPath(path, paint);
                break;
            case StrokeRecord.STROKE_TYPE_CIRCLE:
                canvas.drawOval(box, paint);
                break;
            case StrokeRecord.STROKE_TYPE_RECTANGLE:
                canvas.drawRect(box, paint);
                break;
            case StrokeRecord.STROKE_TYPE_ARROW:
                double angle = Math.atan2(y2 - y1, x2 - x1);
                // Head length grows with stroke width: size 3 gives 21 pixels, and each side
                // points back from the end point 30 degrees off the shaft.
                float head = 12 + record.size * 3;
                canvas.drawLine(x2, y2, (float) (x2 - head * Math.cos(angle - Math.PI / 6)), (float) (y2 - head * Math.sin(angle - Math.PI / 6)), paint);
                canvas.drawLine(x2, y2, (float) (x2 - head * Math.cos(angle + Math.PI / 6)), (float) (y2 - head * Math.sin(angle + Math.PI / 6)), paint);
                canvas.drawLine(x1, y1, x2, y2, paint);
                break;
            // STROKE_TYPE_LINE and any unknown type draw a straight line between the first and
            // last points.
            default:
                canvas.drawLine(x1, y1, x2, y2, paint);
                break;
        }
    }
}
