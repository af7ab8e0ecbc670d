package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

import org.json.JSONArray;

/**
 * 描述：发表评论（action=addComment）：评论对象 rtp/rid、评论人昵称与内容
 */
public class AddCommentPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 250;
    public static final int MSG_WHAT_FAIL = 251;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 252;

    public JSONArray mData;
    /**
     * Nickname and content are held by the page itself and appended after the param's fields.
     */
    private final String nickname;
    private final String content;

    public AddCommentPage(UploadCommentData param, String nickname, String content, Handler msgHandler,
            BaseFragmentActivity act) {
        super(null, param, msgHandler, act);
        this.nickname = nickname;
        this.content = content;
    }

    @Override
    public boolean supportCacheFile() {
        // A comment post is never cached.
        return false;
    }

    @Override
    public int getMsgWhatOk() {
        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatError() {
        return MSG_WHAT_FAIL;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    public String getActionName() {
        return "addComment";
    }

    @Override
    public String getExtParam(Object param) {
        // param must be an UploadCommentData, or the cast throws.
        StringBuffer sb = new StringBuffer(((UploadCommentData) param).getUploadString());
        CommUtils.appendParam(sb, "nickname", nickname);
        CommUtils.appendParam(sb, "content", content);
        return sb.toString();
    }

    @Override
    public Object parserJson(byte[] reply) {
        // The reply array is kept as-is with no further parsing.
        return getJsonArray(reply);
    }

    @Override
    void setData(Object obj) {
        mData = (JSONArray) obj;
    }
}
