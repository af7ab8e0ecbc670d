/*
 * Row of page-indicator images laid over a RelativeLayout. init stores the selected and unselected
 * drawables and adds a horizontal LinearLayout with 7 dp side padding. setTagImage fills that
 * layout with one ImageView per page and selects the first. updateSelection marks exactly one
 * image as selected. init must run before setTagImage, which uses container.
 */
package InternetRadio.all.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soltetro.utils.CommUtils;

public class SlideView extends RelativeLayout
{
	private Context context;

	private int selectedImage;

	private int unselectedImage;

	private LinearLayout container;

	private int tagCount = 8;

	private ImageView[] tagImages;

	public SlideView(Context context)
	{
		super(context);
		this.context = context;
	}

	public SlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint("NewApi")
	public void init(int selectedImage, int unselectedImage)
	{
		this.selectedImage = selectedImage;
		this.unselectedImage = unselectedImage;
		
		container = new LinearLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(lp);
		addView(container);
		container.setGravity(Gravity.CENTER_VERTICAL);
		int pd = CommUtils.dip2px(getContext(), 1f);
		container.setPadding(7*pd, 0, 7*pd, 0);
	}

	public void setTagImage(int count)
	{
		container.removeAllViews();
		
		int pd = CommUtils.dip2px(getContext(), 1f);
		// Each dot is 10 by 6 dp, and all the images share this one LayoutParams object.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10*pd, 6*pd);
		tagImages = new ImageView[count];
		for (int i = 0; i < count; i++)
		{
			ImageView img = new ImageView(context);
			tagImages[i] = img;
			img.setLayoutParams(lp);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(img);
			img.setPadding(2*pd, 0, 2*pd, 0);
		}
		// Keeps the indicators drawn above other children of the RelativeLayout.
		container.bringToFront();
		
		updateSelection(0);
	}
	
	public void updateSelection(int position){
		// Calls made before setTagImage are ignored.
		if(tagImages == null) {
			return;
		}
		
		int size = tagImages.length;
		
		for (int i = 0; i < tagImages.length; i++)
		{
			// For example, with 3 dots, position 7 selects dot 1. A negative position leaves every
			// dot unselected, and with 0 dots the loop never runs, so no modulo is taken.
			if(i == (position%size))
				CommUtils.setImage(tagImages[i],this.selectedImage);
			else
				CommUtils.setImage(tagImages[i],this.unselectedImage);
		}
	}
	

}
