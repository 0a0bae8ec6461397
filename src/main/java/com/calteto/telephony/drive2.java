/*
 * Finds a file by title on Google Drive for the first Google account on the device, then hands the
 * work to background threads and returns a status to the caller. onCreate checks the GET_ACCOUNTS
 * permission and an account. handleIntent reads the request extras, builds the Drive service and
 * local file Uri, shows a progress dialog and starts the search thread. Workers report back
 * through handler and the shared running flag, and finish puts resultMessage and resultCode into
 * the result Intent.
 */
package com.calteto.telephony;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class drive2 extends Activity
{
    /**
     * Static, so one Drive service is shared by every instance; handleIntent and the
     * account-picker result rebuild it.
     */
    static Drive drive;

    private GoogleAccountCredential credential;

    List<File> files;

    protected ProgressDialog progressDialog;

    private ProgressBar progressBar;

    /**
     * Local file Uri built in handleIntent from internalFilesDir, or from external storage, plus
     * fileName; it is static like drive.
     */
    static Uri fileUri;

    String fileName;
    /**
     * Search mode from the EXTRA_FILE_READ extra, default 1, passed to ListFilesTask.
     */
    int readMode=0;
    String mimeType;
    String description="";
    String firstReadContent="";

    /**
     * resultMessage and resultCode are what finish returns under returnKey1 and returnKey2; the
     * error paths in this class set the code to -1.
     */
    private String resultMessage = "";
    int resultCode = 0;
    static String fileId = "";
    Context context;
    String internalFilesDir="";
    /**
     * Set true before every search and cleared when searchFiles has to request authorization.
     */
    boolean running = true;
    /**
     * Name of the first Google account found by loadAccountName; it stays empty when there is no
     * account or the name is empty.
     */
    private static String accountName="";

    /**
     * Each start method overwrites its field, so onDestroy interrupts only the latest search and
     * task threads.
     */
    private Thread searchThread = null;
    private Thread taskThread = null;
    private Thread pendingThread = null;

    /**
     * Uses Android's compatible HTTP transport and Gson for JSON; the credential supplies the
     * OAuth token for the selected account.
     */
    private Drive buildDriveService(GoogleAccountCredential credentials)
    {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credentials)
                .build();
    }
    // -- GET
    List<File> searchFiles(Drive drive, String fileName) throws IOException
    {
        List<File> result = new ArrayList<File>();
        Drive.Files.List request;
        // quotes and backslashes in the title must be escaped inside the query
        String escapedName = fileName == null ? null : fileName.replace("\\", "\\\\").replace("'", "\\'");
        // Matches files that are not trashed and whose title equals the escaped name.
        request = drive.files().list().setQ("title = '" + escapedName + "'and trashed = false");

        // Pages until the next-page token is empty. An IO or authorization error clears the token
        // and keeps what was collected so far.
        do
        {
            try {
                logMessage("retreive >>> try");
                FileList files = request.execute();
                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
                logMessage("retreive >>> end try");
            } catch (UserRecoverableAuthIOException exception) {
                // Request code 2 is handled as REQUEST_AUTHORIZATION in onActivityResult. Clearing
                // running tells the workers to stop, and clearing the token ends the paging.
                startActivityForResult(exception.getIntent(), 2);
                logMessage("error : exception000_list");
                running = false;
                request.setPageToken(null);
            } catch (IOException ex) {
                logMessage("An error occurred: " + ex);
                request.setPageToken(null);
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        // An empty list comes back both when nothing matches and when the first page request
        // failed.
        return result;
    }

    // -- START
    private void startSearch(String title, int mode) {
        // Sends the msg3 status text to handler as message 2, which does not finish the activity,
        // before the search thread starts.
        String strMessage = this.getString(R.string.drive2_progressdialog_msg3);
        finishWithResult(strMessage, false, 0);
        ListFilesTask task = new ListFilesTask(this, title, mode);
        searchThread = new Thread(task);
        searchThread.start();
    }

    /**
     * With flag false, only message 2 carrying the text is sent. With flag true, the text and code
     * are stored for finish, message 1 is sent, and the activity finishes.
     */
    final void finishWithResult(String strMessage, boolean flag, int code)
    {
        if (flag == false)
        {
            Message msg = handler.obtainMessage(2, strMessage);
            handler.sendMessage(msg);
        } else
        {
            this.resultMessage = strMessage;
            this.resultCode = code;
            Message msg = handler.obtainMessage(1, strMessage);
            handler.sendMessage(msg);
            finish();
        }
    }

    // -- GET TEXT CONTENT
    static InputStream getTextContent(Drive service, File file)
    {
        // Downloads the plain-text export of a Drive document. Returns null when there is no
        // text/plain export link or the request throws; otherwise the caller must close the
        // response stream.
        String downloadUrl = file.getExportLinks().get("text/plain");
        InputStream is = null;
        if (downloadUrl != null && downloadUrl.length() > 0)
        {
            try
            {
                HttpResponse resp = service.getRequestFactory().buildGetRequest(new GenericUrl(downloadUrl)).execute();
                is = resp.getContent();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return is;
    }

    // -- GET DOWNLOAD CONTENT
    static InputStream getDownloadContent(Drive service,File file)
    {
        // Same contract for files with a direct download URL: null when the URL is missing or
        // empty or the request throws.
        InputStream is = null;
        if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0)
        {
            try
            {
                HttpResponse resp = service.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
                is = resp.getContent();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Runs when the GET_ACCOUNTS request is refused; code -1 reaches the caller through finish.
     */
    private void showAccountGrantError() {
        this.resultMessage = this.getString(R.string.drive2_err_account_grant);
        this.resultCode = -1;
        Toast.makeText(this, this.resultMessage, Toast.LENGTH_LONG).show();
        logMessage(this.resultMessage);
        finish();
    }

    private boolean hasAccountPermission() {
        boolean hasPermission = true;
        // Below API 23, permissions are granted at install time, so true is returned without
        // checking.
        if (android.os.Build.VERSION.SDK_INT  >= 23)
        {
            String[] perms = new String[]{Manifest.permission.GET_ACCOUNTS};

            int denied_count = 0;
            for (String p: perms)
            {
                if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
                {
                    ++denied_count;
                }
            }
            // Any single denied permission makes the whole check fail.
            if(denied_count>0)
            {
                hasPermission = false;
            } else
            {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    /**
     * Resets accountName first, so a name from an earlier call never survives, and uses only the
     * first "com.google" account. Returns the number of such accounts, which can be nonzero while
     * accountName stays empty.
     */
    private int loadAccountName() {
        accountName = "";
        AccountManager am = (AccountManager)getSystemService(ACCOUNT_SERVICE);
        Account accounts[] = am.getAccountsByType("com.google");
        if (accounts.length > 0)
        {
            if (accounts[0].name.length() > 0)
            {
                accountName = accounts[0].name;
            }
        }
        return accounts.length;
    }

    final void startReadTask()
    {
        ReadFileTask task = new ReadFileTask(this);
        taskThread = new Thread(task);
        taskThread.start();
    }

    final void startInsertTask()
    {
        InsertFileTask task = new InsertFileTask(this);
        taskThread = new Thread(task);
        taskThread.start();
    }

    final void startUpdateTask()
    {
        UpdateFileTask task = new UpdateFileTask(this);
        taskThread = new Thread(task);
        taskThread.start();
    }

    /**
     * Receives the message 1 and message 2 messages from finishWithResult; DriveHandler is given
     * this activity.
     */
    final Handler handler = new DriveHandler(this);


    void handleIntent()
    {
        // Missing string extras come back null, while EXTRA_FILE_READ and EXTRA_FILE_TEXT default
        // to 1.
        fileName = getIntent().getStringExtra("com.drive2.EXTRA_FILE_NAME");
        readMode = getIntent().getIntExtra("com.drive2.EXTRA_FILE_READ", 1);
        int boolText = getIntent().getIntExtra("com.drive2.EXTRA_FILE_TEXT", 1);
        // An EXTRA_FILE_TEXT of 0 or below selects a Google Docs document instead of plain text.
        if (boolText > 0)
        {
            mimeType = "text/plain";
        } else
        {
            mimeType = "application/vnd.google-apps.document";
        }
        description = getIntent().getStringExtra("com.drive2.EXTRA_FILE_DESCRIPTION");
        firstReadContent = getIntent().getStringExtra("com.drive2.EXTRA_FILE_CONTENT_FIRST_READ");
        internalFilesDir = getIntent().getStringExtra("com.drive2.EXTRA_INTERNAL_STORAGE_FILESDIR");

        // The credential requests only the DRIVE_FILE scope.
        credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(DriveScopes.DRIVE_FILE));
        // Finishes at once with code -1 when neither Wi-Fi nor mobile data is connected.
        if (Utils.getNetworkType(this) == 0)
        {
            resultMessage = getString(R.string.drive2_err_nonetwork);
            resultCode = -1;
            Toast.makeText(this, resultMessage, Toast.LENGTH_LONG).show();
            logMessage(resultMessage);
            finish();
        } else
        {
            // Looks up the account again, because handleIntent is also reached from
            // onRequestPermissionsResult, where no lookup was done.
            int nbAccounts = loadAccountName();
            if (nbAccounts == 0)
            {
                resultMessage = getString(R.string.drive2_err_noaccount);
                resultCode = -1;
                Toast.makeText(this, resultMessage, Toast.LENGTH_LONG).show();
                logMessage(resultMessage);
                finish();
            } else
            {
                credential.setSelectedAccountName(accountName);
                drive = buildDriveService(credential);

                // -- file location: internal storage if given, else external storage
                if (internalFilesDir!=null)
                {
                    fileUri=Uri.fromFile(new java.io.File(internalFilesDir + java.io.File.separator + fileName));
                } else
                {
                    String dir = Environment.getExternalStorageDirectory().getPath();
                    fileUri=Uri.fromFile(new java.io.File(dir + java.io.File.separator + fileName ));
                }
                logMessage("fileUri=> " + fileUri);

                context=this;

                progressDialog = ProgressDialog.show(this, this.getString(R.string.drive2_progressdialog_msg1), this.getString(R.string.drive2_progressdialog_msg2),true);
                progressDialog.setCancelable(true);
                // DriveCancelListener handles the user cancelling the progress dialog.
                progressDialog.setOnCancelListener(new DriveCancelListener(this));
                // running is reset here because an earlier authorization request may have cleared
                // it.
                running = true;

                startSearch(fileName,readMode);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the permission, a non-cancelable dialog is shown with DriveClickListener on its
        // button. handleIntent then runs only from onRequestPermissionsResult once code 113 is
        // granted.
        if (hasAccountPermission())
        {
            int nbAccounts = loadAccountName();
            if (nbAccounts == 0)
            {
                resultMessage = getString(R.string.drive2_err_noaccount);
                resultCode = -1;
                Toast.makeText(this, resultMessage, Toast.LENGTH_LONG).show();
                logMessage(resultMessage);
                finish();
            } else
            {
                handleIntent();
            }
        } else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.drive2_account_grant_warning)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ExitOk, new DriveClickListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    void requestAccountPermission()
    {
        String[] perms = new String[]{Manifest.permission.GET_ACCOUNTS};
        // Request code 113 must match the case in onRequestPermissionsResult.
        int permsRequestCode = 113;
        ActivityCompat.requestPermissions(this, perms, permsRequestCode);
    }

    public void logMessage(String msg)
    {
        // Posts an EmptyTask to the UI thread, so worker threads can call it as well.
        runOnUiThread(new EmptyTask(this));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        logMessage("Activity result = " + String.valueOf(requestCode));
        // Request code 1 is the account picker; code 2 is the authorization intent started by
        // searchFiles.
        final int REQUEST_ACCOUNT_PICKER = 1;
        final int REQUEST_AUTHORIZATION = 2;

        switch (requestCode)
        {
            case REQUEST_ACCOUNT_PICKER:
                // A picked account replaces the credential's account and rebuilds drive before the
                // search runs again.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
                {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null)
                    {
                        credential.setSelectedAccountName(accountName);
                        drive = buildDriveService(credential);
                        progressBar.setVisibility(View.VISIBLE);
                        startSearch(fileName,readMode);
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                logMessage("REQUEST_AUTHORIZATION_1ST");
                // Once access is granted, a new progress dialog with DriveCancelListener2 is shown
                // and the search restarts with running set again; a refusal finishes with code -1.
                if (resultCode == Activity.RESULT_OK)
                {
                    logMessage("REQUEST_AUTHORIZATION");

                    progressDialog = ProgressDialog.show(this, this.getString(R.string.drive2_progressdialog_msg1), this.getString(R.string.drive2_progressdialog_msg2),true);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DriveCancelListener2(this));
                    running = true;
                    startSearch(fileName,readMode);
                } else
                {
                    finishWithResult(fileName + getString(R.string.drive2_err_filepusherror), true, -1);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void finish()
    {
        logMessage("finish : ok");
        // The result is always RESULT_OK, so callers must read returnKey2, where -1 marks failure,
        // to tell outcomes apart.
        Intent data = new Intent();
        data.putExtra("returnKey1", resultMessage);
        data.putExtra("returnKey2", resultCode);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 113:
                // An empty grantResults array counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    handleIntent();
                } else
                {
                    showAccountGrantError();
                }
                break;
        }
    }


    @Override
    protected void onDestroy()
    {
        // interrupt only signals the threads; they stop only if their tasks check the interrupt or
        // are blocked in an interruptible call.
        onTransferEnd("");
        if (pendingThread != null) {pendingThread.interrupt(); pendingThread = null;}
        if (taskThread != null) {taskThread.interrupt(); taskThread = null;}
        if (searchThread != null) {searchThread.interrupt(); searchThread = null;}
        super.onDestroy();
    }

    public void onTransferEnd(String reason)
    {
        logMessage("end of drive2 activity !");
    }

}
