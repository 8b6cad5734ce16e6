package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task success callback.
 */
public interface OnSuccessListener<TResult>
{
    void onSuccess(TResult result);
}
