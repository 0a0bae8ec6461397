package com.calteto.telephony;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.io.IOException;

/**
 * Searches Drive with query and picks the next step from the result and mode. A match leads to
 * the read task when mode is above 0, else the update task.
 */
class ListFilesTask implements Runnable {
final drive2 activity;
final String query;
final int mode;

  ListFilesTask(drive2 activity, String query, int mode) {
    this.activity = activity;
    this.query = query;
    this.mode = mode;
  }

  @Override
    public void run() {
		int i;
        try {
        	activity.logMessage(">>> try  ");
            activity.files = activity.searchFiles(drive2.drive, query);
            activity.logMessage("list.size = " + activity.files.size());

            // Cleared before every search so later tasks see null when nothing matched.
            drive2.fileId = null;
        	if (activity.files.size() > 0) {
                for(i=0;i<activity.files.size();i++){
                    activity.logMessage("FileID  = " + activity.files.get(i).getId());
                }

                // the first match is the file to work on
                drive2.fileId = activity.files.get(0).getId();
                if(mode > 0){
                  activity.finishWithResult(activity.getString(R.string.drive2_progressdialog_msg6), false, 0);
            	  activity.startReadTask();
                }
                else{
              	activity.finishWithResult(activity.getString(R.string.drive2_progressdialog_msg7), false, 0);
           	    activity.startUpdateTask();
                }
            } else {
          	  activity.logMessage(">>> mAuth = " + activity.running);
                // With no match while running, mode 1 goes to the read task, other positive modes to
                // the insert task with code 2, and mode 0 or less to the insert task with code 0.
                if (activity.running) {
                    if(mode > 0){
                        if(mode==1){
                           activity.startReadTask();
                        }
                        else{
                        	activity.finishWithResult(activity.getString(R.string.drive2_progressdialog_msg4), false, 2);
                        	activity.startInsertTask();
                        }
                    }
                    else{
                    	activity.finishWithResult(activity.getString(R.string.drive2_progressdialog_msg5), false, 0);
                    	activity.startInsertTask();
                    }
                } else {
                    if(mode > 0){
                    }
                    else{
                    }
                }
            }

            activity.logMessage(">>> try  end /ok");
        } catch (UserRecoverableAuthIOException e) {
            // Opens the consent screen with request code 2. This task ends here without a
            // finishWithResult call.
            activity.startActivityForResult(e.getIntent(), 2);
            activity.logMessage("exception  =>  REQUEST_AUTHORIZATION");

        } catch (IOException e) {
    	    e.printStackTrace();
            activity.logMessage("error : exception0_fileexist00");
            activity.finishWithResult(activity.getString(R.string.drive2_err_checkerror), false, 0);
        }

    }
  }
