/*
 * Holds one placed image: bitmap, drawing matrix, source rectangle and zoom cap.
 */
package com.cynorel.whiteboardlib.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 图片数据。位置、大小、缩放等
 */
public class PhotoRecord {
    public String id; //编号
    public Bitmap bitmap; //位图
    public Matrix matrix; //显示所需的矩阵（位置、缩放、角度）
    public RectF photoRectSrc = new RectF(); //图片区域
    public float scaleMax = 3f; //允许最大的放大倍数

    public PhotoRecord() {
        // Records made in the same millisecond share an id.
        id = System.currentTimeMillis() + "";
    }
}
