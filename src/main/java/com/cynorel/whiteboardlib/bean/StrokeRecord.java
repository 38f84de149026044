/*
 * Plain data holder shared by the board's drawing code and its JSON reading and writing; fields
 * are public and set directly after construction.
 */
package com.cynorel.whiteboardlib.bean;

/**
 * One drawn object: a free line, a straight line, an ellipse, a rectangle, a text or an arrow.
 * Its points are fractions of the board's width and height (x, y, x, y, ...): all the points of a
 * free line, the two ends of a straight line or arrow, the two corners of a rectangle or ellipse,
 * and the place of a text.
 */
public class StrokeRecord {
    /**
     * These numbers are also the broadcast types drawObject accepts.
     */
    public static final int STROKE_TYPE_DRAW = 2;
    public static final int STROKE_TYPE_LINE = 3;
    public static final int STROKE_TYPE_CIRCLE = 4;
    public static final int STROKE_TYPE_RECTANGLE = 5;
    public static final int STROKE_TYPE_TEXT = 6;
    public static final int STROKE_TYPE_ARROW = 7;

    public String id;
    public int type;
    public int color;
    public float size;
    /**
     * 0 to 100, turned into a paint alpha of 0 to 255 when drawn.
     */
    public int alpha;
    /**
     * Starts empty so drawing code can read its length without a null check.
     */
    public float[] points = new float[0];
    public String text = "";

    public StrokeRecord(int type) {
        this.type = type;
    }
}
