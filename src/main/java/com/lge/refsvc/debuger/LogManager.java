/*
 * addLogList builds one JSON object from DebugLog's application-level counters and JSON array, and
 * writes it as a new file named prefix plus the current milliseconds. getList and getLogList later
 * read that folder back. getList sorts the paths as text, and millisecond stamps of equal length
 * then sort in time order. getLogList walks that order backwards, so it returns the newest first.
 * Nothing here deletes saved files, so each save adds one more file.
 */
package com.lge.refsvc.debuger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves DebugLog's in-memory log as one JSON file per save, and lists and reads the saved files.
 */
public class LogManager {

    public interface OnSaveLogCallBackListener {
        void onCompleted(boolean isSuccess);
    }

    /**
     * Writes the application-level log into dir/prefix&lt;time&gt; as {time, logCnt, log}.
     */
    public void addLogList(String dir, String prefix, OnSaveLogCallBackListener listener) {
        boolean isSuccess = false;
        try {
            DebugLog.closeDebugLog();
            File folder = new File(dir);
            folder.mkdirs();
            // The five counters are read by index as verbose, debug, info, warning and error, and
            // written as one text line such as "v : 3, d : 0, i : 1, w : 0, e : 2".
            int[] cnt = DebugLog.logCount[DebugLog.LEVEL_APPLICATION];
            JSONObject item = new JSONObject();
            item.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            item.put("logCnt", "v : " + cnt[0] + ", d : " + cnt[1] + ", i : " + cnt[2] + ", w : " + cnt[3] + ", e : " + cnt[4]);
            item.put("log", DebugLog.appLevelJSONArray == null ? new JSONArray() : DebugLog.appLevelJSONArray);
            FileOutputStream out = new FileOutputStream(new File(folder, prefix + System.currentTimeMillis()));
            out.write(item.toString().getBytes("UTF-8"));
            out.close();
            // Any exception along the way leaves isSuccess false, including a folder that could
            // not be made so that the open fails. The listener is still called, on the calling
            // thread, and a null listener is skipped.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) listener.onCompleted(isSuccess);
    }

    /**
     * Absolute paths of the files in dir, oldest first; an empty array when there are none.
     */
    public String[] getList(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null when dir is missing or is not a folder, and that case becomes an
        // empty array rather than an exception.
        if (files == null) return new String[0];
        String[] list = new String[files.length];
        for (int i = 0; i < files.length; i++) list[i] = files[i].getAbsolutePath();
        Arrays.sort(list);
        return list;
    }

    /**
     * The saved logs whose names start with prefix, newest first.
     */
    public JSONArray getLogList(String dir, String prefix) {
        JSONArray logList = new JSONArray();
        String[] list = getList(dir);
        for (int i = list.length - 1; i >= 0; i--) {
            File file = new File(list[i]);
            // Files with another prefix in the same folder are skipped. A file that cannot be read
            // or parsed is printed and left out, while the rest are still returned.
            if (!file.getName().startsWith(prefix)) continue;
            try {
                byte[] data = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                int read = 0;
                while (read < data.length) read += in.read(data, read, data.length - read);
                in.close();
                logList.put(new JSONObject(new String(data, "UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logList;
    }
}
