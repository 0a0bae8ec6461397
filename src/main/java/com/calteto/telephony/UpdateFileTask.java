/*
 * Reports code 3 through finishWithResult once the update call returns, whether or not a file
 * object came back. On either exception it reports code -1 with the update error string instead.
 * The upload body is sent as text/plain, while the Drive entry's type comes from
 * activity.mimeType.
 */
package com.calteto.telephony;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;

import java.io.File;
import java.io.IOException;

/**
 * Overwrites the content, title, MIME type and description of the Drive file whose id is
 * drive2.fileId. It uses the local file at drive2.fileUri, so a prior search must have set
 * that id.
 */
class UpdateFileTask implements Runnable {
final drive2 activity;

  UpdateFileTask(drive2 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {

    try {        	

    	File file = new File(drive2.fileUri.getPath());
    	FileContent mediaContent = new FileContent("text/plain", file);

        activity.logMessage("update file on gDrive = " + file.getName());
        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
        // The Drive title is the local file's name, not activity.fileName.
        body.setTitle(file.getName());
        body.setMimeType(activity.mimeType);
        body.setDescription(activity.description);

        // Unlike insert, update keeps the Drive file's id and writes the new metadata and content
        // onto it.
        com.google.api.services.drive.model.File myfile = drive2.drive.files().update(drive2.fileId, body, mediaContent).execute();
            
            if (myfile!= null) {
                activity.logMessage("update = " + file.getName());
            }else {
                activity.logMessage("error : file=0");
            }

		     // Both branches above reach this line, so a null result still reports success code 3.
		     activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_update_ok), true, 3);


         } catch (UserRecoverableAuthIOException e) {
             activity.logMessage("error : exception1_update");
            activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_update_error), true, -1);
                  

        } catch (IOException e) {
            e.printStackTrace();
            activity.logMessage("error : exception2_update");
            activity.finishWithResult(activity.fileName + activity.getString(R.string.drive2_update_error), true, -1);
        }

    }

  
  }
