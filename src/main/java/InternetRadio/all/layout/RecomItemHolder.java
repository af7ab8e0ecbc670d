/*
 * Base for recommendation rows: a subclass inflates itemView and rebinds it to new data through
 * bind.
 */
package InternetRadio.all.layout;

import android.view.View;

import cn.soltetro.protocol.RecomBaseData;

public abstract  class RecomItemHolder {
    public static final int MAX_ITEM_COUNT = 20;
    public RecomBaseData recomData;
    public View itemView;
    public abstract void  bind(RecomBaseData data);
}
