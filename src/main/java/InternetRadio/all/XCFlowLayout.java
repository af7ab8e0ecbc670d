/*
 * A ViewGroup that places children left to right and starts a new row when the next child, with
 * its margins, would pass the available width. onMeasure walks the children once to find the
 * wrapped content size. onLayout repeats the same row split into rows and rowHeights, then places
 * each child from the top-left, row by row. Both passes cast every child's layout params to
 * MarginLayoutParams, which the layout-param overrides guarantee.
 */
package InternetRadio.all;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: XCFlowLayout.java
 * @Description: 流式布局
 */
public class XCFlowLayout extends ViewGroup {

    /**
     * 所有的Views
     */
    private List<List<View>> rows = new ArrayList<>();

    /**
     * 每一行的高度
     */
    private List<Integer> rowHeights = new ArrayList<>();

    public XCFlowLayout(Context context) {
        this(context, null);
    }

    public XCFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width and height from the specs serve both as the wrap limit and as the final size
        // when the mode is EXACTLY.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // wrap_content
        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still has to flush the row being built, or that row's height
                // would be missing from the total.
                if (i == childCount - 1) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }

            // 测量 每一个Child的width 和 height
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // 得到child的lp margin
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            // 当前child占据的宽度 child measuredWidth + leftMargin + rightMargin
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // 当前child泽的的高度 child measuredHeight + topMargin + bottomMargin
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Example with a limit of 300 and children 120×40, 120×50 and 100×30 without margins:
            // the rows are 240 wide by 50 and 100 by 30, so the content size is 240 by 80.
            if (lineWidth + childWidth > sizeWidth) {
                // 需要换行
                width = Math.max(width, lineWidth);
                height += lineHeight;
                // 新的一行从当前child开始
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                // 不需要 回行
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last row is never closed by a wrap, so its width and height are added here.
            if (i == childCount - 1) {
                // 最后一个 child 子View

                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // 最终得到当前流式布局的 width 和 height
        width = modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width;
        // Only EXACTLY takes the parent's size. AT_MOST and UNSPECIFIED both take the content
        // size, even if it is larger than an AT_MOST limit.
        height = modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height;

        // super.onMeasure runs before setMeasuredDimension, so the value computed above is the
        // final measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * @Description: 1.计算出每一个childView 到left top
     * 2.手动调用 childView layout 方法去最终排列childView
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // onLayout can run many times, so the row lists are rebuilt from scratch on each pass.
        rows.clear();
        rowHeights.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();


            // This is the same wrap test as in onMeasure, against the laid-out width. A first
            // child wider than the row records an empty row of height 0 before it.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width) {
                // 需要换行
                // 记录当前行的Views 以及 高度
                rowHeights.add(lineHeight);
                rows.add(lineViews);

                // 重置我们的行宽高
                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;

                // 重置 views
                lineViews = new ArrayList<>();
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }
        // 记录最后一行
        rowHeights.add(lineHeight);
        // The final row is always recorded, so rows has at least one entry even with no visible
        // children.
        rows.add(lineViews);

        // 设置childView 的位置

        int left = 0;
        int top = 0;

        // 获取行数
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            // 每一行的 View 以及高度
            List<View> lineViews2 = rows.get(i);
            int lineHeight2 = rowHeights.get(i);

            for (int j = 0; j < lineViews2.size(); j++) {
                View child = lineViews2.get(j);
                // GONE children are skipped when placing views, as they were in row widths and
                // heights above.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Each child sits inside its own margins. left then advances by the full width
                // including margins, and top advances by the whole row's height.
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                int cr = cl + child.getMeasuredWidth();
                int cb = ct + child.getMeasuredHeight();
                child.layout(cl, ct, cr, cb);

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            left = 0;
            top += lineHeight2;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#generateLayoutParams(android.util.AttributeSet)
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get MarginLayoutParams, so the margin attributes are read and
        // the casts in onMeasure and onLayout succeed.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for plain LayoutParams makes ViewGroup convert them through
        // generateLayoutParams(p) when a child is added.
        return p instanceof MarginLayoutParams;
    }
}
