/*
 * A placeholder view that draws, across the area inside its padding, a see-through stroked
 * rectangle with both diagonals, and then a bitmap from a drawable resource centred in that area.
 * Each constructor calls init, which sets up the one paint used for the outline, the lines and the
 * bitmap. onMeasure uses 300 px for any side that is AT_MOST. onDraw works out the content box
 * from the padding for each frame.
 */
package com.daltetia.components.Video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.daltetia.R;

public class SpacerVideo extends View {
    /**
     * The same paint draws the outline, the diagonals and the bitmap, so its alpha of 200 also
     * fades the bitmap.
     */
    private Paint mPaint = new Paint();
    public SpacerVideo(Context context) {
        super(context);
        init();
    }

    public SpacerVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpacerVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //初始化画笔
    private void init() {
        int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        mPaint.setColor(color);
        // setColor also sets the alpha from the colour, so setAlpha has to come after it; 200 of
        // 255 is about 78% opacity.
        mPaint.setAlpha(200);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the default size first; the branches below replace it only when a
        // side is AT_MOST, so EXACTLY and UNSPECIFIED keep that default.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // For example, a wrap_content width with a height fixed at 500 gives 300 by 500; the 300
        // is raw pixels and is not limited to the AT_MOST size.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            // Neither size is fixed.
            setMeasuredDimension(300, 300);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Width is not fixed.
            setMeasuredDimension(300, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Height is not fixed.
            setMeasuredDimension(widthSize, 300);
        }
    }
    //最后调用onDraw(Canvas canvas)方法绘制我们的形状,Canvas参数相当于一块画板
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Content size without padding, for example a width of 300 with 10 on each side gives 280.
        int viewWidth = getWidth() - paddingLeft - paddingRight;
        int viewHeight = getHeight() - paddingTop - paddingBottom;

        canvas.drawRect(0 + paddingLeft,0+paddingTop,viewWidth + paddingLeft,viewHeight+paddingTop,mPaint);
        // The two diagonals run corner to corner across the content box and form an X inside the
        // rectangle.
        canvas.drawLine(0 + paddingLeft,0+paddingTop,viewWidth + paddingLeft,viewHeight+paddingTop,mPaint);
        canvas.drawLine(0 + paddingLeft,viewHeight+paddingTop,viewWidth + paddingLeft,0+paddingTop,mPaint);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.spacevideobg);
        // src covers the whole bitmap and dest below has the same size, so the bitmap is drawn
        // without scaling.
        Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        // Centred in the content area inside the padding: left padding 20, content width 400 and
        // bitmap width 100 give 170. It reaches past the padding when the bitmap is larger.
        int center_left = paddingLeft + (viewWidth - bitmap.getWidth())/2;
        int center_top = paddingTop + (viewHeight - bitmap.getHeight())/2;
        Rect dest = new Rect(center_left,center_top,bitmap.getWidth() + center_left,bitmap.getHeight()+center_top);
        canvas.drawBitmap(bitmap,src,dest,mPaint);
    }
}
