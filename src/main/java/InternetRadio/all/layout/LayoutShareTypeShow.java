/*
 * Shows a preview card for shared content: a logo, a type icon, a title and a subtitle, chosen by
 * bind from the data's runtime type. Each bind method also records the item's name as the share
 * title that getShareTitle returns. Null data, or data of any other type, leaves the views and the
 * share title as they were. getShareTitle returns null until a supported item has been bound.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.CommUtils;

public class LayoutShareTypeShow extends RelativeLayout {
    private Context context;
    private ImageView logoView;
    private ImageView typeView;
    private TextView titleView;
    private TextView subtitleView;
    private String shareTitle;

    public LayoutShareTypeShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_item_share2community, this);
        logoView = (ImageView) this.findViewById(R.id.logo);
        typeView = (ImageView) this.findViewById(R.id.type);
        titleView = (TextView) this.findViewById(R.id.textView1);
        subtitleView = (TextView) this.findViewById(R.id.textView2);
    }

    /**
     * The checks run in order and the first matching type wins.
     */
    public void bind(GeneralBaseData data) {
        if (data != null) {
            if (data instanceof AlbumData) {
                bindAlbum((AlbumData) data);
            } else if (data instanceof ChaptersData) {
                bindChapters((ChaptersData) data);
            } else if (data instanceof RadioData) {
                bindRadio((RadioData) data);
            } else if (data instanceof DjData) {
                bindDj((DjData) data);
            } else if (data instanceof ProgramData) {
                bindProgram((ProgramData) data);
            }
        }
    }

    private void bindProgram(ProgramData data) {
        // Uses the program's radio, cast to RadioData. An id longer than six characters picks the
        // custom channel icon; for example, "1234567" (7 chars) is custom and "123456" is not.
        if (((RadioData) data.radio).id.length() > 6) {
            CommUtils.setImage(typeView, R.drawable.icon_share_type_channel_custom);
        } else {
            CommUtils.setImage(typeView, R.drawable.icon_share_type_channel);
        }
        CommUtils.displayImage(logoView, ((RadioData) data.radio).logo);
        titleView.setText(data.name);
        // Concatenating with an empty string yields the text "null" when name is null, so the
        // share title is never null after a bind.
        shareTitle = "" + data.name;
        subtitleView.setText(((RadioData) data.radio).name);
    }

    /**
     * Chapters borrow the logo and name of their album, cast to AlbumData, as picture and
     * subtitle.
     */
    private void bindChapters(ChaptersData data) {
        CommUtils.setImage(typeView, R.drawable.icon_share_type_chapter);
        CommUtils.displayImage(logoView, ((AlbumData) data.album).logo);
        titleView.setText(data.name);
        shareTitle = "" + data.name;
        subtitleView.setText(((AlbumData) data.album).name);
    }

    /**
     * DJ logos load with the DJ head image options instead of the default ones.
     */
    private void bindDj(DjData data) {
        CommUtils.setImage(typeView, R.drawable.icon_share_type_dj);
        CommUtils.displayImage(logoView, data.logo, SolteTroApplication.getDjHeadOption());
        titleView.setText(data.name);
        String description = "";
        // intro overrides introduction when both are non-empty; when both are empty the subtitle
        // is cleared to "".
        if (!TextUtils.isEmpty(data.introduction)) {
            description = data.introduction;
        }
        if (!TextUtils.isEmpty(data.intro)) {
            description = data.intro;
        }
        shareTitle = "" + data.name;
        subtitleView.setText(description);
    }

    private void bindRadio(RadioData data) {
        // Same id-length rule as for programs chooses the channel icon.
        if (data.id.length() > 6) {
            CommUtils.setImage(typeView, R.drawable.icon_share_type_channel_custom);
        } else {
            CommUtils.setImage(typeView, R.drawable.icon_share_type_channel);
        }
        CommUtils.displayImage(logoView, data.logo);
        titleView.setText(data.name);
        String description = "";
        if (!TextUtils.isEmpty(data.introduction)) {
            description = data.introduction;
        }
        if (!TextUtils.isEmpty(data.intro)) {
            description = data.intro;
        }
        shareTitle = "" + data.name;
        subtitleView.setText(description);
    }

    private void bindAlbum(AlbumData data) {
        CommUtils.setImage(typeView, R.drawable.icon_share_type_album);
        CommUtils.displayImage(logoView, data.logo);
        titleView.setText(data.name);
        // The description follows the same intro-over-introduction rule as radios and DJs.
        String description = "";
        if (!TextUtils.isEmpty(data.introduction)) {
            description = data.introduction;
        }
        if (!TextUtils.isEmpty(data.intro)) {
            description = data.intro;
        }
        shareTitle = "" + data.name;
        subtitleView.setText(description);
    }

    public String getShareTitle() {
        return shareTitle;
    }
}
