package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Firebase Cloud Messaging service: an Android Service whose callbacks
 * subclasses override; nothing delivers messages on its own.
 */
public class FirebaseMessagingService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onNewToken(String token)
    {
    }

    public void onMessageReceived(RemoteMessage remoteMessage)
    {
    }
}
