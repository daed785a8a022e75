/*
 * Feeds MyFirebaseMessagingService the intents Firebase Cloud Messaging delivers and checks what
 * it posts and stores. A data-only message posts no notification. A message with gcm.notification
 * title and body posts one on the order_updates channel, and tapping it opens HomeMaps_Activity. A
 * new token is saved in Helpers.settings and clears Helpers.registeredFirebaseToken, and after
 * sign-in HznCalls.registerDevice sets that flag again.
 */
package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFirebaseMessagingServiceTest extends ServerTestBase {

    /** Starts the service with the intent FCM sends it. */
    private static void deliver(Intent intent) {
        // Takes the service through create and then startCommand with flags 0 and start id 1, so
        // it handles the given intent.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void notificationMessageIsShownDataOnlyIsNot() {
        NotificationManager manager = AppApplication.getContext().getSystemService(NotificationManager.class);
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "916").putExtra("orderId", "5001"));
        // The first message has only a data extra, so the manager holds no notification.
        assertEquals(0, shadowOf(manager).size());

        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "916")
                .putExtra("gcm.notification.title", "Order ready").putExtra("gcm.notification.body", "Order 5001 is ready for pickup"));
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("order_updates", n.getChannelId());
        assertEquals("Order ready", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Order 5001 is ready for pickup", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The content intent is unwrapped from its PendingIntent to check which screen a tap
        // opens.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeMaps_Activity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredAndRegisteredAtNextSignIn() {
        // Set to true first, so the next assertion shows that the token's arrival cleared it.
        Helpers.registeredFirebaseToken = true;
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-7"));
        assertEquals("fcm-token-7", Helpers.settings.getString("deviceToken", ""));
        assertFalse(Helpers.registeredFirebaseToken);

        signIn();
        HznCalls.registerDevice();
        // Passes only once registering the stored token sets the flag back to true.
        waitFor(() -> Helpers.registeredFirebaseToken);
    }
}
