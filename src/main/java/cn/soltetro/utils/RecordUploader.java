package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.util.ArrayList;

/**
 * 保存录音文件与台标的对应表（recordLogo.dat），录音列表据此显示电台台标
 */
public class RecordUploader {
    public static final String FILE_NAME = "recordLogo.dat";

    public static String getStorePath() {
        return SolteTroApplication.gFilePath + FILE_NAME;
    }

    public void upload(final RecordLogoData data) {
        if (data == null) {
            return;
        }
        // The file is read and rewritten off the calling thread.
        new Thread() {
            @Override
            public void run() {
                save(data);
            }
        }.start();
    }

    /**
     * Static synchronized, so two uploads can't interleave the read and write and lose an entry.
     */
    @SuppressWarnings("unchecked")
    static synchronized void save(RecordLogoData data) {
        ArrayList<RecordLogoData> list = null;
        Object old = ObjectFileUtils.readObjectFromFile(getStorePath());
        if (old instanceof ArrayList) {
            list = (ArrayList<RecordLogoData>) old;
        } else {
            list = new ArrayList<RecordLogoData>();
        }
        // Walks backwards so a removal doesn't skip the next entry; the new data replaces any
        // entry with the same fileName.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).fileName.equals(data.fileName)) {
                list.remove(i);
            }
        }
        list.add(data);
        ObjectFileUtils.writeObjectToFile(list, getStorePath());
    }
}
