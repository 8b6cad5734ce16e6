package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics: the app only takes the instance; nothing is reported.
 */
public class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return INSTANCE;
    }
}
