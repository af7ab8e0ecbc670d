package cn.soltetro.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import InternetRadio.all.bean.AudioFrame;
import InternetRadio.all.lib.SolteTroApplication;

/**
 * File and storage helpers: mounted volumes, listing, deleting, reading and writing files, and
 * ranged HTTP downloads.
 */
public class StoragePaths {
    private StoragePaths() {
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
                // Each line of mount output is split on spaces and its second field is taken as
                // the mount point.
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
                            // These are plain substring checks, so "data" anywhere on the line,
                            // even inside an option, rejects the mount.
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

    /**
     * The app's data root, ending in "/" (settings, search history, the saved session).
     */
    public static String getDataPath() {
        // An empty gFilePath triggers CommUtils.initFolders before the value is returned.
        if (TextUtils.isEmpty(SolteTroApplication.gFilePath)) {
            CommUtils.initFolders();
        }
        return SolteTroApplication.gFilePath;
    }

    /**
     * The entries of a folder, oldest first when ascending, newest first otherwise. A missing
     * folder gives an empty list.
     */
    public static ArrayList<FileData> listFiles(String path, boolean ascending) {
        ArrayList<FileData> list = new ArrayList<FileData>();
        if (path == null) {
            return list;
        }
        File[] files = new File(path).listFiles();
        // listFiles gives null for a missing folder, a path that isn't a folder, or an I/O error.
        if (files == null) {
            return list;
        }
        for (File f : files) {
            list.add(new FileData(f));
        }
        final int sign = ascending ? 1 : -1;
        Collections.sort(list, new Comparator<FileData>() {
            public int compare(FileData a, FileData b) {
                // Equal times fall back to the name so the order is fixed; descending reverses
                // both keys.
                if (a.lastModified == b.lastModified) {
                    return sign * a.fileName.compareTo(b.fileName);
                }
                // Compared rather than subtracted, since a long difference can't be returned as an
                // int.
                return sign * (a.lastModified < b.lastModified ? -1 : 1);
            }
        });
        return list;
    }

    /**
     * Deletes everything inside a folder; the folder itself stays.
     */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Goes through deleteFile so sub-folders are emptied before they are deleted.
            deleteFile(f.getAbsolutePath());
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        if (f.isDirectory()) {
            // File.delete fails on a non-empty folder, so its contents go first.
            deleteDir(f);
        }
        return f.delete();
    }

    /**
     * A file name for the download of url: the MD5 of the url plus the url's extension.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        // The query is left out when finding the extension but still goes into the hash.
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String ext = "";
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The extension is kept only if the last dot is in the last path segment and it is at most
        // 6 chars with the dot; e.g. ".../a.mp3?x=1" gives md5 + ".mp3", ".../v1.2/stream" gives
        // none.
        if (dot > slash && path.length() - dot <= 6) {
            ext = path.substring(dot);
        }
        return CommUtils.md5(url) + ext;
    }

    public static byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // Sized to the file length to avoid regrowing; the loop still reads until end of
            // stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) f.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            AppLog.error(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Copies the stream into the file (replacing it); the stream is not closed.
     */
    public static boolean writeToFile(InputStream input, String path) {
        if (input == null || path == null) {
            return false;
        }
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // false truncates an existing file.
            out = new FileOutputStream(f, false);
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // On a failure the part already written stays in the file.
            return true;
        } catch (IOException e) {
            AppLog.error(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static String getMimeType(File file) {
        String type = null;
        if (file != null) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        name.substring(dot + 1).toLowerCase(Locale.US));
            }
        }
        return type == null ? "*/*" : type;
    }

    /** Size of everything under a folder, e.g. "12.5M". */
    public static String formatDirSize(String path) {
        return CommUtils.formatSize(CommUtils.getFileSize(path == null ? null : new File(path)));
    }

    /**
     * Fetches bytes start..end (inclusive) of url with an HTTP range request. totalSize is the
     * length of the whole file; null on a failure.
     */
    public static AudioFrame fetchRange(String url, long start, long end) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // end < start asks for everything from start, e.g. "bytes=100-"; start 0, end 99 asks
            // for 100 bytes.
            conn.setRequestProperty("Range", "bytes=" + start + "-" + (end >= start ? String.valueOf(end) : ""));
            int code = conn.getResponseCode();
            // 200 means the server ignored Range and sends the whole file; 206 carries just the
            // requested part.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return null;
            }
            long total = -1;
            String range = conn.getHeaderField("Content-Range");
            // Content-Range looks like "bytes 0-99/5000"; the part after the last slash, 5000, is
            // the total.
            if (range != null && range.lastIndexOf('/') >= 0) {
                total = CommUtils.stringToLong(range.substring(range.lastIndexOf('/') + 1));
            } else if (code == HttpURLConnection.HTTP_OK) {
                // With 200 the body is the whole file, so its length is the total; -1 when the
                // server gives none.
                total = conn.getContentLength();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // A 200 body starts at byte 0, so the first start bytes are dropped here.
            long skip = code == HttpURLConnection.HTTP_OK ? start : 0;
            // e.g. start 100, end 199 wants 100 bytes; with no end the stream is read to its end.
            long want = end >= start ? end - start + 1 : Long.MAX_VALUE;
            // Stops once enough bytes are held; the last buffer is cut to fit.
            while ((n = in.read(buf)) > 0 && out.size() < want) {
                int off = 0;
                if (skip > 0) {
                    int s = (int) Math.min(skip, n);
                    skip -= s;
                    off = s;
                }
                // e.g. 8192 bytes read, 100 still to skip and 50 wanted gives 50 bytes from offset
                // 100.
                int len = (int) Math.min(n - off, want - out.size());
                if (len > 0) {
                    out.write(buf, off, len);
                }
            }
            in.close();
            AudioFrame frame = new AudioFrame();
            frame.data = out.toByteArray();
            frame.offset = 0;
            frame.count = frame.data.length;
            // Stays -1 when no total was found.
            frame.totalSize = (int) total;
            return frame;
        } catch (Exception e) {
            AppLog.debug("fetchRange " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
