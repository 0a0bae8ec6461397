/*
 * Keeps a static, file-backed log that also shows timestamped lines in a TextView. open must run
 * first: it stores the view and the line cap, and it opens an append-mode FileWriter in the given
 * directory or in the external storage root. log, writeHeader and appendRaw all share that writer.
 * resetLog, restoreLog and backupLog close the writer and call open again with the stored file
 * name and logDir, so they rely on an earlier open. The view is trimmed from the top so it stays
 * near maxLines lines.
 */
package com.calteto.telephony;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DebugLog extends Activity {

    // Attributes
    static File logFile;
    /**
     * Set only when open gets an explicit path. If the first open got null, this stays null, and
     * each reopen falls back to the storage root again.
     */
    static String logDir;
    /**
     * Null when open could not create or open the file, so file output is skipped. Every method
     * here that uses the writer checks it for null first.
     */
    static FileWriter writer;
    static TextView outputView;
    static boolean paused = false;
    /**
     * Line cap for the view, set by open.
     */
    static int maxLines = 0;

    /**
     * Needs open first, because outputView is used without a null check. The date header that
     * follows reaches the file and the view only when a writer exists.
     */
    public static void clearLog() {

        outputView.setText("");

        writeHeader("");
    }

    /**
     * Writes text to the file as is, with no timestamp and no view update. IO errors are dropped,
     * and without a writer nothing is written.
     */
    public static void appendRaw(String s) {
        try {
            if (writer != null)
                writer.append(s);
        } catch (IOException e) {
        }
    }

    /**
     * Lines below level 4 go only to the view. While paused, the view is skipped, but level 4 and
     * above still reach the file, when open gave a writer.
     */
    public static void log(String string, int level) {

        Date now = new Date();
        // The file line and the view line get the same timestamp from one Date. The view gets the
        // timestamp, then any trimming, then the text.
        String logString = new SimpleDateFormat("HH:mm:ss").format(now) + "|" + string + "\n";

        try {
            if (level  >=  4 && writer != null)
                writer.append(logString);
            if (!paused) {
                String s = new SimpleDateFormat("HH:mm:ss").format(now) + "|";
                DebugLog.outputView.append(s);
                if (outputView.getLineCount() > maxLines) {
                    int lineStart = outputView.getLayout().getLineStart(0);
                    int lineEnd = outputView.getLayout().getLineEnd(outputView.getLineCount() - maxLines);
                    outputView.getEditableText().delete(lineStart, lineEnd);
                }
                DebugLog.outputView.append(string + "\n");
            }
        } catch (IOException e) {
        }
    }

    /**
     * A null path picks the storage root when it is mounted. If storage is unmounted, the empty
     * parent makes File resolve the name against a system-dependent default directory.
     */
    public static void open(String inFileName, TextView tv, String fullPathName, int max) {
        outputView = tv;
        maxLines = max;

        if (fullPathName == null) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                fullPathName = "";
            else
                fullPathName = Environment.getExternalStorageDirectory().toString();
        } else  {
            logDir = fullPathName;
        }

        // Cleared before the attempt, so a failed create or open leaves file logging off. Callers
        // close the previous writer first with closeWriter.
        writer = null;
        try {
            // Create a file handle for writing and then create a writer
            logFile = new File(fullPathName, inFileName);
            if (!logFile.exists())
                logFile.createNewFile();
            // Append mode, so reopening keeps what the file already holds.
            writer = new FileWriter(logFile, true);
        }        catch (IOException e) {
        }
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static boolean copyFile(String oldPathName, String newPathName) {
        boolean done = true;
        try {
            // A missing source copies nothing, yet still returns true, because only an exception
            // sets done to false.
            if (new File(oldPathName).exists()) {
                InputStream inStream = new FileInputStream(oldPathName);
                FileOutputStream fs = new FileOutputStream(newPathName);
                byte[] buffer = new byte[1444];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
                inStream.close();
                fs.close();
            }

        } catch (Exception e) {
            done = false;
        }
        return done;
    }

    /**
     * Returns 0 after the restore, or -1 if storage is unmounted, the file is not in the storage
     * root or the copy fails, which keeps the source. The writer is closed and the text captured
     * before the file is moved. The file is then recreated and refilled, so the log keeps its
     * contents.
     */
    public static int restoreLog(String fileName, String destPath) {

        int result = -1;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdPath = Environment.getExternalStorageDirectory().toString();
            String fileSrc= sdPath + "/" + fileName;
            if (fileExists(fileSrc)) {
                closeWriter();

                String restoreString = readLog();

                String fileDest = destPath + "/" + fileName;
                boolean copied = copyFile(fileSrc, fileDest);
                if (copied)
                    removeFile(fileSrc);

                // reset repository
                open(logFile.getName(), outputView, logDir, maxLines);

                appendRaw(restoreString);
                if (copied)
                    result = 0;
            }
        }
        return result;

    }

    /**
     * Leaves writer non-null after closing. Later appends throw IOException, which log, appendRaw
     * and writeHeader swallow until open replaces the writer.
     */
    public static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
            }
        }
    }

    public static void writeHeader(String h) {

        Date now = new Date();
        // Shows the time, then the date between asterisk runs, then h. Unlike log, the view is
        // updated only when a writer exists.
        String logString = new SimpleDateFormat("HH:mm:ss| **** yyyy-MM-dd ****").format(now) + h + "\n";

        if (writer != null) {
            try {
                writer.append(logString);
                if (!paused)
                    outputView.append(logString);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Does nothing if the file no longer exists. With forceReset the file is deleted and recreated
     * empty; otherwise it is reopened for append. Either way a header line follows.
     */
    public static void resetLog(boolean forceReset) {

        if (logFile.exists()) {

            closeWriter();

            if (forceReset)
                // remove existing log file
                logFile.delete();

            open(logFile.getName(), outputView, logDir, maxLines);

            writeHeader("");
        }
    }

    public static String readLog() {
        // Assigned only after the whole file is read, so any failure returns an empty string. Line
        // endings become "\n", including after the last line.
        String returnString = "";
        FileReader fr = null;
        try {
            fr = new FileReader(logFile);
            BufferedReader br = new BufferedReader(fr);
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            returnString = stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnString;
    }

    public static boolean fileExists(String szFileName) {
        // A null name makes the File constructor throw, which is caught and gives false.
        boolean bRes = true;
        try {
            File file = new File(szFileName);
            bRes = file.exists();
        } catch (Exception e) {
            bRes = false;
        }
        return bRes;
    }

    public static int backupLog() {

        int result = -1; //error

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Closing flushes buffered text to the file before the copy, and the reopen adds a
            // header.
            resetLog(false);

            String sdPath = Environment.getExternalStorageDirectory().toString();
            String fileDest = sdPath + "/" + DebugLog.logFile.getName();
            String fileSrc = logDir + "/" + DebugLog.logFile.getName();
            copyFile(fileSrc, fileDest);
            // 0 is returned whether or not the copy succeeded; -1 means only that storage is
            // unmounted.
            result = 0;
        }

        return result;
    }

    public static boolean removeFile(String szFileName) {
        // True means the file existed when checked; the result of delete is not part of it.
        boolean bRes = false;
        try {
            File file = new File(szFileName);
            if (file.exists()) {
                file.delete();
                bRes = true;
            }
        } catch (Exception e) {
            bRes = false;
        }
        return bRes;
    }

    /**
     * The name is taken relative to the storage root, and the result is false when storage is
     * unmounted.
     */
    public static boolean externalFileExists(String szFileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return fileExists(Environment.getExternalStorageDirectory().toString() + "/" + szFileName);
        else
            return false;
    }
}
