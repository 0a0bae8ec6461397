/*
 * Fetches the file's metadata and logs it, then tries getDownloadContent. Only when that returns
 * null does it try getTextContent. The first non-null stream is written by saveStream with an
 * empty text prefix. If both return null, the task reports not found.
 */
package com.calteto.telephony;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive.Files;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads the Drive file whose id is in drive2.fileId into fileName under internalFilesDir.
 * Every path ends in finishWithResult: code 1 on success, -1 on not found or error.
 */
class ReadFileTask implements Runnable {
final drive2 activity;

  ReadFileTask(drive2 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
		InputStream inputStream = null;
		// It stays empty, so the saved file holds only the downloaded bytes.
		String textStr = "";
        try {
        	
            activity.logMessage("read file on gDrive = "+activity.fileName);

            if (drive2.fileId!=null) {
 		        Files files = drive2.drive.files();
				File file = files.get(drive2.fileId).execute();
  
				 activity.logMessage("Title: " + file.getTitle());
				 activity.logMessage("MIME type: " + file.getMimeType());
				 activity.logMessage("file size: " + file.getFileSize());
				 activity.logMessage("file export link : " + file.getExportLinks().get("text/plain"));
				 activity.logMessage("file download url: " + file.getDownloadUrl());

				 inputStream = drive2.getDownloadContent(drive2.drive,file);

				 if(inputStream!=null){
					 {
						 // saveStream swallows its own IOExceptions, so code 1 follows whatever it
						 // managed to write.
						 LocalLog.saveStream(activity.fileName, textStr, inputStream, activity.internalFilesDir); 
						 activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_read_ok), true, 1);
					 }
				}
			
			else{
        			// This is the fallback when the download call gives no stream; a null here too
        			// counts as not found.
        			inputStream = drive2.getTextContent(drive2.drive,file);
				 if(inputStream!=null) {
					 {
						 LocalLog.saveStream(activity.fileName, textStr, inputStream, activity.internalFilesDir); 
						 activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_read_ok), true, 1);
					 }
				}
				else{
					activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_read_err_readnotfound), true, -1);
				 }
			}
            } 
            else{
            	// ListFilesTask leaves fileId null when its search finds nothing, which leads
            	// here.
            	activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_read_err_readnotfound), true, -1);
            }

        
        } catch (UserRecoverableAuthIOException e) {
            // UserRecoverableAuthIOException is an IOException, so its catch has to come first to
            // be reachable.
            activity.logMessage("error : exception1_read");
            activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_read_err_readerror), true, -1);
                  

        } catch (IOException e) {
        	e.printStackTrace();
            activity.logMessage("error : exception2_read");
            activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_read_err_readerror), true, -1);
        }

    }

  
  }
