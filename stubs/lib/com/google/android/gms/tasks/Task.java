package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for a Play services asynchronous task: the listener is given the result on the main
 * thread.
 */
public abstract class Task<TResult>
{
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);
}
