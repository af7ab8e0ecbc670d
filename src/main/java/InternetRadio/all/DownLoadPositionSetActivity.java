/*
 * Lets the user pick where downloads are stored: the primary external storage or one extra mounted
 * volume. onCreate finds the views, and refreshStorageInfo fills a usage bar and size labels for
 * each volume. refreshStorageInfo also chooses the writable folder on the extra volume and marks
 * the location StoragePathSetting holds. bindClickListeners then lets a tap switch locations after
 * a confirm dialog. The storagePath and sdWritable fields are written by refreshStorageInfo and
 * read by the SD click handler, so refreshStorageInfo must run before any click. A confirmed
 * switch pauses all DownloadManager tasks, saves the new path and clears the DownloadManager
 * instance.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.StoragePathSetting;
import cn.soltetro.utils.StoragePaths;

import java.io.File;
import java.util.List;

/**
 * 下载位置设置页面
 *
 */
public class DownLoadPositionSetActivity extends BaseSecondFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_position_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("下载位置");
		
		// findViews must run first, because refreshStorageInfo and the listeners use the view
		// fields it fills.
		findViews();
		refreshStorageInfo();
		bindClickListeners();
	}
	
	private ProgressBar phoneProgressBar,sdProgressBar;
	private TextView phoneTitle,sdTitle,errorText,phoneOtherText,phoneRadioText,phoneAvailableText,sdOtherText,sdRadioText,sdAvailableText;
	private RelativeLayout phonePathLayout,sdPathLayout;
	private ImageView phoneCheckImage,sdCheckImage;
	private LinearLayout sdLayout;
	private TextView sdTipText;
	
	/**
	 * 初始化控件
	 */
	private void findViews() {
		phoneProgressBar = (ProgressBar)findViewById(R.id.progress);		
		sdProgressBar = (ProgressBar)findViewById(R.id.sdProgress);
		phoneOtherText = (TextView)findViewById(R.id.other_text);
		phoneRadioText = (TextView)findViewById(R.id.radio_text);
		phoneAvailableText = (TextView)findViewById(R.id.available_text);
		sdOtherText = (TextView)findViewById(R.id.sd_other_text);
		sdRadioText = (TextView)findViewById(R.id.sd_radio_text);
		sdAvailableText = (TextView)findViewById(R.id.sd_available_text);
		phonePathLayout = (RelativeLayout)findViewById(R.id.ph_path_layout);
		sdPathLayout = (RelativeLayout)findViewById(R.id.sd_path_layout);
		phoneCheckImage = (ImageView)findViewById(R.id.checkImage1);
		sdCheckImage = (ImageView)findViewById(R.id.checkImage2);
		sdLayout = (LinearLayout)findViewById(R.id.sdLayout);
		phoneTitle = (TextView)findViewById(R.id.title);
		sdTitle = (TextView)findViewById(R.id.sdtitle);
		errorText = (TextView)findViewById(R.id.ertitle);
		sdTipText = (TextView)findViewById(R.id.dp_fool);
	}
	
	/**
	 * Folder on the extra volume chosen by refreshStorageInfo. It stays empty when only one path
	 * is mounted, and the SD tap compares it with the saved path.
	 */
	private String storagePath = "";
	private void refreshStorageInfo() {		
		final List<String> storagePaths = StoragePaths.getMountedStoragePaths();
		// More than one mounted path means an extra volume exists besides the primary storage;
		// with one path, only the phone block is filled.
		if(storagePaths.size() > 1){
			
			double phoneTotal,phoneAvailable;
			String phonePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			phoneTotal = CommUtils.getTotalSize(phonePath);
			phoneAvailable = CommUtils.getAvailableSize(phonePath); 
			File dFile = new File(phonePath+File.separator+SolteTroApplication.getAppBaseFolder()+File.separator+"download"+File.separator); 
			File dpFile = new File(phonePath+File.separator+SolteTroApplication.getAppBaseFolder()+File.separator+"download_program"+File.separator);

			// Combined size of the app's download and download_program folders on the primary
			// storage.
			double radioPhoneSize = (double)CommUtils.getFileSize(dFile)+CommUtils.getFileSize(dpFile);
			// Primary progress is the used space minus the app folders, and secondary is all used
			// space, both as whole percents. For example, total 10000, available 4050 and app 5
			// give radioP (5945/10000*100 → 59) and total (5950/10000*100 → 59).
			int radioP =  (int) ((phoneTotal-phoneAvailable-radioPhoneSize)/phoneTotal*100);
			int total = (int) ((phoneTotal-phoneAvailable)/phoneTotal*100);
			
			phoneOtherText.setText("其他"+CommUtils.formatSize(phoneTotal-phoneAvailable-radioPhoneSize));
			phoneRadioText.setText("爱上"+CommUtils.formatSize(radioPhoneSize));
			phoneAvailableText.setText("可用"+CommUtils.formatSize(phoneAvailable));
			
			// Truncation can make both percents equal while app files exist. In the example, 59
			// and 59 become 59 and 60.
			if(radioP == total && total < 99 && radioPhoneSize != 0)
				total++;
			// A gap under 5 is widened to 5 so the app band stays visible; in the example, 60
			// becomes 64. The bar is skipped when radioP+5 would reach 100.
			if(total-radioP < 5 && radioP + 5 < 100)
				total = radioP + 5;
			phoneProgressBar.setMax(100);
			phoneProgressBar.setProgress(radioP);
			phoneProgressBar.setSecondaryProgress(total);

			
			// Only the first mounted path that differs from the primary storage is used, because
			// the break at the end of the loop stops after it.
			for(String s : storagePaths){
				if(s.equals(phonePath)){
					continue;
				}
				storagePath = s;
				File file = new File(storagePath+File.separator+SolteTroApplication.getAppBaseFolder());		//sd卡根目录下的爱上Radio文件夹
				// When the app folder already exists at the volume root, storagePath stays that
				// root and sdWritable keeps its default true.
				if(!file.exists()){
					if(!file.mkdirs()){			//创建失败时改用sd卡上面的/Android/data/InternetRadio.all
						String sdPath = storagePath+File.separator+"Android"+File.separator+"data"+File.separator+"InternetRadio.all"+File.separator+SolteTroApplication.getAppBaseFolder();
						File sdCardFile = new File(sdPath);
						AppLog.debug("sd path "+sdPath);
						boolean isCreated = sdCardFile.exists();
						if(!isCreated)
						{
							AppLog.debug("sd path cache "+SolteTroApplication.mContext.getExternalCacheDir().getPath());
							isCreated= sdCardFile.mkdirs();   							//创建sd卡上的/Android/data/InternetRadio.all目录
						}
						AppLog.debug("sd path is create "+isCreated);
						// On failure, storagePath stays the volume root, and the false sdWritable
						// makes the SD tap show a toast instead.
						if(!isCreated)
						{
							//提示sd卡无读写权限
							sdWritable = false;
							errorText.setText("(无SD卡读写权限)");
							sdTipText.setVisibility(View.VISIBLE);
						}
						else
						{
							sdTipText.setVisibility(View.GONE);
							sdWritable = true;
							// storagePath then points at the Android/data app folder, one level
							// above the base folder created under it.
							storagePath = s+File.separator+"Android"+File.separator+"data"+File.separator+"InternetRadio.all";
						}
					}
				}
				sdLayout.setVisibility(View.VISIBLE);
				double sdTotal,sdAvailable;
				// The bar always measures the volume root s, and app sizes are read from s plus
				// the base folder, even when storagePath moved to Android/data.
				sdTotal = CommUtils.getTotalSize(s);
				sdAvailable = CommUtils.getAvailableSize(s);
				File dSdFile = new File(s+File.separator+SolteTroApplication.getAppBaseFolder()+File.separator+"download"+File.separator);
				File dpSdFile = new File(s+File.separator+SolteTroApplication.getAppBaseFolder()+File.separator+"download_program"+File.separator);
				
				// Here phoneTotalSize holds the SD volume's download folder size, and sdTotalSize
				// adds download_program to it.
				double phoneTotalSize = CommUtils.getFileSize(dSdFile);
				double sdTotalSize = CommUtils.getFileSize(dpSdFile) + phoneTotalSize;
				int radioSd = (int) ((sdTotal-sdAvailable-sdTotalSize)/sdTotal*100);
				int sdTotal2 = (int) ((sdTotal-sdAvailable)/sdTotal*100);
				
				sdOtherText.setText("其他"+CommUtils.formatSize(sdTotal-sdAvailable-sdTotalSize));
				sdRadioText.setText("爱上"+CommUtils.formatSize(sdTotalSize));
				sdAvailableText.setText("可用"+CommUtils.formatSize(sdAvailable));
				
				// Same percent adjustments as the phone bar, applied to the SD volume.
				if(radioSd == sdTotal2 && sdTotal2 < 99 && sdTotalSize != 0)
					sdTotal2++;
				if(sdTotal2-radioSd < 5 && radioSd + 5 < 100)
					sdTotal2 = radioSd + 5;
				sdProgressBar.setMax(100);
				sdProgressBar.setProgress(radioSd);
				sdProgressBar.setSecondaryProgress(sdTotal2);
				break;
			}
			
			// Any saved path other than the primary storage root counts as SD. In that case it is
			// overwritten with this run's storagePath, so the setting follows the folder chosen
			// above.
			StoragePathSetting set = new StoragePathSetting();
			if(set.getStoragePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
				phoneTitle.setContentDescription("下载存储位置为手机存储");
				phonePathLayout.setContentDescription("下载存储位置为手机内部存储");
				sdPathLayout.setContentDescription("下载存储位置为手机内部存储,点击可以切换为SD卡存储");
				phoneTitle.setText("手机存储(正在使用)");
				sdTitle.setText("SD卡存储");
				phoneCheckImage.setVisibility(View.VISIBLE);
				sdCheckImage.setVisibility(View.GONE);
			}else{
				phoneTitle.setContentDescription("下载存储位置为SD卡存储");
				phonePathLayout.setContentDescription("下载存储位置为SD卡存储,点击可以切换为手机内部存储");
				sdPathLayout.setContentDescription("下载存储位置为SD卡存储");
				phoneTitle.setText("手机存储");
				sdTitle.setText("SD卡存储(正在使用)");
				sdCheckImage.setVisibility(View.VISIBLE);
				phoneCheckImage.setVisibility(View.GONE);
				set.setStoragePath(storagePath);
			}
			
		}else{
			// With a single mounted path, only the phone block is filled and marked in use; the
			// saved setting is neither read nor changed here.
			final String phonePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			double phoneTotal,phoneAvailable;
			phoneTotal = CommUtils.getTotalSize(phonePath);
			phoneAvailable = CommUtils.getAvailableSize(phonePath); 
			File dFile = new File(phonePath+File.separator+SolteTroApplication.getAppBaseFolder()+File.separator+"download"+File.separator); 
			File dpFile = new File(phonePath+File.separator+SolteTroApplication.getAppBaseFolder()+File.separator+"download_program"+File.separator);
			double phoneTotalSize = CommUtils.getFileSize(dFile);
			double radioPhoneSize = CommUtils.getFileSize(dpFile)+phoneTotalSize;
			int radioP =  (int) ((phoneTotal-phoneAvailable-radioPhoneSize)/phoneTotal*100);
			int total = (int) ((phoneTotal-phoneAvailable)/phoneTotal*100);
			
			phoneTitle.setText("手机存储(正在使用)");
			phoneTitle.setContentDescription("下载存储位置为手机存储");
			phonePathLayout.setContentDescription("下载存储位置为手机内部存储");
			phoneOtherText.setText("其他"+CommUtils.formatSize(phoneTotal-phoneAvailable-radioPhoneSize));
			phoneRadioText.setText("爱上"+CommUtils.formatSize(radioPhoneSize));
			phoneAvailableText.setText("可用"+CommUtils.formatSize(phoneAvailable));
			
			if(radioP == total && total < 99 && radioPhoneSize != 0)
				total++;
			if(total-radioP < 5 && radioP + 5 < 100)
				total = radioP + 5;
			phoneProgressBar.setMax(100);
			phoneProgressBar.setProgress(radioP);
			phoneProgressBar.setSecondaryProgress(total);
			phoneCheckImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Defaults to true and is cleared only by refreshStorageInfo, when neither the root app folder
	 * nor the Android/data fallback could be created.
	 */
	private boolean sdWritable = true;
	/**
	 * 绑定控件的事件
	 */
	private void bindClickListeners() {
		sdTipText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityNavigator.openActivity(DownLoadPositionSetActivity.this, SDTipActivity.class);
			}
		});
		
		phonePathLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phonePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				final StoragePathSetting set = new StoragePathSetting();
				// No dialog is shown when the phone storage is already the saved location.
				if(!set.getStoragePath().equals(phonePath)){
					new AlertDialog.Builder(DownLoadPositionSetActivity.this).setTitle("提示").setMessage("如果切换存储位置将导致原存储文件不能继续被访问,请问是否继续您的操作？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							phoneTitle.setText("手机存储(正在使用)");
							sdTitle.setText("SD卡存储");
							phoneTitle.setContentDescription("下载存储位置为手机存储");
							phonePathLayout.setContentDescription("下载存储位置为手机内部存储");
							sdPathLayout.setContentDescription("下载存储位置为手机内部存储,点击可以切换为SD卡存储");
							sdCheckImage.setVisibility(View.GONE);
							phoneCheckImage.setVisibility(View.VISIBLE);
							// The new location is saved only on confirm; the labels and check
							// marks change with it, and downloads pause and move to it.
							DownloadManager.getInstance().pauseAllTasks();
							set.setStoragePath(phonePath);
							DownloadManager.setInstance(null);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						// Cancel leaves the labels and the saved path unchanged.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
			}
		});
		
		sdPathLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no write access, the toast is the only effect, and nothing is saved.
				if(!sdWritable) //sd卡是只读状态
				{
					Toast.makeText(DownLoadPositionSetActivity.this, "由于系统限制，爱上Radio无法获得此SD卡的读写权限，您无法设置此SD卡作为存储位置", Toast.LENGTH_LONG).show();
				}
				else
				{

					final StoragePathSetting set1 = new StoragePathSetting();
					// The dialog appears only when the saved path differs from the folder
					// refreshStorageInfo chose on the extra volume.
					if(!set1.getStoragePath().equals(storagePath))
					{
						new AlertDialog.Builder(DownLoadPositionSetActivity.this).setTitle("提示").setMessage("如果切换存储位置将导致原存储文件不能继续被访问,请问是否继续您的操作？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								phoneTitle.setText("手机存储");
								sdTitle.setText("SD卡存储(正在使用)");
								phoneTitle.setContentDescription("下载存储位置为SD卡存储");
								phonePathLayout.setContentDescription("下载存储位置为SD卡存储,点击可以切换为手机内部存储");
								sdPathLayout.setContentDescription("下载存储位置为SD卡存储");
								sdCheckImage.setVisibility(View.VISIBLE);
								phoneCheckImage.setVisibility(View.GONE);
								// Same order as the phone switch: pause first, then save
								// storagePath, then clear the manager instance.
								DownloadManager.getInstance().pauseAllTasks();
								set1.setStoragePath(storagePath);
								DownloadManager.setInstance(null);

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					}
				}
			}
		});
	}

}
