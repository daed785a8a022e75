/*
 * Receives Firebase Cloud Messaging callbacks: a message with a notification payload becomes a
 * system notification that opens HomeMaps_Activity, and a refreshed token is saved to shared
 * preferences. onMessageReceived hands the title and body to sendNotification, which builds the
 * PendingIntent, registers the channel and posts the notification. onNewToken shares state with
 * the rest of the app through the static Helpers.registeredFirebaseToken flag and
 * Helpers.settings. MyWorker returns success without doing anything, and scheduleJob enqueues it
 * through WorkManager.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

// *******************************************************************************
// this implementation handles firebase messages...
// *******************************************************************************
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // *******************************************************************************
    // Variables

    // class label
    private static final String TAG = "MyFirebaseMsgService";

    // *******************************************************************************
    // on receive a message from firebase...
    // *******************************************************************************
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A message carrying only a data payload skips this branch, so it is logged by sender
            // and posts nothing.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // send a notification to inform the user
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

    }

    // *******************************************************************************
    // extension of worker...
    // *******************************************************************************
    public static class MyWorker extends Worker{

        // *******************************************************************************
        // constructor
        public MyWorker(
                @NonNull Context appContext,
                @NonNull WorkerParameters params) {
            // WorkManager builds the worker by reflection, so this two-argument constructor has to
            // stay.
            super(appContext, params);
        }

        // *******************************************************************************
        // do work
        @Override
        public Result doWork() {
            // Indicate whether the work finished successfully with the Result
            return Result.success();
        }
    }

    // *******************************************************************************
    // new token event
    @Override
    public void onNewToken(@NonNull String token) {
        // Only the event is logged, not the token value.
        Log.d(TAG, "Refreshed token");

        // change boolean
        Helpers.registeredFirebaseToken = false;

        // store token
        SharedPreferences.Editor editor = Helpers.settings.edit();
        // Relies on Helpers.settings having been assigned already, as LoyaltyActivity.onCreate
        // does; the flag is reset to false before the new token is written under the same key,
        // replacing any earlier one.
        editor.putString("deviceToken", token);
        // apply writes to disk in the background, so a read from Helpers.settings right after this
        // already sees the new value.
        editor.apply();

    }

    // *******************************************************************************
    private void scheduleJob() {

        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        // The request runs once; doWork reports success at once, so nothing is retried.
        WorkManager.getInstance(this).beginWith(work).enqueue();

    }

    // *******************************************************************************
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    // *******************************************************************************
    // notification method
    // Create and show a simple notification containing the received FCM message.
    // @param messageBody FCM message body received.
    // *******************************************************************************
    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, HomeMaps_Activity.class);
        // If HomeMaps_Activity is already in the task, the activities above it are closed instead
        // of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an intent without extras mean every notification shares one matching
        // PendingIntent; FLAG_IMMUTABLE is required on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // The same channel id has to go to both the builder and the NotificationChannel below, or
        // the notification does not show on Oreo and later.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setColor(getColor(R.color.colorPrimary))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        NotificationChannel channel = new NotificationChannel(channelId,
                getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel that already exists does not reset its importance, so calling this on
        // every message is harmless.
        notificationManager.createNotificationChannel(channel);

        // The id is always 0, so a new message replaces the notification still on screen instead
        // of adding another.
        notificationManager.notify(0, notificationBuilder.build());

    }

    // *******************************************************************************
    private void sendRegistrationToServer(String token) {
    }
}
