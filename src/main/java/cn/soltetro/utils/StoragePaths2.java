package cn.soltetro.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths2 {
    private StoragePaths2() {
    }
 
    /**
     * Returns the paths of all the mounted storage points on an Android device.
     */
    public static List<String> getMountedStoragePaths() {
        List<String> pathList = new ArrayList<String>();
 
        String primaryExternalStorageState = Environment.getExternalStorageState();
        File primaryExternalStorageDirectory = Environment.getExternalStorageDirectory();
 
        // Determine whether the primary "external" storage space is available.
        if (primaryExternalStorageState.equals(Environment.MEDIA_MOUNTED) && primaryExternalStorageDirectory.exists() && primaryExternalStorageDirectory.isDirectory() && primaryExternalStorageDirectory.canWrite()) {
            pathList.add(primaryExternalStorageDirectory.getAbsolutePath());
        }
 
        //Other "external" storage volumes may be present.  See if they are available.
        {
            try {
                // The output from calling the "mount" executable will be a list of the currently mounted file systems.
                Runtime runTime = Runtime.getRuntime();
                Process process = runTime.exec("mount");
                InputStream is = process.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(isr);
 
                // Process each line of the output, looking for fat, fuse or storage mounts.
                String line;
                while ((line = bufferedReader.readLine()) != null) {
 
                    // Only lines naming fat, fuse or storage are considered, and any of the listed
                    // system words anywhere on the line rejects it.
                    if (line.contains("fat") || line.contains("fuse") || line.contains("storage")) {
                        // Skip secure, asec and other system mounts.
                        if (line.contains("secure") || line.contains("asec") || line.contains("firmware") || line.contains("shell") || line.contains("obb") || line.contains("legacy") || line.contains("data")) {
                            continue;
                        }
 
                        // Get the path string which is the second space separated element on this line.
                        String[] parts = line.split(" ");
                        if (1 < parts.length) {
                            String mountPoint = parts[1];
                            if (mountPoint.contains("/") && !mountPoint.contains("data") && !mountPoint.contains("Data")) {
                                File mountPath = new File(mountPoint);
 
                                // Determine if the path is available for use.
                                if (mountPath.exists() && mountPath.isDirectory() && mountPath.canWrite() && !mountPoint.equals(primaryExternalStorageDirectory.getAbsolutePath())) {
                                    pathList.add(mountPoint);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
 
        return pathList;
    }
}
