package com.mlsdev.rximagepicker;

/**
 * Stand-in for RxImagePicker's image sources; only the camera is used.
 */
public enum Sources
{
    CAMERA
}
