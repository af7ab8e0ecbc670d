/*
 * Splits a StereoScene into three ContentValues groups named after stereoscene columns: identity
 * and key fields, column fields, and alarm fields. StereoDao merges all three for a full save and
 * sends the column group or the alarm group alone for partial updates.
 */
package cn.soltetro.stereo.db;

import android.content.ContentValues;

import cn.soltetro.stereo.StereoUtils;
import cn.soltetro.stereo.data.StereoScene;

public class SceneValues {

	public static ContentValues toContentValues(StereoScene stereoScene) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("myid", stereoScene.getId());
		initialValues.put("name", stereoScene.getName());
		initialValues.put("sceneimage", stereoScene.getSceneimage());
		// bindkey and stereomac are both written in this group, so a full save also sets the row's
		// lookup key.
		initialValues.put("bindkey", stereoScene.bindkey);
		initialValues.put("alarmTimeStamp", stereoScene.alarmTimeStamp);
		initialValues.put("columnplaymode", stereoScene.column_playMode);
		initialValues.put("stereomac", stereoScene.getStereomac());
		return initialValues;
	}

	public static ContentValues toColumnValues(StereoScene stereoScene) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("columnname", stereoScene.getColumnname());
		initialValues.put("columnurl", stereoScene.getColumnurl());
		initialValues.put("columnlogo", stereoScene.getColumnlogo());
		initialValues.put("columnid", stereoScene.columnId);
		initialValues.put("isradio", stereoScene.getIsradio());
		initialValues.put("jsonName", stereoScene.getJsonName());
		return initialValues;
	}

	public static ContentValues toAlarmValues(StereoScene stereoScene) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("time", stereoScene.getTime());
		
		// Only arrays longer than five entries are formatted; null or shorter arrays become an
		// empty string, which getScenes reads back as a null date.
		if (stereoScene.getDate() != null && stereoScene.getDate().length > 5) {
			initialValues.put("date", StereoUtils.formatWeekArray(stereoScene.getDate()));
		} else {
			initialValues.put("date", "");
		}
		return initialValues;
	}
}
