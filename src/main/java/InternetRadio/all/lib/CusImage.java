/*
 * Draws a circular progress ring. onMeasure fixes an arc rectangle inset 5% from each edge. onDraw
 * strokes a full light-grey track circle and then a dark-grey arc, starting at the top, whose
 * length is sweepAngle. setupprogress sets that angle from a percentage, reset zeroes it, and both
 * request a redraw.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.soltetro.utils.CommUtils;

public class CusImage extends View {

    private Paint progressPaint; // 进度条画笔
    private Paint trackPaint; // 轨迹画笔
    private float sweepAngle; // 扫过的角度
    private static final float startAngle = -90f; // 起始角度（-90f表示从顶部开始）

    private static final int progressColor = 0xFF3C3C3C; // 进度条颜色（深灰色）
    private static final int trackColor = 0xFFAEAEAE; // 轨迹颜色（浅灰色）

    private RectF arcBounds; // 用于绘制弧形的边界

    public CusImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public CusImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CusImage(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(CommUtils.dip2px(getContext(),1.0f));

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(CommUtils.dip2px(getContext(),1.0f));
    }

    /**
     * 设置进度
     * @param progress 进度值，范围0~100
     */
    public void setupprogress(int progress) {
        // 3.6 degrees per percent, so 25 gives 90 degrees, a quarter ring. The value isn't clamped
        // here.
        sweepAngle = (float)(progress *3.6); // 将进度百分比转换为角度（360度为100%）
        invalidate(); // 触发重绘
    }

    /**
     * 重置进度
     */
    public void reset() {
        sweepAngle = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode. For example, 100 by 100 gives arc bounds from
        // 5 to 95 on each axis, leaving room for the 1 dp stroke at the edges.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 定义弧形的边界（占视图大小的大部分，以便绘制完整的环形）
        arcBounds = new RectF((float)(width*0.05), (float)(height*0.05), (float)(width*0.95), (float)(height*0.95));

        setMeasuredDimension(width, height);
    }

    /**
     * arcBounds comes from onMeasure, which runs before any draw. The track is drawn first so the
     * progress arc paints on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制轨迹（完整的环形）
        canvas.drawArc(arcBounds, startAngle, 360f, false, trackPaint);

        // 绘制进度条（根据sweepAngle绘制弧线）
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
    }
}
