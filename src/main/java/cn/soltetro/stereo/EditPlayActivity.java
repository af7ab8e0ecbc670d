/*
 * Lets the user choose what a speaker scene plays and returns the choice to the caller. The scene
 * arrives in the intent and fills shared fields (isRadio, url, logo, columnId, name, jsonName);
 * the header shows them, and a recommendation request fills the list below. Three paths rewrite
 * the same fields: a pick from SelectPlayActivity looked up in the collection database,
 * applyContent with a content item, and a play mode from StereoPlayModelSelectActivity. Save packs
 * the fields into the result intent if they are complete. A radio list fragment can overlay the
 * screen, and back closes it first.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.layout.RecomItemHolder;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.RecomViewFactory;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.stereo.data.StereoScene;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.fensaRo.utils.AlbumPlayName;
import cn.fensaRo.utils.LivePlayName;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class EditPlayActivity extends BaseFragmentActivity {

    /**
     * Request code for the play-mode picker; the content picker uses 0.
     */
    static final int REQUEST_PLAY_MODE = 100;
    /**
     * 0 means radio, 2 album and -1 nothing chosen; save is refused while it is -1.
     */
    int isRadio = -1;
    String url;
    String logo;
    String columnId;
    String name;
    /**
     * JSON of a LivePlayName or AlbumPlayName built from the chosen item, returned under the
     * "name" extra.
     */
    String jsonName;
    /**
     * 0 continues the last programme and 1 plays the newest. It stays 0 unless the mode picker
     * returns a value, and save does not check it.
     */
    int playWay;
    private ImageView logoView;
    private TextView titleView, typeView, modeTipView;
    /**
     * Code 280 forces the list to be rebuilt; on 282 the current views stay and the list is only
     * filled if it is still empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // recommend list refreshed
                case 280:
                    updateRecommendViews(true);
                    break;

                // recommend list refresh failed
                case 282:
                    updateRecommendViews(false);
                    break;
            }
        }
    };
    private RecommendTripleProtocol protocol;
    private UpRecommendTripleData requestData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editplay);
        // Order matters: the scene fields must be read before initViews, whose refreshHeader
        // displays them, and recLayout must exist before updateRecommendViews runs.
        readIntentScene();
        initViews();
        requestRecommend();
        updateRecommendViews(false);
    }

    private void readIntentScene() {
        // The intent must carry a StereoScene under "sence_play"; without it the cast yields null
        // and the next line throws.
        StereoScene scene = (StereoScene) getIntent().getSerializableExtra("sence_play");
        isRadio = scene.isradio;
        url = scene.columnurl;
        logo = scene.columnlogo;
        columnId = scene.columnId;
        name = scene.columnname;
        jsonName = scene.jsonName;
    }

    private void refreshHeader() {
        CommUtils.displayImage(logoView, logo);
        if (!TextUtils.isEmpty(name)) {
            titleView.setText(name);
        }
        // Only 0 and 2 get a label; any other value leaves the type view as the layout defines it.
        if (isRadio == 0) {
            typeView.setText("电台");
            typeView.setVisibility(View.VISIBLE);
        } else if (isRadio == 2) {
            typeView.setText("专辑");
            typeView.setVisibility(View.VISIBLE);
        }
    }

    private void requestRecommend() {

        // A fresh request object is built on each call, while the protocol is created once and
        // reused with its wait dialog turned off.
        requestData = new UpRecommendTripleData();
        requestData.rtp = "sound_recom";

        if (protocol == null) {
            protocol = new RecommendTripleProtocol(null, requestData, handler, this);
            protocol.setShowWaitDialogState(false);
        }

        protocol.refresh(requestData);
    }

    private void updateRecommendViews(boolean forceRefresh) {
        // Rebuilds only when forced or when the list is empty; for example, a failed refresh after
        // a successful one keeps the old items. Entries whose holder or item view is null are
        // skipped.
        if (protocol != null && (forceRefresh || recLayout.getChildCount() <= 0)) {
            recLayout.removeAllViews();
            if (protocol.mData != null && protocol.mData.dataList != null && protocol.mData.dataList.size() > 0) {
                ArrayList<RecomBaseData> dataList = protocol.mData.dataList;
                if (dataList != null && dataList.size() > 0) {
                    RecomItemHolder viewHolder;
                    for (RecomBaseData data : dataList) {
                        viewHolder = (new RecomViewFactory()).createViewHolder(this, data, null);
                        if (viewHolder != null && viewHolder.itemView != null) {
                            recLayout.addView(viewHolder.itemView);
                        }
                    }
                }
            }
        }
    }

    private LinearLayout recLayout;

    private void initViews() {
        mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_set));
        mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_exit));
        initTitleBar();
        setTitle("编辑播放内容");

        logoView = findViewById(R.id.play_logo);
        titleView = findViewById(R.id.play_title);
        modeTipView = findViewById(R.id.play_mode_tip);
        typeView = findViewById(R.id.play_type);
        ((TextView) findViewById(R.id.title)).setText("播放内容");
        recLayout = findViewById(R.id.layout_rec);
        refreshHeader();
    }

    public void showRadioList(GeneralBaseData radioData) {
        String tag = "live";
        // Only RadioData opens the list; other data is ignored.
        if (radioData instanceof RadioData) {
            RadioData data = (RadioData) radioData;
            FragmentManager fm = getSupportFragmentManager();
            RadioListFragment fragment = (RadioListFragment) fm.findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();

            // The single radioFragment is added under tag "live" the first time and only shown
            // afterwards, since hideRadioList merely hides it.
            if (fragment == null) {
                ft.add(R.id.fragmentContent, radioFragment, tag);
            } else {
                ft.show(fragment);
            }
            ft.commit();
            // Runs the commit now so the fragment is added or shown before its title and data are
            // set.
            getSupportFragmentManager().executePendingTransactions();
            radioFragment.setTitleText(radioData.name);
            radioFragment.setRadioData(data);
            findViewById(R.id.fragmentContent).setVisibility(View.VISIBLE);
        }
    }

    public void xmlClick(View view) {
        switch (view.getId()) {
            case R.id.layout_play_edit:
                // Request code 0 returns a collection rid handled in onActivityResult.
                startActivityForResult(new Intent(this, SelectPlayActivity.class), 0);
                overridePendingTransition(R.anim.push_right_in, R.anim.no_anim);
                break;
            case R.id.layout_play_mode:
                StereoManager.getInstance(this).sendCurrentDevice();
                // The mode picker opens only when the type label reads the album text; radio items
                // get a toast instead. The current device is sent to StereoManager either way.
                if (typeView.getVisibility() != View.GONE && typeView.getText().toString().equals("专辑")) {
                    AppLog.debug("click layout_play_mode1");
                    startActivityForResult(new Intent(this, StereoPlayModelSelectActivity.class), REQUEST_PLAY_MODE);
                } else {
                    Toast.makeText(this, "直播节目无需选择播放模式", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.save:
                prepareSave();
                // Save needs non-empty columnId, name, logo and url and a chosen type. The result
                // carries them with playWay and jsonName under the keys below.
                if (!TextUtils.isEmpty(columnId) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(logo)
                        && !TextUtils.isEmpty(url) && isRadio != -1) {
                    Intent data = new Intent();
                    data.putExtra("playway", playWay);
                    data.putExtra("isradio", isRadio);
                    data.putExtra("url", url);
                    data.putExtra("logourl", logo);
                    data.putExtra("columnId", columnId);
                    data.putExtra("columnname", name);
                    data.putExtra("name", jsonName);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(this, "内容设置有误", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void prepareSave() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (requestCode == 0 && data != null) {
                        String rid = data.getStringExtra("rid");
                        if (!TextUtils.isEmpty(rid)) {
                            loadCollection(rid);
                        }
                    }
                    break;
                case REQUEST_PLAY_MODE:
                    if (data != null) {
                        // A missing extra reads as 0; a value other than 0 or 1 is stored but
                        // leaves the tip text unchanged.
                        playWay = data.getIntExtra("playway", 0);
                        if (playWay == 0) {
                            modeTipView.setText("继续上一次播放节目");
                        } else if (playWay == 1) {
                            modeTipView.setText("播放最新节目");
                        }
                    }
                    break;
            }
        }
    }

    private void loadCollection(String rid) {
        CollectionManager cm = CollectionManager.getInstance();
        // Only the first matching row is used, and the cursor is closed on both branches.
        Cursor cursor = cm.queryCollection(AppDatabaseHelper.getInstance(getApplicationContext()), rid);
        if (cursor.moveToFirst()) {
            CollectionBean bean = new CollectionBean();
            bean.rtp = cursor.getString(cursor.getColumnIndex("rtp"));
            bean.rid = cursor.getString(cursor.getColumnIndex("rid"));
            // myindex is read as an int and stored as its decimal text, e.g. 7 becomes "7".
            bean.index = Integer.toString(cursor.getInt(cursor.getColumnIndex("myindex")));
            bean.ChannelID = bean.rid;
            bean.ChannelName = cursor.getString(cursor.getColumnIndex("name"));
            bean.ChannelEnName = cursor.getString(cursor.getColumnIndex("ename"));
            bean.ChannelAddress = cursor.getString(cursor.getColumnIndex("url"));
            bean.url = cursor.getString(cursor.getColumnIndex("url"));
            bean.RadioLogo = cursor.getString(cursor.getColumnIndex("logo"));
            bean.logo = cursor.getString(cursor.getColumnIndex("logo"));
            bean.sn = cursor.getString(cursor.getColumnIndex("sn"));
            bean.newest_chap_id = cursor.getString(cursor.getColumnIndex("newest_chap_id"));
            bean.newest_chap_name = cursor.getString(cursor.getColumnIndex("newest_chap_name"));
            bean.newest_chap_time = cursor.getString(cursor.getColumnIndex("newest_chap_time"));
            cursor.close();

            titleView.setText(bean.ChannelName);

            // For radio the plain url is kept; for album the channel address is used and turned
            // into a details page if needed. Any other rtp hides the type label and leaves
            // isRadio, url and jsonName unchanged.
            if (bean.rtp.equals("radio")) {
                typeView.setText("电台");
                typeView.setVisibility(View.VISIBLE);
                modeTipView.setText("直播");
                isRadio = 0;
                url = bean.url;
                jsonName = JSON.toJSONString(new LivePlayName(bean.rid, "live", bean.ChannelName, "radio", bean.logo));
            } else if (bean.rtp.equals("album")) {
                typeView.setText("专辑");
                typeView.setVisibility(View.VISIBLE);
                modeTipView.setText("继续上一次播放节目");
                isRadio = 2;
                url = bean.ChannelAddress;
                // 确保是专辑详情页
                if (!StereoUtils.isAlbumDetailsUrl(url)) {
                    // A url that is not an album details page is rebuilt from a chapter list for
                    // this rid, with "1" and false passed to buildAlbumUrl.
                    url = StereoUtils.buildAlbumUrl(StereoUtils.newAlbumChaptersList(url, bean.rid), "1", false);
                }
                jsonName = JSON.toJSONString(new AlbumPlayName(bean.rid, "", bean.ChannelName, "chapter", "", bean.logo));
            } else {
                typeView.setVisibility(View.GONE);
            }

            // These four are set whatever the rtp, so an unknown type still changes title, logo
            // and id.
            logo = bean.logo;
            columnId = bean.rid;
            name = bean.ChannelName;
            CommUtils.displayImage(logoView, bean.logo);
        } else {
            cursor.close();
        }
    }

    private int contentType = -1;

    /**
     * Fills the shared fields from a content item of either shape: a Content takes its data from
     * the first background action, and a ContentGeneralBaseData from its data field. The type
     * labels then follow the type argument (0 radio, anything else album), while isRadio follows
     * the data's class.
     */
    public void applyContent(ContentBaseData contentBaseData, int type) {
        titleView.setText(contentBaseData.getTitle());
        String logo_url = null;
        DisplayImageOptions options = SolteTroApplication.getAlbumOption();
        if (contentBaseData instanceof Content) {
            Content content = (Content) contentBaseData;
            // The action list must hold at least one entry. Only the first is read, and the logo
            // comes from the background picture rather than the item.
            GeneralBaseData radioData = content.background.actionList.get(0).iData;
            logo_url = content.background.pic_url;
            if (radioData instanceof RadioData) {
                RadioData data = (RadioData) radioData;
                String channelname = data.id;
                url = data.url;
                columnId = data.id;
                isRadio = 0;
                jsonName = JSON.toJSONString(new LivePlayName(data.id, "live", contentBaseData.getTitle(), "radio", logo_url));
            } else if (radioData instanceof AlbumData) {
                AlbumData data = (AlbumData) radioData;
                isRadio = 2;
                columnId = data.id;
                url = data.url;
                // 确保是专辑详情页
                if (!StereoUtils.isAlbumDetailsUrl(url)) {
                    url = StereoUtils.buildAlbumUrl(StereoUtils.newAlbumChaptersList(url, data.id), "1", false);
                }
                jsonName = JSON.toJSONString(new AlbumPlayName(data.id, "", contentBaseData.getTitle(), "chapter", "", logo_url));
            }
            if (content.getActionType() == 4) {
            }
        } else if (contentBaseData instanceof ContentGeneralBaseData) {
            ContentGeneralBaseData data = (ContentGeneralBaseData) contentBaseData;
            // When data is null, url, columnId and isRadio keep their values and logo_url stays
            // null. logo is then cleared below, and save refuses until another item is chosen.
            if (data.data != null) {
                logo_url = ((GeneralBaseData) data.data).logo;
                url = ((GeneralBaseData) data.data).url;
                columnId = ((GeneralBaseData) data.data).id;
                if (data.data instanceof RadioData) {
                    isRadio = 0;
                    jsonName = JSON.toJSONString(new LivePlayName(columnId, "live", contentBaseData.getTitle(), "radio", logo_url));
                } else if (data.data instanceof AlbumData) {
                    isRadio = 2;
                    // 确保是专辑详情页
                    if (!StereoUtils.isAlbumDetailsUrl(url)) {
                        url = StereoUtils.buildAlbumUrl(StereoUtils.newAlbumChaptersList(url, columnId), "1", false);
                    }
                    jsonName = JSON.toJSONString(new AlbumPlayName(columnId, "", contentBaseData.getTitle(), "chapter", "", logo_url));
                }
                if (data.data.type == 4) {
                }
            }
        }
        // Uses the album image options for the logo.
        CommUtils.displayImage(logoView, logo_url, options);
        AppLog.debug("iddd gettype" + type);
        contentType = type;
        if (contentType == 0) {
            typeView.setText("电台");
            typeView.setVisibility(View.VISIBLE);
            modeTipView.setText("直播");
        } else {
            typeView.setText("专辑");
            typeView.setVisibility(View.VISIBLE);
            modeTipView.setText("继续上一次播放节目");
        }
        logo = logo_url;
        name = contentBaseData.getTitle();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the radio list is open, back closes it and is consumed instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((findViewById(R.id.fragmentContent).getVisibility() == View.VISIBLE)) {
                hideRadioList();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Expects the "live" fragment to exist; onKeyDown calls this only while the container is
     * visible, which showRadioList sets after adding it. Hiding keeps the fragment attached, so
     * the next showRadioList shows it again.
     */
    public void hideRadioList() {
        FragmentManager fm = getSupportFragmentManager();
        RadioListFragment fragment = (RadioListFragment) fm.findFragmentByTag("live");
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(fragment);
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        findViewById(R.id.fragmentContent).setVisibility(View.GONE);
    }

    /**
     * One list fragment per activity, created with it and reused by every show and hide.
     */
    private RadioListFragment radioFragment = new RadioListFragment();
    private boolean pendingFlag = false;
}
