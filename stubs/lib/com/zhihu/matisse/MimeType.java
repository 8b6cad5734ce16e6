package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Matisse's selectable media types.
 */
public enum MimeType
{
    JPEG,
    PNG,
    GIF,
    BMP,
    WEBP;

    public static Set<MimeType> ofImage()
    {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
