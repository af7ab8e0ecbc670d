/*
 * Lists the entries of one directory in a ListView and lets the user open or copy them. The
 * directory comes from the "rootpath" extra, or else the parent of the app's files directory, and
 * each entry becomes a map in fileList whose index matches its list position. Tapping a folder
 * opens another instance of this activity on that folder. Tapping a file hands it to a viewer by
 * MIME type. Long-pressing a file stores its position in selectedIndex and shows a confirm dialog.
 * On Yes, CopyThread copies the file under external storage while progressHandler drives a
 * horizontal ProgressDialog on the UI thread.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class FileManagerActivity extends BaseSecondFragmentActivity {
	
	/**
	 * Message codes for progressHandler: MSG_PROGRESS carries the cumulative bytes copied in arg1,
	 * and MSG_DISMISS closes the dialog.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_DISMISS = 2;

	/**
	 * Dialog id passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_COPY = 1;
	
	private String rootPath = null;
	/**
	 * One map per directory entry with keys APath, name, length and time; list positions index
	 * straight into this list, so both click listeners rely on that order.
	 */
	private ArrayList<TreeMap<String, String>> fileList = new ArrayList<TreeMap<String, String>>();
	
	/**
	 * A new dialog is built for each confirmed copy; progressHandler drives whichever one was made
	 * last.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Carries the long-pressed position from the long click to the Yes button; -1 means no file is
	 * selected.
	 */
	private int selectedIndex = -1;
	/**
	 * Runs copyFile off the UI thread; sourceFile must be set before start() because run() reads
	 * it.
	 */
	private class CopyThread extends Thread {
		public File sourceFile;
		@Override
		public void run() {
			CommUtils.prepareNetwork();
			super.run();
			copyFile(sourceFile);
		}
	}
	
	/**
	 * Built in a field initializer while the activity is constructed, so its messages are handled
	 * on the UI thread and may touch the dialog; messages that arrive once the activity is
	 * finishing are dropped.
	 */
	private Handler progressHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (isFinishing()) {
    			return;
    		}
    		switch (msg.what) {
    		case MSG_PROGRESS:
    			// arg1 is a running total in bytes, and the dialog max is the file length, so the
    			// bar fills as the total reaches that length.
    			progressDialog.setProgress(msg.arg1);
    			break;
    		case MSG_DISMISS:
    			progressDialog.dismiss();
    			break;
    		}
    	}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			TreeMap<String, String> item = fileList.get(arg2);
			
			File file = new File(item.get("APath"));
			if (file.isDirectory()) {
				// Each folder gets its own activity instance, so Back returns to the parent
				// listing.
				Intent intent = new Intent(FileManagerActivity.this, FileManagerActivity.class);
				intent.putExtra("rootpath", item.get("APath"));
				startActivity(intent);
			} else if (file.isFile()) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				
				String type = StoragePaths.getMimeType(file);
				intent.setDataAndType(Uri.fromFile(file), type);
				
				startActivity(intent);
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			TreeMap<String, String> item = fileList.get(arg2);
			// Only regular files offer the copy dialog; for folders it returns false, leaving the
			// long press unconsumed.
			if (new File(item.get("APath")).isFile()) {
				selectedIndex = arg2;
				// The activity creates a managed dialog once per id and then reuses it, so the Yes
				// handler reads selectedIndex when it is clicked rather than when the dialog was
				// built.
				showDialog(DIALOG_COPY);
				return true;
			}
			
			return false;
		}
	};
	
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		
	    Dialog dialog = null;
	    switch(id) {
	    case DIALOG_COPY:
	    	// With no selection nothing is built and null is returned.
	    	if (selectedIndex >= 0) {
	    		dialog = new AlertDialog.Builder(this)
	    		.setMessage("Copy this file")
	    		.setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				TreeMap<String, String> item = fileList.get(selectedIndex);
	    				// Cleared as soon as it is read, so a later dialog cannot act on a stale
	    				// position.
	    				selectedIndex = -1;
	    				File file = new File(item.get("APath"));
	    				progressDialog = new ProgressDialog(FileManagerActivity.this);
	    				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    				// The max is the file length in bytes, which is the same unit as the
	    				// MSG_PROGRESS totals.
	    				progressDialog.setMax((int) file.length());
	    				progressDialog.setCancelable(true);
	    				progressDialog.show();
	    				
	    				CopyThread thread = new CopyThread();
	    				thread.sourceFile = file;
	    				thread.start();
	    			}
	    		})
	    		.setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				/* User clicked Cancel */
	    			}
	    		}).create();
	    	} 
	        break;
	    }
	    return dialog;
	}
	
	/**
	 * Copies the file in 1024-byte chunks into a "yt" folder under external storage, keeping its
	 * name. It posts the running total after each chunk and posts a dismiss at the end. On an
	 * open, read or write failure it also posts a dismiss and logs the error, so the dialog does
	 * not stay open.
	 */
	private boolean copyFile(File sourceFile) {
		int bDis = 0;
		
		// For example, a source file named a.mp3 is written to <external storage>/yt/a.mp3.
		File AnyFile = new File(Environment.getExternalStorageDirectory().getPath() + "/yt/" + sourceFile.getName());
		// An existing file with that name is removed so the copy starts from empty.
		if (AnyFile.exists())
			AnyFile.delete();
		// Creates the yt folder if it is missing, before the output stream is opened.
		AnyFile.getParentFile().mkdirs();
		
		FileInputStream fi;
		FileOutputStream fo;
		try {
			fi = new FileInputStream(sourceFile);
			fo = new FileOutputStream(AnyFile);

			byte[] fbuffer = new byte[1024];
			int iread = 0;
			try {
				// read returns -1 at end of stream. For a 2500-byte file the chunks are 1024, 1024
				// and 452, giving progress messages of 1024, 2048 and 2500.
				while ((iread = fi.read(fbuffer)) >= 0) {
					fo.write(fbuffer, 0, iread);
					bDis += iread;
					
					progressHandler.sendMessage(progressHandler.obtainMessage(
							MSG_PROGRESS, bDis, 0));
				}
				
				// Sent only after the whole stream is written.
				progressHandler.sendMessage(progressHandler.obtainMessage(
						MSG_DISMISS, 0, 0));
				
				fi.close();
				fo.close();
				
				return true;
			}  catch (IOException e) {
				// The dismiss is sent on failure too, so the progress dialog closes.
				progressHandler.sendMessage(progressHandler.obtainMessage(MSG_DISMISS, 0, 0));
				AppLog.error(e);
			}
		}  catch (FileNotFoundException e) {
			progressHandler.sendMessage(progressHandler.obtainMessage(MSG_DISMISS, 0, 0));
			AppLog.error(e);
		}
		
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		addHandler(progressHandler);
	    
    	/* Get parameters */
    	Bundle bundle = this.getIntent().getExtras();
    	if (bundle != null) {
        	rootPath = bundle.getString("rootpath");
    	}
    	if (rootPath == null) {
    		// Default: the app's own data directory.
    		rootPath = getFilesDir().getParent();
    	}
		
    	File rootFile = new File(rootPath);
    	// If rootPath names a regular file, no list is built and no content view is set.
    	if (!rootFile.isFile())
    	{
    	    File[] files=rootFile.listFiles();
    	    if (files == null) files = new File[0]; // unreadable folder: empty list
    	    int files_length = files.length;
    	    // Turns each lastModified time in milliseconds into a local date-time string for the
    	    // time column.
    	    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	for(int i = 0; i < files_length; i++) {
	    		TreeMap<String, String> listItem = new TreeMap<String, String>();
	    		
	    		listItem.put("APath", files[i].getAbsolutePath());
	    		listItem.put("name", files[i].getName());
	    		// The length column shows the size in bytes for files and the literal "path" for
	    		// folders.
	    		if (files[i].isFile()) {
	    			listItem.put("length", String.valueOf(files[i].length()));
	    		} else {
	    			listItem.put("length", "path");
	    		}
	    		listItem.put("time", mSimpleDateFormat.format(new Date(files[i].lastModified())));
	    		
	    		fileList.add(listItem);
	    	}
	    	
	    	// Binds name, length and time to the three TextViews of each filemanager row; APath is
	    	// never shown and serves only the click handlers.
	    	SimpleAdapter listItemAdapter = new SimpleAdapter(this,
	    			fileList,
	    			R.layout.filemanager,
	    			new String[] {"name", "length", "time"},
	    			new int[] {R.id.fmname, R.id.fmlength, R.id.fmtime}
	    			);
	
	    	ListView filelist = new ListView(this);
	    	filelist.setAdapter(listItemAdapter);
	    	filelist.setOnItemClickListener(itemClickListener);
	    	filelist.setOnItemLongClickListener(itemLongClickListener);
	    	filelist.setBackgroundColor(0xff000000);
	    	
	    	setContentView(filelist);
    	}
	}
}
