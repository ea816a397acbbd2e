package com.mivetec.blog.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;

import com.mivetec.blog.R;

public class UploadReceiver extends ResultReceiver
{

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * The id never changes, so each progress update replaces the same notification instead of
     * adding a new one.
     */
    private int id = 1;
    Context context;

    /**
     * Create a new ResultReceive to receive results.  Your {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     *
     * @param handler
     */
    public UploadReceiver(Handler handler, Context c)
    {
        super(handler);
        context = c;
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since Android Oreo a notification is posted only on a channel; a low one keeps
        // progress updates silent.
        String channelId = "upload";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mNotifyManager.createNotificationChannel(
                    new NotificationChannel(channelId, "Uploads", NotificationManager.IMPORTANCE_LOW));
        }
        mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setContentTitle("Uploading")
                .setContentText("Please wait...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);

        // Only result code 420 is handled; any other code is ignored. Here size is the progress
        // maximum and transfer is the current value.
        if(resultCode == 420)
        {
            int size = resultData.getInt("size");
            int transfer = resultData.getInt("transfer");

            mBuilder.setProgress(size, transfer, false);
            // The builder is reused, so once transfer equals size the "Uploaded" text stays on it
            // for every later notification.
            if(size==transfer)
            {
                mBuilder.setContentTitle("Uploaded")
                        .setContentText("Images Uploaded Successfully")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            }
            mNotifyManager.notify(id, mBuilder.build());
        }
    }
}
