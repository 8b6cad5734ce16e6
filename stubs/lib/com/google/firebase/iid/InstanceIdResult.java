package com.google.firebase.iid;

/**
 * Stand-in for the Firebase instance-id result.
 */
public interface InstanceIdResult
{
    String getToken();
}
