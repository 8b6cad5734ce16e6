package com.google.firebase.iid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Firebase instance ids: the token is a random UUID made once per installation and
 * kept in a preferences file of this stand-in; it is delivered posted on the main thread, as the
 * real one arrives after the caller returns.
 */
public class FirebaseInstanceId
{
    private static final String PREFS_FILE = "firebase_instance_id_standin";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance()
    {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId()
    {
        return new Task<InstanceIdResult>()
        {
            @Override
            public Task<InstanceIdResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super InstanceIdResult> listener)
            {
                String token = token(activity);
                InstanceIdResult result = () -> token;
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
                return this;
            }
        };
    }

    private static String token(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
