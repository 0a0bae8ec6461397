/*
 * Uploads the local file at drive2.fileUri to Drive as a new file, titled with the local file's
 * name and carrying the activity's MIME type and description. In readMode 2 it first rewrites
 * fileName under internalFilesDir so that it holds firstReadContent. Either exception type reports
 * code -1 with the insert error string. A successful insert reports code 2 only when no Drive file
 * id is set.
 */
package com.calteto.telephony;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;

import java.io.File;
import java.io.IOException;

class InsertFileTask implements Runnable {
final drive2 activity;

  InsertFileTask(drive2 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    try {        	
    	// With isClear true, any existing file is emptied before firstReadContent is written, so
    	// the file holds only that content.
    	if(activity.readMode == 2){
    		LocalLog.openLog(activity.fileName, true, activity.internalFilesDir);
    		LocalLog.appendLog(activity.firstReadContent);
    		LocalLog.closeLog();
    	}
    	File file = new File(drive2.fileUri.getPath());
    	FileContent mediaContent = new FileContent("text/plain", file);

        activity.logMessage("insert file on gDrive = " + file.getName());
        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
        body.setTitle(file.getName());
        body.setMimeType(activity.mimeType);
        body.setDescription(activity.description);
		
           com.google.api.services.drive.model.File myfile = drive2.drive.files().insert(body, mediaContent).execute();
                    
            if (myfile != null) {
            	 activity.logMessage("upload = " + file.getName());
            } else {
            	activity.logMessage("error : file=0");
            }

            // With a non-null fileId, finishWithResult is not called on success.
            if(drive2.fileId==null){ 
		       activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_insert_ok), true, 2);
            }

         } catch (UserRecoverableAuthIOException e) {
            activity.logMessage("error : exception1_insert");
            activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_insert_error), true, -1);
                  

        } catch (IOException e) {
        	e.printStackTrace();
            activity.logMessage("error : exception2_insert");
            activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_insert_error), true, -1);
        }

    }

  
  }
