/*
 * Flattens scenes and connected speakers into one mixed ListView. The rows are a "scene" title,
 * then the scenes or a placeholder, then a "speaker" title, then the speakers or a placeholder.
 * Every row uses one inflated layout, and getView shows or hides its sections by row type: 1
 * scene, 2 speaker, 3 title, 4 no-scene placeholder, 5 no-speaker placeholder. Scene and speaker
 * rows ask the StereoManager singleton for the current device and send it play, pause, connect and
 * disconnect requests. selectedMac records which speaker row has its option bar open. Toggling it
 * posts MSG_ITEM_SELECTED, with the row position in arg1, to the handler given to the constructor.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.stereo.data.Stereo;
import cn.soltetro.stereo.data.StereoConnect;
import cn.soltetro.stereo.data.StereoScene;
import cn.soltetro.utils.CommUtils;
import cn.fensaRo.utils.DevInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class StereoListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Flat row list rebuilt by setData; every position passed to getCount, getItem and getView
	 * indexes into it.
	 */
	public List<Stereo> items = new ArrayList<Stereo>();
	/**
	 * Kept next to items so a scene's play button can reset the isplay state of every scene.
	 */
	public List<StereoScene> scenes = new ArrayList<StereoScene>();
	public List<StereoConnect> connects = new ArrayList<StereoConnect>();
	/**
	 * Mac of the speaker row whose option bar is open; empty means every row is collapsed.
	 */
	String selectedMac = "";
	public Handler handler;
	/**
	 * The message what-value posted when a speaker row's more button is tapped.
	 */
	public static final int MSG_ITEM_SELECTED = 992;
	
	public StereoListAdapter(Context l, Handler h) {
		super();
		this.context = l;
		handler = h;
		selectedMac = "";
	}

	/**
	 * Both lists must be non-null because their sizes are read. Example: two scenes and no
	 * speakers give title, scene, scene, title and the no-speaker placeholder, so getCount returns
	 * 5.
	 */
	public void setData(List<StereoScene> s, List<StereoConnect> c) {
		scenes = s;
		connects = c;

		items.clear();
		// 第一个是标题
		Stereo scenetittle = new Stereo(3);
		scenetittle.setTittle("场景");
		items.add(scenetittle);
		if (scenes.size() > 0) {
			items.addAll(scenes);
		} else {
			items.add(new Stereo(4));
		}
		
		Stereo connecttittle = new Stereo(3);
		connecttittle.setTittle("音箱");
		items.add(connecttittle);
		if (connects.size() > 0) {
			items.addAll(connects);
		} else {
			items.add(new Stereo(5));
		}
		// Only the final scene is flagged, so getView hides its divider line; this method never
		// clears the flag on other scenes.
		if (scenes.size() > 0) {
			scenes.get(scenes.size()-1).islast = true;
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A recycled row may last have shown a different type, so every section below sets its
		// visibility in both branches.
		if (convertView == null) {
			// 解析stereo_adapter_item.xml文件
			convertView = LayoutInflater.from(context).inflate( R.layout.stereo_adapter_item, null);
			// 加载控件
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.tittle_layout);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			holder.sceneLayout = (RelativeLayout) convertView.findViewById(R.id.stereo_scene_layout);
			holder.sceneBackground = (ImageView) convertView.findViewById(R.id.stereo_scene_layout_backimage);
			holder.writeLine = (TextView) convertView.findViewById(R.id.writeline);
			holder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
			holder.sceneColumnName = (TextView) convertView.findViewById(R.id.scene_columnname);
			holder.sceneUseStereo = (TextView) convertView.findViewById(R.id.scene_usestereo);
			holder.sceneSetTime = (TextView) convertView.findViewById(R.id.scene_settime);
			holder.scenePlay = (ImageView) convertView.findViewById(R.id.scene_play);

			holder.stereoLayout = (LinearLayout) convertView.findViewById(R.id.stereo_stereo_layout);
			holder.stereoLogo = (ImageView) convertView.findViewById(R.id.stereo_logo);
			holder.stereoShowName = (TextView) convertView.findViewById(R.id.stereo_showname);
			holder.stereoConnect = (TextView) convertView.findViewById(R.id.stereo_connect);
			holder.stereoShowAbout = (TextView) convertView.findViewById(R.id.stereo_show_about);
			holder.stereoMore = (ImageView) convertView.findViewById(R.id.stereo_more);
			holder.stereoMoreLayout = (LinearLayout) convertView.findViewById(R.id.stereo_more_layout);
			holder.stereoSetStereo = (TextView) convertView.findViewById(R.id.stereo_setstereo);
			holder.stereoLinkStereo = (TextView) convertView.findViewById(R.id.stereo_linkstereo);
			holder.stereoPlay = (TextView) convertView.findViewById(R.id.stereo_stereo_play);
			holder.noStereoLayout = (LinearLayout) convertView.findViewById(R.id.stereo_nostereo_layout);
			holder.noSceneLayout = (RelativeLayout) convertView.findViewById(R.id.stereo_noscene_layout);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Scene row: fills name, program, bound speaker, schedule, play icon and background,
		// falling back to placeholder text where a field is empty.
		if (this.items.get(position).type == 1) {
			holder.sceneLayout.setVisibility(View.VISIBLE);
			final StereoScene scene = (StereoScene) this.items.get(position);
			if (scene.islast) {
				holder.writeLine.setVisibility(View.GONE);
			} else {
				holder.writeLine.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(scene.getName())) {
				holder.sceneName.setText(scene.getName());
			} else {
				holder.sceneName.setText("请设置场景名称");
			}
			if (!TextUtils.isEmpty(scene.getColumnname())) {
				holder.sceneColumnName.setText(scene.getColumnname());
			} else {
				holder.sceneColumnName.setText("暂无节目");
			}

			// The speaker hint starts hidden and appears only when the scene's mac matches a
			// speaker in connects, using that speaker's name.
			if (!TextUtils.isEmpty(scene.getStereomac()) && connects != null) {
				holder.sceneUseStereo.setVisibility(View.GONE);
				for (int i = 0; i < connects.size(); i++) {
					if (scene.getStereomac().equals(connects.get(i).getMac())) {
						holder.sceneUseStereo.setVisibility(View.VISIBLE);
						holder.sceneUseStereo.setText("使用" + connects.get(i).getName() + "播放");
					}
				}
			} else {
				holder.sceneUseStereo.setVisibility(View.GONE);
			}

			// The schedule line needs both a time and at least five day entries; otherwise it is
			// hidden.
			if (!TextUtils.isEmpty(scene.getTime()) && scene.getDate() != null && scene.getDate().length >= 5) {
				holder.sceneSetTime.setVisibility(View.VISIBLE);
				holder.sceneSetTime.setText("定时播放："+ StereoUtils.weekdaysToString(scene.getDate()) + "   " + scene.getTime());
			} else {
				holder.sceneSetTime.setVisibility(View.GONE);
			}

			// An isplay of 1 shows the stop icon, and 0 or 2 shows the start icon.
			if (scene.isplay == 0) {
				CommUtils.setImage(holder.scenePlay, R.drawable.scene_play_star);
			} else if (scene.isplay == 2) {
				CommUtils.setImage(holder.scenePlay, R.drawable.scene_play_star);
			} else {
				CommUtils.setImage(holder.scenePlay, R.drawable.scene_play_stop);
			}
			
			
			// An empty value or one ending in the first marker uses built-in background 1, the
			// second marker uses background 2, and any other value is treated as a file path and
			// decoded from disk.
			if (TextUtils.isEmpty(scene.getSceneimage())) {
				CommUtils.setImage(holder.sceneBackground, R.drawable.scene_backgroudimage_1);
			} else {
				if (scene.getSceneimage().endsWith("##image1##")) {
					CommUtils.setImage(holder.sceneBackground, R.drawable.scene_backgroudimage_1);
				} else if (scene.getSceneimage().endsWith("##image2##")) {
					CommUtils.setImage(holder.sceneBackground, R.drawable.scene_backgroudimage_2);
				} else {
					try {
						File file = new File(scene.getSceneimage());
						if (file.exists()) {
							Bitmap bm = BitmapFactory.decodeFile(scene.getSceneimage());
							holder.sceneBackground.setImageBitmap(bm);
						} else {
							// A missing file falls back to background 1 and rewrites the scene's
							// image to the first marker, so later binds skip the file check.
							CommUtils.setImage(holder.sceneBackground, R.drawable.scene_backgroudimage_1);
							scene.setSceneimage("##image1##");
						}
					} catch (Exception e) {
					}

				}
			}

			// Playing needs a connected device whose mac equals the scene's bound mac, and both a
			// column URL and a column id on the scene; each failing check shows a toast instead.
			holder.scenePlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StereoManager.getInstance(context).getCurrentDevice()== null) {
						Toast.makeText(context, "尚未连接音箱", Toast.LENGTH_SHORT).show();
						return;
					}
					if (!TextUtils.isEmpty(scene.getStereomac())
							&& scene.getStereomac().equals(StereoManager.getInstance(context).getCurrentDevice().devMacString)) {
						if (!TextUtils.isEmpty(scene.getColumnurl()) && !TextUtils.isEmpty(scene.columnId)) {
						} else {
							Toast.makeText(context, "尚未设置播放内容", Toast.LENGTH_SHORT).show();
							return;
						}
						// Trace: a scene at 1 moves to 2 and its URL is removed from the box. A
						// scene at 2 clears every scene to 0, becomes 1 and calls playScene with
						// true. Any other value does the same reset but passes false.
						if (scene.isplay == 1) {
							scene.isplay = 2;
							StereoManager.getInstance(context).removeBoxUrl(scene);
						} else if (scene.isplay == 2) {
							for (int i = 0; i < scenes.size(); i++) {
								scenes.get(i).isplay = 0;
							}
							scene.isplay = 1;
							StereoManager.getInstance(context).playScene(scene, true);
						} else {
							for (int i = 0; i < scenes.size(); i++) {
								scenes.get(i).isplay = 0;
							}
							scene.isplay = 1;
							StereoManager.getInstance(context).playScene(scene, false);
						}
						// Rebinds all rows so the play icons of every scene reflect the reset.
						notifyDataSetChanged();

					} else {
						Toast.makeText(context, "尚未连接该场景绑定的音箱", Toast.LENGTH_SHORT).show();
					}
				}
			});

			
			// Tapping the scene body opens SenceActivity with the scene under the "StereoScene"
			// extra.
			holder.sceneLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, SenceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("StereoScene", (StereoScene)scene);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		} else {
			holder.sceneLayout.setVisibility(View.GONE);
		}

		if (this.items.get(position).type == 2) {
			holder.stereoLayout.setVisibility(View.VISIBLE);
			final StereoConnect connect = (StereoConnect) this.items.get(position);
			// Tapping the open row collapses it, and tapping another row opens that one. Only one
			// mac is held, so at most one option bar is open at a time.
			holder.stereoMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(selectedMac) && selectedMac.equals(connect.getMac())) {
						selectedMac = "";
					} else {
						selectedMac = connect.getMac();
					}
					// For the last row the list is refreshed before the message is posted; for any
					// other row it is refreshed after.
					if (position == getCount() - 1) {
						notifyDataSetChanged();
						Message msg = new Message();
						msg.arg1 = position;
						msg.what = MSG_ITEM_SELECTED;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = position;
						msg.what = MSG_ITEM_SELECTED;
						handler.sendMessage(msg);
						notifyDataSetChanged();
					}
				}
			});
			
			// Read once at bind time; the click handlers below compare against this snapshot, not
			// the device connected when the click happens.
			final DevInfo info = StereoManager.getInstance(context).getCurrentDevice();
			holder.stereoShowAbout.setText("暂无播放内容");
			// The row counts as connected when its mac equals the current device's mac; only then
			// is the current program name shown in place of the placeholder.
			if (!TextUtils.isEmpty(connect.getMac()) && info != null && connect.getMac().equals(info.devMacString)) {
				holder.stereoConnect.setText("已连接");
				holder.stereoConnect.setBackgroundColor(context.getResources().getColor(R.color.textbackground1));
				holder.stereoLinkStereo.setText("断开此设备");
				String name = StereoUtils.getCurrentProgramName(context);
				if (TextUtils.isEmpty(name)) {
					holder.stereoShowAbout.setText("暂无播放内容");
				} else {
					holder.stereoShowAbout.setText(name);
				}
			} else {
				holder.stereoConnect.setText("未连接");
				holder.stereoConnect.setBackgroundColor(context.getResources().getColor(R.color.default_bg_3));
				holder.stereoLinkStereo.setText("连接此设备");
			}

			// The logo variant depends on the speaker's search flag.
			if (connect.getIsSearch()) {
				CommUtils.setImage(holder.stereoLogo, R.drawable.stereo_logo);
			} else {
				CommUtils.setImage(holder.stereoLogo, R.drawable.stereo_logo_1);
			}

			holder.stereoShowName.setText(connect.getName());

			
			// The option bar is visible only on the row whose mac equals selectedMac.
			if (TextUtils.isEmpty(selectedMac)) {
				holder.stereoMoreLayout.setVisibility(View.GONE);
			} else {
				if (connect.getMac().equals(selectedMac)) {
					holder.stereoMoreLayout.setVisibility(View.VISIBLE);
				} else {
					holder.stereoMoreLayout.setVisibility(View.GONE);
				}
			}
			// Settings open only for the connected speaker, with the speaker passed under the
			// "Stereo" extra.
			holder.stereoSetStereo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(connect.getMac()) || info == null || !connect.getMac().equals(info.devMacString)) {
						Toast.makeText(context, "尚未连接音箱", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(context,StereoSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Stereo", connect);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			
			// The link button connects this speaker using its mac, IP and port when it is not the
			// current device, and disconnects it when it is.
			holder.stereoLinkStereo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(connect.getMac()) || info == null || !connect.getMac().equals(info.devMacString)) {
						StereoManager.getInstance(context).connectToBox(connect.getMac(),
								connect.getIPString(), connect.getPortString());
						notifyDataSetChanged();
					} else {
						StereoManager.getInstance(context).disconnect();
						notifyDataSetChanged();
					}
				}
			});
			
			
			// For the connected speaker an isplay of 0 shows "pause" and any other value shows
			// "play"; unconnected speakers always show "play".
			if (TextUtils.isEmpty(connect.getMac()) || info == null || !connect.getMac().equals(info.devMacString)) {
				holder.stereoPlay.setText("播放");
			} else {
				if (connect.getisplay() == 0) {
					holder.stereoPlay.setText("暂停");
				} else {
					holder.stereoPlay.setText("播放");
				}
			}
			holder.stereoPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(connect.getMac()) || info == null || !connect.getMac().equals(info.devMacString)) {
						Toast.makeText(context, "尚未连接音箱", Toast.LENGTH_SHORT).show();
						return;
					}
					// An isplay of 0 calls switchPlayback(false) and any other value calls
					// switchPlayback(true), matching the label set above.
					if (connect.getisplay() == 0) {
						StereoManager.getInstance(context).switchPlayback(false);
					} else {
						StereoManager.getInstance(context).switchPlayback(true);
					}
				}
			});
			
		} else {
			holder.stereoLayout.setVisibility(View.GONE);
		}

		// Title rows show the text set in setData ("scene" or "speaker").
		if (this.items.get(position).type == 3) {
			holder.titleLayout.setVisibility(View.VISIBLE);
			holder.titleText.setText(this.items.get(position).getTittle());
		} else {
			holder.titleLayout.setVisibility(View.GONE);
		}
		
		// Placeholder row shown when setData received no scenes.
		if (this.items.get(position).type == 4) {
			holder.noSceneLayout.setVisibility(View.VISIBLE);
		} else {
			holder.noSceneLayout.setVisibility(View.GONE);
		}
		
		// Placeholder row shown when setData received no speakers.
		if (this.items.get(position).type == 5) {
			holder.noStereoLayout.setVisibility(View.VISIBLE);
		} else {
			holder.noStereoLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so rebinding a recycled row skips findViewById;
	 * it covers the sections for all five row types.
	 */
	public class ViewHolder {
		LinearLayout titleLayout;
		TextView titleText;

		RelativeLayout sceneLayout;
		ImageView sceneBackground;

		TextView writeLine;
		TextView sceneName, sceneColumnName, sceneUseStereo, sceneSetTime;

		ImageView scenePlay;

		LinearLayout stereoLayout;

		ImageView stereoLogo;

		TextView stereoShowName, stereoConnect, stereoShowAbout;

		ImageView stereoMore;

		LinearLayout stereoMoreLayout;
		TextView stereoSetStereo, stereoLinkStereo, stereoPlay;
		LinearLayout noStereoLayout;
		
		RelativeLayout noSceneLayout;
	}
}
