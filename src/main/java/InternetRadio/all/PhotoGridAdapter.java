/*
 * Fills a grid with user photos. Each cell inflates one image layout, keeps its ImageView in a
 * holder stored on the view's tag, and loads the photo at that position from its URL through
 * CommUtils.displayImage.
 */
package InternetRadio.all;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.soltetro.protocol.UserPhotosData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Public and shared with the caller. getCount and getView read it on every call, so any change
	 * to it must be followed by notifyDataSetChanged.
	 */
	public ArrayList<UserPhotosData> photos;
	
	public PhotoGridAdapter(Context c, ArrayList<UserPhotosData> list)
	{
		context = c;
		photos = list;
	}
	
	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the photo record; callers that need the data must read
		// photos.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_imageitem, null);
			holder = new PhotoViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		}
		else
		{
			// A recycled cell already carries a holder, so the view lookup is skipped. The image
			// is still set again below, because the cell last showed another position.
			holder = (PhotoViewHolder) convertView.getTag();
		}
		
		CommUtils.displayImage(holder.photoView, photos.get(position).url);
		
		return convertView;
	}
	

	class PhotoViewHolder {
		ImageView  photoView;
	}
}
