/*
 * Lets the user rename a scene and choose its picture, then hands both back to the caller. The
 * name and image value arrive as the extras name and imagefile, and leave the same way with
 * RESULT_OK when save is pressed. imageFile holds either a marker for one of two built-in pictures
 * or the path of a saved custom picture. A custom picture comes from a popup menu: the camera
 * writes to tempImagePath, a gallery pick returns a content URI, and each source is sent to the
 * system crop activity. The cropped bitmap is written under the stereo folder and its path becomes
 * imageFile, while CopyImageTask can copy a picked image's file to tempImagePath off the UI thread
 * before starting the same crop.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.y;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SenceSetting extends BaseSecondFragmentActivity{
	LinearLayout timeLayout;
	TextView nameShow;
	RelativeLayout image1Layout;
	RelativeLayout image2Layout;
	RelativeLayout image3Layout;
	ImageView image1Chose;
	ImageView image2Chose;
	ImageView image3Chose;
	ImageView image3;
	TextView choseImageText;
	Button saveButton;
	public String sceneName;
	/**
	 * Either the marker ##image1## or ##image2##, a saved crop's path, or whatever came in through
	 * the imagefile extra if the user changed nothing.
	 */
	String imageFile;
	/**
	 * Shared target file: the camera writes its full-size photo here and CopyImageTask copies
	 * gallery files here before cropping.
	 */
	String tempImagePath;
	private PopupWindow popupWindow;
    ProgressBar waitProgress;
	
	
    /**
     * onActivityResult matches results against these codes; the rename result is matched by the
     * literal 1, which equals REQUEST_CHANGE_NAME.
     */
    static final int REQUEST_CHANGE_NAME = 1; 
    static final int REQUEST_CAMERA = 2; 
    static final int REQUEST_PICK = 3;
    static final int REQUEST_CROP = 4;
    
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sence_setting);
		
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		
		initTitleBar();
        setTitleLeftShow();
        setTitle("场景信息");
        
		// Must run before initViews, which shows sceneName in nameShow.
		readIntent(getIntent());
		// Resolves to linshi.jpg inside gFileFolderUpImage.
		tempImagePath = String.format(SolteTroApplication.gFileFolderUpImage + "/" +  "linshi.jpg", System.currentTimeMillis());
		
		initViews();
	}
    
	public void readIntent(Intent intent){
		sceneName = intent.getStringExtra("name");
		imageFile = intent.getStringExtra("imagefile");
	}
	
	public void initViews(){
		timeLayout = (LinearLayout)findViewById(R.id.sence_timelayout);
		nameShow = (TextView)findViewById(R.id.sence_nameshow);
		
		image1Layout = (RelativeLayout)findViewById(R.id.image1_layout);
		image2Layout = (RelativeLayout)findViewById(R.id.image2_layout);
		image3Layout = (RelativeLayout)findViewById(R.id.image3_layout);
		image1Chose = (ImageView)findViewById(R.id.image1_chose);
		image2Chose = (ImageView)findViewById(R.id.image2_chose);
		image3Chose = (ImageView)findViewById(R.id.image3_chose);
		image3 = (ImageView)findViewById(R.id.image3);
		choseImageText = (TextView)findViewById(R.id.chose_imagetext);
		saveButton = (Button)findViewById(R.id.sence_save);
		waitProgress = (ProgressBar)findViewById(R.id.chose_imagewait);
		waitProgress.setVisibility(View.GONE);
		
		// A null or empty name only changes the label; sceneName itself stays as received, so save
		// returns it unchanged.
		if(!TextUtils.isEmpty(sceneName)){
			nameShow.setText(sceneName);
		}
		else{
			nameShow.setText("未命名场景");
		}
		
		// Opens the rename screen with the current name; the new name comes back through
		// onActivityResult case 1.
		timeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SenceSetting.this, SenceChangeName.class);
				intent.putExtra("name", sceneName);
				startActivityForResult(intent, REQUEST_CHANGE_NAME);
			}
		});
		
		// Selecting a built-in picture shows only its checkmark and replaces imageFile with its
		// marker, so a custom crop's path is dropped from the result even though image3 still
		// shows the crop.
		image1Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {                   
				image1Chose.setVisibility(View.VISIBLE);
				image2Chose.setVisibility(View.GONE);
				image3Chose.setVisibility(View.GONE);
				imageFile = "##image1##";
			}
		});
			
		image2Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				image1Chose.setVisibility(View.GONE);
				image2Chose.setVisibility(View.VISIBLE);
				image3Chose.setVisibility(View.GONE);
				imageFile = "##image2##";
			}
		});
		
		image3Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the progress bar is visible the menu is not opened and a toast asks the
				// user to wait; CopyImageTask hides the bar in onPostExecute.
				if( waitProgress.isShown()){
					Toast.makeText(SenceSetting.this, "正在处理图片，请稍后...", Toast.LENGTH_SHORT).show();
				}
				else{
					// 更多
					if(popupWindow == null){
						initPopuptWindow();
					}
					if(!popupWindow.isShowing()){
						popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the current name and imageFile as they stand, including values untouched
				// since readIntent.
				Intent intent = new Intent();
				intent.putExtra("name", sceneName);
				intent.putExtra("imagefile", imageFile);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
   
	/**
	 * Builds a full-screen menu whose rows map by position to camera (0), gallery (1) and cancel
	 * (2), so the order of menuTitles must match the switch below.
	 */
	@Override
	public void initPopuptWindow(){
		View popupwindwo = getLayoutInflater().inflate(R.layout.menu_pop, null, false);
		ListView listView = (ListView) popupwindwo.findViewById(R.id.listView);
		
		ArrayList<String> menuTitles = new ArrayList<String>();
		menuTitles.add("拍照");
		menuTitles.add("从手机相册中选择");
		menuTitles.add("取消");
		y adapter = new y(this, menuTitles);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					//拍照
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write its image to tempImagePath, which is why
					// the REQUEST_CAMERA branch reads that file instead of the returned intent.
					Uri uri = Uri.fromFile(new File(tempImagePath)); 
				    intent.putExtra("orientation", 0);
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
				    startActivityForResult(intent, REQUEST_CAMERA);
				    popupWindow.dismiss();
					break;
				case 1:
					Intent intent1 = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Replaces the data URI set by the constructor with the same URI plus an image
					// MIME type, limiting the picker to images.
					intent1.setDataAndType(	MediaStore.Images.Media.EXTERNAL_CONTENT_URI,	"image/*");
					startActivityForResult(intent1, REQUEST_PICK);
					popupWindow.dismiss();
					break;
				case 2:
					popupWindow.dismiss();
					break;
				default:
					break;
				}
			}
		});
		// Any key, back included, closes the menu; returning true consumes the event so it goes no
		// further.
		listView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				return true;
			}
		});
		
		popupWindow = new PopupWindow(popupwindwo,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// A background drawable, here fully transparent, together with outside-touchable lets
		// touches outside the content dismiss the popup.
		ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(colorDrawable);
		popupWindow.setOutsideTouchable(true);
		// A touch that reaches the popup's root view rather than a list row closes the menu;
		// returning false leaves the event unconsumed.
		popupwindwo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				return false;
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera, gallery or crop, leave the
		// name and picture unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				sceneName = data.getStringExtra("name");
				nameShow.setText(sceneName);
				break;
				
		    case REQUEST_CAMERA:{
		       // The photo is read from the file the camera wrote, not from data, and sent to the
		       // crop activity.
		       Uri originalUri = Uri.fromFile(new File(tempImagePath)); 
		       if(originalUri != null){ 
		    	        Intent intent = new Intent();
		    	        //调用android自带的剪裁功能，进行剪裁 
		    	        intent.setAction("com.android.camera.action.CROP");
		    	        intent.setDataAndType(originalUri, "image/*");
		    	        intent.putExtra("crop", "true");
		    	        intent.putExtra("aspectX", 720);
		    	        intent.putExtra("aspectY", 232);
		    	        intent.putExtra("outputX", 360);
		    	        intent.putExtra("outputY", 112);
		    	        // return-data asks the crop activity to return the bitmap itself in the
		    	        // data extra, which the REQUEST_CROP branch reads.
		    	        intent.putExtra("return-data", true);
		    	        startActivityForResult(intent, REQUEST_CROP);
		       }
		       break;
		    	        
		       }
		    case REQUEST_PICK:{
			       // The gallery's content URI is cropped directly; no copy to tempImagePath is
			       // made on this route.
			       Uri originalUri = data.getData();  //获得图片的uri 
			       if(originalUri != null){
			    	   choseImageText.setVisibility(View.GONE);
				       
				       Integer.parseInt(android.os.Build.VERSION.SDK);
			    	   Intent intent = new Intent();
					    intent.setAction("com.android.camera.action.CROP");
					        intent.setDataAndType(originalUri, "image/*");
				    	    intent.putExtra("crop", "true");
					        intent.putExtra("aspectX", 720);
					        intent.putExtra("aspectY", 232);
				    	    intent.putExtra("outputX", 360);
				    	    // 360 by 116 is exactly half of the 720 by 232 aspect pair, so the
				    	    // output keeps that ratio.
				    	    intent.putExtra("outputY", 116);
				    	    intent.putExtra("return-data", true);
				    	    startActivityForResult(intent, REQUEST_CROP);
			       }
			       break;
		    }
		    case REQUEST_CROP:{
		   	   // A missing bitmap skips saving and leaves the current selection as it was.
		   	   Bitmap photo = data.getParcelableExtra("data");
		       if( photo != null){
		       	FileOutputStream outStream = null;
		   		// The file name is the current time in milliseconds, so each crop creates a new
		   		// file; the stereo directory is created first if it does not exist.
		   		String picpath = String.format(SolteTroApplication.gFileFolder + File.separator +
		   				"stereo//%d.jpg", System.currentTimeMillis());
		       	File picfile = new File(picpath);
		   		File fileDir = new File(String.format(SolteTroApplication.gFileFolder + File.separator +
		   	    		"stereo/"));
		   		try{
		   			if( !fileDir.exists()){
		   				try{
		   				fileDir.mkdirs();
		   				}catch(Exception e){
		   					
		   				}
		   			}
		   			outStream = new FileOutputStream(picfile); 
					photo.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					// The preview, checkmarks and imageFile change only after compress returns; a
					// FileNotFoundException skips them and keeps the earlier selection.
					if( photo != null){
						choseImageText.setVisibility(View.GONE);
						image3.setImageBitmap(photo);
						image1Chose.setVisibility(View.GONE);
						image2Chose.setVisibility(View.GONE);
						image3Chose.setVisibility(View.VISIBLE);
						imageFile = picpath;
					}
		   		} catch (FileNotFoundException e) {
		   			e.printStackTrace();
		   		}finally { 
		   	        try { 
		   	        	if(outStream != null){
		   	        		outStream.close(); 
		   	        	}
		   	        } catch (IOException e) { 
		   	           e.printStackTrace(); 
		   	        } 
		       	}	 
		       }
		      break;
		   	}
		    default:
		    	break;
		    }
		}
	}

	// 将选中的图片复制到临时文件后再进行剪裁
	public class CopyImageTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			String srcPath = null;
			Uri uri = (Uri)params[0];
			String[] filePathColumn = { MediaStore.Images.Media.DATA }; 
			Cursor cursor =  getContentResolver().query(uri, filePathColumn, null, null, null); 
			// An empty cursor leaves srcPath null; new File(null) then throws, the catch below
			// logs it, and dst is still returned.
			if( cursor.moveToFirst() ){
			    srcPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
			File dst = new File(tempImagePath);
			try { 
	            System.out.println("00000000000>>>>>" + srcPath);
	            System.out.println("6666600000000000>>>>>" + dst); 
	            File src = new File(srcPath);
	            System.out.println("7777700000000000>>>>>" + src);
	            System.out.println("8888800000000000>>>>>" + dst);
	            // The copy runs only when the source file exists; when it does not exist, no
	            // copy is made and dst is returned as is.
	            if( src.exists() ){
	            	System.out.println("1111111111111>>>>>");
	            	InputStream inStream = new FileInputStream(srcPath); //读入原文件 
	                FileOutputStream fs = new FileOutputStream(tempImagePath); 
	                byte[] buffer = new byte[1444];
	                System.out.println("22222222222222>>>>>");
	                int length; 
	                int totalread = 0;
	                // Copies in 1444-byte chunks until read returns -1; a 3000-byte file is read
	                // as 1444, 1444 and 112 bytes, with totalread ending at 3000.
	                while ( (length = inStream.read(buffer)) != -1) {
	                	totalread += length;
	                	System.out.println(totalread);
	                	fs.write(buffer, 0, length); 
	                }
	                inStream.close();
	            }
	        }catch (Exception e) {
	       	 System.out.println("复制单个文件操作出错");
	            e.printStackTrace();
	        } 
			
			System.out.println("33333333333333>>>>>");
			return dst;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		
		}

		@Override
		protected void onPostExecute(Object result) { 
			// Runs on the UI thread, hides the progress bar, then crops the copied file with the
			// same 720 by 232 ratio and 360 by 116 output.
			waitProgress.setVisibility(View.GONE);
			if( result != null ){
				Intent intent = new Intent();
		        //调用android自带的剪裁功能，进行剪裁 
		        intent.setAction("com.android.camera.action.CROP");
		        intent.setDataAndType(Uri.fromFile((File)result), "image/*");
		        intent.putExtra("crop", "true");
		        intent.putExtra("aspectX", 720);
		        intent.putExtra("aspectY", 232);
		        intent.putExtra("outputX", 360);
		        intent.putExtra("outputY", 116);
		        intent.putExtra("return-data", true);
		        startActivityForResult(intent, REQUEST_CROP);
			}
			else{
				Toast.makeText(SenceSetting.this, "该图片无法使用", Toast.LENGTH_SHORT).show();
			}
		} 
		
	}
}
