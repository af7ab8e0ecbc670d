/*
 * Wrapper view that forwards the Checkable calls to its wrapped item, so checked state is read
 * from and written to the child; item must implement Checkable or the casts throw.
 */
package cn.soltetro.stickylist;

import android.content.Context;
import android.widget.Checkable;

class CustomCheckableWrapperView extends BaseWrapperView implements Checkable {

    public CustomCheckableWrapperView(Context context) {
        super(context);

    }

    @Override
    public boolean isChecked() {
        return ((Checkable) item).isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        ((Checkable) item).setChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
