/*
 * A title bar that inflates its layout into itself when built, from code or from XML, and lets
 * callers replace the title text.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题.
 */
public class LayoutTitle extends RelativeLayout {
    private Context context;
    private RelativeLayout rootLayout;
    private TextView titleView;
    private TextView moreView;

    public LayoutTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    public LayoutTitle(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflates with this view as the root, so the layout's children attach directly to it. The
        // more view is looked up, but nothing here uses it.
        LayoutInflater.from(context).inflate(R.layout.layout_title, this);
        rootLayout = (RelativeLayout) this.findViewById(R.id.rLayout);
        titleView = (TextView) this.findViewById(R.id.title);
        moreView = (TextView) this.findViewById(R.id.more);
    }

    public void setTitle(String title) {
        // The null check covers a layout that has no title view.
        if(titleView != null) {
        	titleView.setText(title);
        }
    }
}
