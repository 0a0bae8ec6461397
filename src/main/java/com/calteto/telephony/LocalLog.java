/*
 * Keeps one shared log file and writer in static fields. openLog creates or clears the file and
 * opens an appending writer, appendLog writes through it, and closeLog closes it, so the calls
 * must come in that order. saveStream writes its own file in a single call. Both resolve the
 * directory the same way: the given path, or else the external storage root when it is mounted, or
 * else an empty directory string. All IOExceptions are swallowed, so callers get no sign of a
 * failure.
 */
package com.calteto.telephony;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SimpleDateFormat")
public final class LocalLog {

    static File logFile;
    static FileWriter logWriter;
    static String logDir;
	static String tag = "lja";

	  public static void openLog(String fileName, boolean isClear, String logPath){
		  String dir = "";

		  // logDir is updated only when a path is given.
		  if(logPath==null)
		  {
			  if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			    dir = "";
		    else
			    dir = Environment.getExternalStorageDirectory().toString();
		  }
		  else
			  logDir = dir = logPath;

		  // It is cleared first so that a failed open makes appendLog and closeLog return without
		  // doing anything.
		  logWriter = null;
		  try {
			  logFile = new File(dir, fileName);
			  if (!logFile.exists()) {
				  logFile.createNewFile();
			  }
			  else{
				  if(isClear){
					  logFile.delete();
					  logFile.createNewFile();
				  }
			  }
			  // Append mode: after isClear the file is empty, otherwise new text follows the old
			  // content.
			  logWriter = new FileWriter(logFile,true);

		  } catch (IOException e) {
		  }
	    }
	  
	  public static void appendLog(String strText)
	  {
	  	if(logWriter==null)
	  		return;
	  	
	 	 try {
	 		  logWriter.append(strText);
	 	  } catch (IOException e) {
	 	 }
	  }
	  
	  public static void closeLog()
	  {
	  	if(logWriter==null)
	  		return;

		 try {
			 logWriter.close();
		 } catch (IOException e) {
		 }
	  }

    /**
     * Writes strText and then the stream's bytes into fileName, replacing earlier content.
     * inputStream is never closed here, so the caller keeps ownership.
     */
    public static void saveStream(String fileName, String strText, InputStream inputStream, String logPath){
        String dir = "";
        if(logPath==null)
  		  {
  			  if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
  			    dir = "";
  		    else
  			    dir = Environment.getExternalStorageDirectory().toString();
  		  }
  		  else
  			  logDir = dir = logPath;
        File file;
        FileWriter fileWriter;
        	try {
        		file = new File(dir, fileName);
        		if (!file.exists()) {
        			file.createNewFile();
        		}
        		// false truncates the file, so strText becomes the start of the new content.
        		fileWriter = new FileWriter(file, false);
        		if(fileWriter!=null){
        			try {
        				fileWriter.append(strText);
        				fileWriter.flush();
        				// the stream content is appended through a separate output stream on the same file
        				OutputStream out = new FileOutputStream(file, true);
        				byte[] buffer = new byte[1024];
        				int bytesRead=0;
        			    while (true) {
        			        bytesRead = inputStream.read(buffer);
        			        // read returns -1 at end of stream; a 0 return also stops the copy.
        			        if (bytesRead <= 0)
        			            break;
        			        out.write(buffer, 0, bytesRead);
        			    }
        			    out.close();
        			} catch (IOException e) {
        			}
        		}
        		if(fileWriter!=null){
        			try {
        				fileWriter.close();
        			} catch (IOException e) {
        			}
        		}
        	} catch (IOException ex) {
        	}
    }

}
