/*
 * Holds the fields shared by every item the server sends in a list and turns a tap on such an item
 * into a screen or into playback. `parse` runs `BaseData.parse` first. It then reads the type
 * code, the two style codes, the addresses, the rank flag and the child entries from the same JSON
 * object. `onClick` chooses a navigator call from `type` together with the runtime subclass, and
 * uses the generic data screen when no case applies. `onLoad` reuses `onClick` for link types
 * only, and each subclass supplies `getKey` for de-duplication in lists.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：服务器下发的通用数据项（电台、节目、主播、点播、专辑、章节、分类、链接...）。
 * type 是数据类型（见 GeneralListPage 与 Action 的类型码），点击时按类型打开对应界面。
 */
public abstract class GeneralBaseData extends BaseData {

    private static final long serialVersionUID = 1L;

    /** 数据类型 */
    public int type;
    /** 详情地址 */
    public String details_url = "";
    /**
     * `parse` copies `logo` into `icon` when `icon` comes back empty, so `icon` is non-empty
     * whenever `logo` is.
     */
    public String logo = "";
    public String icon = "";
    /** 界面显示样式 */
    public int show_type;
    /**
     * Preferred over `show_type` whenever it is non-zero; see `getStyleType`.
     */
    public int style_type;
    /** 是否带排行 */
    public boolean hasRank;
    /** 子分类 */
    public ArrayList<ChildrenData> childrenList = new ArrayList<ChildrenData>();

    public GeneralBaseData() {
    }

    /**
     * Static so a caller can read the code from raw JSON without building an item first.
     */
    public static int getType(JSONObject jo) {
        return JsonUtils.getInt(jo, "type");
    }

    public static int getShowType(JSONObject jo) {
        return JsonUtils.getInt(jo, "show_type");
    }

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        if (jo != null) {
            // A zero from `getType` leaves `type` untouched, so a type set before `parse` (for
            // example in a subclass constructor) survives JSON that yields 0.
            int t = getType(jo);
            if (t != 0) {
                type = t;
            }
            show_type = getShowType(jo);
            style_type = JsonUtils.getInt(jo, "style_type");
            details_url = JsonUtils.getString(jo, "details_url");
            logo = JsonUtils.getString(jo, "logo");
            icon = JsonUtils.getString(jo, "icon");
            if (TextUtils.isEmpty(icon)) {
                icon = logo;
            }
            // Accepts either the string "true" or the integer 1, so both encodings of the flag set
            // `hasRank`.
            hasRank = "true".equals(JsonUtils.getString(jo, "has_rank")) || JsonUtils.getInt(jo, "has_rank") == 1;
            // A fresh list on each parse keeps a second parse from appending to the children of
            // the first; array entries that are not objects are skipped.
            childrenList = new ArrayList<ChildrenData>();
            JSONArray children = jo.optJSONArray("children");
            if (children != null) {
                for (int i = 0; i < children.length(); i++) {
                    JSONObject c = children.optJSONObject(i);
                    if (c != null) {
                        ChildrenData child = new ChildrenData();
                        child.parse(c);
                        childrenList.add(child);
                    }
                }
            }
        }
    }

    /** 列表中去重用的键值 */
    public abstract String getKey();

    public String getTitle() {
        return name;
    }

    /** 界面样式：服务器的 style_type，没有时用 show_type */
    public int getStyleType() {
        // Example: `style_type` 0 with `show_type` 4 gives 4, and `style_type` 2 gives 2 whatever
        // `show_type` is.
        return style_type != 0 ? style_type : show_type;
    }

    /**
     * 点击：按数据类型打开对应的界面或开始播放。
     */
    public void onClick(View view) {
        // Without a view the application context is used; if that is null too the tap does
        // nothing.
        Context ctx = view != null ? view.getContext() : SolteTroApplication.mContext;
        AppLog.debug("GeneralBaseData.onClick " + getClass().getName() + " type: " + type);
        if (ctx == null) {
            return;
        }
        // A case whose `instanceof` check fails breaks out and ends at `openGeneralData` below,
        // the same as an unknown type.
        switch (type) {
            case 2: // radio details
            case 9: // radio play
                if (this instanceof RadioData) {
                    ActivityNavigator.startPlayActivity(ctx, RadioListData.createListData((RadioData) this), 0, null);
                    return;
                }
                break;
            case 3: // program details / playback
                if (this instanceof ProgramData) {
                    ProgramData program = (ProgramData) this;
                    RadioData radio = program.radio;
                    // With no attached radio, one is built from this program's own id, name, url
                    // and logo so the live list still has an entry to play.
                    if (radio == null) {
                        radio = new RadioData();
                        radio.id = id;
                        radio.name = name;
                        radio.url = url;
                        radio.logo = logo;
                    }
                    // A past program with a playback address plays its recording, as a one-item
                    // program list (play type 5).
                    if (!TextUtils.isEmpty(program.playback_url) && !"0".equals(program.backDate)) {
                        // The program goes into both `program` and `mList`, making a list of
                        // exactly one item whose index 0 is this program.
                        RadioDetailsPageData details = new RadioDetailsPageData();
                        details.radio = radio;
                        details.program.add(program);
                        details.mList.add(program);
                        ActivityNavigator.startPlayActivity(ctx, details, 0, null);
                        return;
                    }
                    ActivityNavigator.startPlayActivity(ctx, RadioListData.createListData(radio), 0, null);
                    return;
                }
                break;
            case 4: // dj details
                if (this instanceof DjData) {
                    ActivityNavigator.openDjInfo(ctx, (DjData) this);
                    return;
                }
                break;
            case 5: // aod details
                ActivityNavigator.openAodDetail(ctx, this);
                return;
            case 10: // aod play
                if (this instanceof AodData) {
                    ActivityNavigator.startPlayActivity(ctx, AodListData.createListData((AodData) this), 0, null);
                    return;
                }
                break;
            case 6: // album details
                if (this instanceof AlbumData) {
                    AlbumData album = (AlbumData) this;
                    // Falls back to `url` when the item has no separate details address.
                    String detailsUrl = TextUtils.isEmpty(details_url) ? url : details_url;
                    ActivityNavigator.openAlbumInfo(ctx, detailsUrl, id, false, name, album.sort_by);
                    return;
                }
                break;
            case 7: // chapter details
            case 8: // chapter play
                if (this instanceof ChaptersData) {
                    ActivityNavigator.startPlayActivity(ctx, AlbumChaptersListData.createListData((ChaptersData) this), 0, null);
                    return;
                }
                break;
            case 11: // album play
                if (this instanceof AlbumDetailsPageData) {
                    AlbumDetailsPageData page = (AlbumDetailsPageData) this;
                    // Plays the loaded chapter list when it has entries. Otherwise it opens the
                    // album page with the flag set to true, and with no album data it falls
                    // through to the generic screen.
                    if (page.mData != null && page.mData.mList.size() > 0) {
                        ActivityNavigator.startPlayActivity(ctx, page.mData, 0, null);
                        return;
                    }
                    if (page.mData != null && page.mData.album != null) {
                        ActivityNavigator.openAlbumInfo(ctx, page.mData.album.url, page.mData.album.id, true,
                                page.mData.album.name, page.mData.album.sort_by);
                        return;
                    }
                }
                break;
            case 12: // out link
            case 15: // auto apk download
            case 16: // manual apk download
                // Link types return even with an empty `url`, so they never reach
                // `openGeneralData`.
                if (!TextUtils.isEmpty(url)) {
                    ActivityNavigator.openUrl(ctx, url);
                }
                return;
            case 13: // in link
            case 44: // close and in link
            case 37: // community
            case 45: // community info
            case 47: // post
                if (!TextUtils.isEmpty(url)) {
                    ActivityNavigator.openWebPage(ctx, url, name, "");
                }
                return;
            case 14: // hide link
                if (!TextUtils.isEmpty(url)) {
                    SolteTroApplication.startHideWebViewNoCommonParameter(url, ctx);
                }
                return;
            case 38: // login
                ActivityNavigator.openLogin(ctx);
                return;
            default:
                break;
        }
        // 分类、推荐、专题、排行、列表等
        ActivityNavigator.openGeneralData(ctx, this);
    }

    /**
     * 装载事件：链接类数据在装载时执行，其余不处理。
     */
    public void onLoad(View view) {
        AppLog.debug("GeneralBaseData.onLoad " + getClass().getName() + " type: " + type);
        // Only types 12 to 16 act on load, by running the same path as a tap, so these links open
        // as soon as the item is loaded; every other type ignores the event.
        switch (type) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                onClick(view);
                break;
            default:
                break;
        }
    }
}
