/*
 * Shows one row per speaker connection, labelling each as connected when its MAC matches the
 * current device and marking the row whose MAC the scene holds. setData must run before rows are
 * drawn, since getView reads both the list and the scene. Tapping a row's chooser icon stores that
 * row's MAC in the shared scene and redraws every row, so only one row shows as selected.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.stereo.data.StereoConnect;
import cn.soltetro.stereo.data.StereoScene;
import cn.soltetro.utils.CommUtils;
import cn.fensaRo.utils.DevInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SenceAdapter extends BaseAdapter{
	 public List<StereoConnect> connects =new ArrayList<StereoConnect>();
	private Context context;
	StereoScene scene;
	
	public SenceAdapter(Context c){
		context = c;
	}
	public void setData(List<StereoConnect> list, StereoScene s){
		connects = list;
		scene = s;
		// Redraws the list with the new list and scene.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return connects.size();
	}

	@Override
	public Object getItem(int position) {
		return connects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the views cached in their tag, so inflation and lookups happen only
		// for new rows.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.sence_adapter_item, null);
			holder = new ViewHolder();
			holder.logo = (ImageView)convertView.findViewById(R.id.stereo_logo);
			holder.connectState = (TextView)convertView.findViewById(R.id.stereo_connect);
			holder.moreButton = (ImageView)convertView.findViewById(R.id.stereo_more);
			holder.nameText= (TextView)convertView.findViewById(R.id.stereo_showname);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final StereoConnect connect = connects.get(position);
		// The current device is read once per row, and the click handler reuses that value, not a
		// fresh one.
		final DevInfo devInfo=StereoManager.getInstance(context).getCurrentDevice();
		if(connect!=null&&devInfo!=null&&connect.getMac().equals(devInfo.devMacString)){
			holder.connectState.setText("已连接");
			holder.connectState.setBackgroundColor(context.getResources().getColor(R.color.textbackground1));
		}else{
			holder.connectState.setText("未连接");
			holder.connectState.setBackgroundColor(context.getResources().getColor(R.color.default_bg_3));
		}
		if(connect.getIsSearch()){
			CommUtils.setImage(holder.logo,R.drawable.stereo_logo);
		}else{
			CommUtils.setImage(holder.logo,R.drawable.stereo_logo_1);
		}
		// The selected icon shows only when the scene has a MAC equal to this row's MAC.
		if(!TextUtils.isEmpty(scene.getStereomac()) && scene.getStereomac().equals(connect.getMac())){
			CommUtils.setImage(holder.moreButton,R.drawable.sterochose1);
		}else{
			CommUtils.setImage(holder.moreButton,R.drawable.sterochose2);
		}
		holder.nameText.setText(connect.getName());
		
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the row of the currently connected device can become the scene's speaker;
				// any other row shows a toast.
				if(connect!=null&&devInfo!=null&&connect.getMac().equals(devInfo.devMacString)){
					 scene.setStereomac(connect.getMac());
					 notifyDataSetChanged();
				}else{
					Toast.makeText(context, "尚未连接音箱", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
		return convertView;
	}
	
	 public class ViewHolder{
		 TextView nameText;//设备名称
		 TextView connectState;
		 ImageView logo;
		 ImageView moreButton;
	}
 
}
