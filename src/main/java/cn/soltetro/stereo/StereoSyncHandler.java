/*
 * Applies play-state reports from the box to the phone player held by PlayManager. onQueryMessage
 * maps the box state text to a phone state code and sends it as message 1000. Unless that code is
 * the stop value 6, it then uses StereoUtils.getPlayType to pick a live, playback or album
 * handler, and each handler converts the box data and calls updateList with list type 0, 1 or 2.
 * onBoxMessage forwards progress as message 1001 whenever the current list type is not 1.
 */
package cn.soltetro.stereo;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.PlayManager;
import cn.fensaRo.utils.AlbumPlayName;
import cn.fensaRo.utils.BoxState;
import cn.fensaRo.utils.PlayPosition;

import com.alibaba.fastjson.JSON;

/**
 * 手机与车载同步消息处理
 *
 */
public class StereoSyncHandler {

    /**
     * 发送状态消息
     */
    private void sendBoxState(int state){
        PlayManager pm = PlayManager.getInstance();
        AppLog.debug("sync onQueryBox live --> send state msg boxState  "+state);

        pm.sendMessage(1000, 1, state);
    }

    /**
     * Keeps the phone's album list in step with the chapter the box plays. When PlayManager
     * already holds an album list (type 2) for the same album id, the chapter is looked up by id
     * and selected, or appended and selected if absent. For example, with three chapters and no
     * match, the new one lands at index 3 and playIndex becomes 3. Otherwise a fresh one-chapter
     * list from StereoUtils.toAlbumChaptersData is used with playIndex 0.
     */
    private void handleAlbumQuery(BoxState boxState) {

        boolean ishave = false;
        AppLog.debug("sync onQuery_album album id " + boxState.id + " url " + boxState.url);
        AlbumChaptersListData albumChaptersListData;
        int playIndex = 0;
        int listType =  PlayManager.getInstance().getListType();
        // The && stops early unless the list type is 2, so the casts of getListData only run for
        // an album list.
        if(listType==2&&((AlbumData) ((AlbumChaptersListData)PlayManager.getInstance().getListData()).album).id.equals(JSON.parseObject(boxState.data.toString(), AlbumPlayName.class).getAd())){
            //原有列表数据
            albumChaptersListData = (AlbumChaptersListData)PlayManager.getInstance().getListData();
            AppLog.debug("sync onQuery_album have "+albumChaptersListData.mList.size()+" playIndex "+albumChaptersListData.playIndex);
            AlbumPlayName albumPlayName = JSON.parseObject(boxState.data.toString(), AlbumPlayName.class);
            // Built with tid "0" and no local prefix, as toAlbumChaptersData does, so reused and
            // fresh lists carry matching chapter urls.
            String album_details_url=StereoUtils.buildAlbumUrlById(albumPlayName.getAd(),"0",false);
            ChaptersData chaptersData =new ChaptersData();
            chaptersData.id=albumPlayName.getCd();
            chaptersData.name=albumPlayName.getCn();
            chaptersData.details_url=album_details_url;


            for(int i = 0; i<albumChaptersListData.mList.size();i++){
                AppLog.debug("sync onQuery_album listdata cd "+((GeneralBaseData)albumChaptersListData.mList.get(i)).id+"--"+chaptersData.id);
                if(((GeneralBaseData)albumChaptersListData.mList.get(i)).id.equals(chaptersData.id)){
                    ishave=true;
                    albumChaptersListData.playIndex =i;
                    playIndex = i;
                    break;
                }
            }
            AppLog.debug("sync onQuery_album ishave "+ishave+" playIndex "+albumChaptersListData.playIndex);
            // The appended chapter goes to the end, so the indexes of the chapters already listed
            // do not move.
            if(!ishave){
                albumChaptersListData.mList.add(chaptersData);
                albumChaptersListData.playIndex = (albumChaptersListData.mList.size()-1);
                playIndex =albumChaptersListData.mList.size()-1;
            }
        }else{
            albumChaptersListData = StereoUtils.toAlbumChaptersData(boxState);
        }

        // Null means the box data could not be parsed, and then the current list is left as it is.
        if(albumChaptersListData!=null){
            PlayManager.getInstance().updateList(2, albumChaptersListData, playIndex);
        }
    }

    private void handleRadioDetailsQuery(BoxState boxState) {
        // Playback is loaded as list type 1 with its single program at index 0; a null result
        // leaves the list unchanged.
        RadioDetailsPageData radioDetailsData = StereoUtils.toRadioDetailsData(boxState);
        if(radioDetailsData!=null){
            PlayManager.getInstance().updateList(1, radioDetailsData, 0);
        }
    }

    private void handleRadioListQuery(BoxState boxState) {
        // Live is loaded as list type 0; toRadioListData returns null when the same channel is
        // already current, so the list is not rebuilt.
        RadioListData radioDetailsData = StereoUtils.toRadioListData(boxState);
        if(radioDetailsData!=null){
            PlayManager.getInstance().updateList(0, radioDetailsData, 0);
        }
    }

    /**
     * 车端状态转化为手机状态
     */
    private int toPlayState(String state){
        // Maps play to 4, loading to 3, pause to 8, stop to 6 and anything else to 0; state must
        // not be null, since equals is called on it.
        if(state.equals("play")){
            return 4;
        }else if(state.equals("loading")){
            return 3;
        }else if(state.equals("pause")){
            return 8;
        }else if(state.equals("stop")){
            return 6;
        }
        return 0;
    }

    public void onQueryMessage(BoxState boxState) {
        // The state is reported first in every case, so a stop still reaches the phone without any
        // list being touched.
        sendBoxState(toPlayState(boxState.state));
        if(toPlayState(boxState.state)!=6){
            // A play type of -1, from missing or unknown data, matches no case and changes
            // nothing.
            switch (StereoUtils.getPlayType(boxState)) {
                case 0:
                    //直播
                    handleRadioListQuery(boxState);
                    break;
                case 1:
                    //回听
                    handleRadioDetailsQuery(boxState);
                    break;
                case 2:
                    //专辑
                    handleAlbumQuery(boxState);
                    break;
            }
        }
    }

    public void onBoxMessage(PlayPosition playPosition) {
        PlayManager pm = PlayManager.getInstance();
        int listType =  PlayManager.getInstance().getListType();
        // Progress is not forwarded while list type 1, the playback list, is current.
        if(listType!=1){
            pm.sendMessage(1001, playPosition.current, playPosition.total);
        }
    }
}
