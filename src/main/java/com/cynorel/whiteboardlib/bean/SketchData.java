/*
 * Caches one sketch's strokes, photos, redo strokes, bitmaps, and current stroke type and edit
 * mode.
 */
package com.cynorel.whiteboardlib.bean;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * sketch数据。笔迹、图片、背景图片等数据进行缓存
 */
public class SketchData {
    /**
     * Copy-on-write lists let code iterate a snapshot while records are added or removed.
     */
    public List<StrokeRecord> strokeRecordList = new CopyOnWriteArrayList<>();//笔迹数据列表
    public List<PhotoRecord> photoRecordList = new CopyOnWriteArrayList<>();//图片数据列表
    public List<StrokeRecord> strokeRedoList = new CopyOnWriteArrayList<>();//（重做用）
    public Bitmap backgroundBM = null;//背景图片
    public Bitmap thumbnailBM = null; //缩略图片
    public int strokeType = 2;//笔迹类型
    public int editMode = 1;//编辑模式
}
