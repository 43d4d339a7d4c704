/*
 * Reacts to DownloadManager completion broadcasts by looking up the finished download. If it
 * succeeded, the package installer is launched on the downloaded file. Other statuses are ignored.
 */
package com.fennovel.version.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {  
        // Defaults to -1 when the broadcast carries no download id.
        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {  
            checkStatus(context, completeDownloadId); 
        } 
	}
	
	private void checkStatus(Context context, Long completeDownloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(completeDownloadId);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
         //Check the status of the completed download; install it if it succeeded.
        Cursor c = dm.query(query);
        // An empty cursor skips straight to close.
        if (c.moveToFirst()) {
            switch(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_SUCCESSFUL:
                Toast.makeText(context, R.string.download_finish, Toast.LENGTH_SHORT).show();
                String fileUri = c.getString(c.getColumnIndex(
                        DownloadManager.COLUMN_LOCAL_URI));
                String filePath=fileUri.replace("file://", "");
                installApk(context, filePath);
                break;

            default:
                break;
            }
        }
        
        // Closed on every path, whether or not a row was found.
        c.close();
    }
	
	private void installApk(Context context, String filePath) {
        File apkFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A receiver's context is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
