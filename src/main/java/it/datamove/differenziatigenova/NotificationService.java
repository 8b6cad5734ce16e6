/*
 * Receives Firebase Cloud Messaging pushes, shows the ones that carry a notification payload, and
 * keeps the stored device token in step with the server. onMessageReceived passes notification
 * messages to sendNotification. That method picks the screen to open on tap through intentFromData
 * and posts on the channel that createNotificationChannel must already have registered on Android
 * 8 and later. updateTokenIfNeed fetches the current token. When it differs from the stored one,
 * it asks the server to move subscriptions from the old token to the new one, and it stores the
 * new token only after the server succeeds.
 */
package it.datamove.differenziatigenova;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.knack.PreferencesManager;
import it.knack.network.RunnableResponse;

import java.util.Date;
import java.util.Map;

public class NotificationService extends FirebaseMessagingService {

  /**
   * The channel registration and every notification built here use this id, so the two must match.
   */
  static String CHANNEL_ID = "CleanAppCity";
  public static final String GCM_TOKEN = "token";

  public static void createNotificationChannel(Context context) {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = AppConsts.NOTIFICATION_TITLE;
      String description = "Clean App City";
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
      channel.setDescription(description);
      // Register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    Log.d("tokenservice", "Refreshed token");
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d("msgservice", "From: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Log.d("msgservice", "Message data payload: " + remoteMessage.getData());
    }

    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      Log.d("msgservice", "Message Notification Body: " + remoteMessage.getNotification().getBody());
      // Data-only messages are logged but never shown, because only a notification payload leads
      // to a posted notification.
      sendNotification(remoteMessage);
    }
  }

  public static PendingIntent intentFromData(final Context ctx, Map<String, String> data) {
    // Only a "Tipo" value of exactly "1" opens the news screen. A null map, a missing key or any
    // other value returns null, and the caller then falls back to the main screen.
    if(data != null && data.containsKey("Tipo") && data.get("Tipo").equals("1")) {
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

      // ActivityMain is placed under ActivityNews on the back stack, so Back from the news screen
      // returns to the main screen instead of leaving the app.
      stackBuilder.addParentStack(ActivityMain.class);

      Intent detailIntent = new Intent(ctx, ActivityNews.class);
      detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
        Intent.FLAG_ACTIVITY_SINGLE_TOP);

      stackBuilder.addNextIntentWithParentStack(detailIntent);

      // Request code 0 with FLAG_UPDATE_CURRENT means all news notifications share one
      // PendingIntent, and each new one overwrites it.
      return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    return null;
  }
  /**
   * Create and show a simple notification containing the received FCM message.
   *
   * @param remoteMessage RemoteMessage received from FCM.
   */
  private void sendNotification(RemoteMessage remoteMessage) {

    // The current time in milliseconds, cut down to an int, serves as both the notification id and
    // the request code, so each new notification gets its own slot instead of replacing the last
    // one.
    int id = (int) (new Date()).getTime();
    PendingIntent pendingIntent = intentFromData(this, remoteMessage.getData());

    if(pendingIntent == null) {
      Intent intent = new Intent(this, ActivityMain.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
        Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // FLAG_ONE_SHOT lets this intent fire only once, and the per-notification request code keeps
      // each one separate.
      pendingIntent = PendingIntent.getActivity(this, id , intent,
        PendingIntent.FLAG_ONE_SHOT);
    }

    // getNotification() is non-null here because onMessageReceived calls this method only after
    // checking it.
    NotificationCompat.Builder notificationBuilder =
      new NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_notification)
        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification))
        .setContentTitle(remoteMessage.getNotification().getTitle())
        .setContentText(remoteMessage.getNotification().getBody())
        .setAutoCancel(true)
        .setDefaults(NotificationCompat.DEFAULT_ALL)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pendingIntent);

    NotificationManagerCompat.from(this).notify(id, notificationBuilder.build());
  }

  public static void updateTokenIfNeed(final Activity ctx) {

    FirebaseInstanceId.getInstance().getInstanceId()
      .addOnSuccessListener(ctx, new OnSuccessListener<InstanceIdResult>() {
        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {
          String newToken = instanceIdResult.getToken();
          // This is null when no token has been stored yet, for example on first run.
          String oldToken = getLastToken(ctx);
          Log.d("current token", "received");

          // For example, a stored "A" and a received "B" trigger a server renewal. With no stored
          // token, or the same token, the received one is just written locally.
          if(oldToken != null && !newToken.equals(oldToken)) {
            sendRegistrationToServer(ctx, newToken, oldToken);
          }
          else {
            storeNewToken(ctx, newToken);
          }

        }
      });
  }

  public static void storeNewToken(Context ctx, String newToken) {
    PreferencesManager.writeString(ctx, getPrefFile(ctx), GCM_TOKEN, newToken);
  }

  public static String getLastToken(Context ctx) {
    return PreferencesManager.readString(ctx, getPrefFile(ctx), GCM_TOKEN);
  }

  private static String getPrefFile(Context ctx) {
    // Tokens live in their own preferences file, named after the package with "_gcm" added, such
    // as "<package>_gcm".
    return ctx.getPackageName() + "_gcm";
  }

  private static void sendRegistrationToServer(final Context ctx, final String newToken, String oldToken) {
    ServiceInterface.renewSubscriptions(ctx, oldToken, newToken, new RunnableResponse<Void>(){
      @Override
      public void success(Void aVoid) {
        super.success(aVoid);
        // The new token is saved only after the server confirms. On failure the old token stays
        // stored, so the next updateTokenIfNeed call tries the renewal again.
        storeNewToken(ctx, newToken);
      }

      @Override
      public void failure(String error) {
        super.failure(error);
      }
    });
  }

}
