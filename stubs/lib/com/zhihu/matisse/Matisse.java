package com.zhihu.matisse;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse image picker: the chain ends in the system's image picker, and
 * obtainResult reads the Uris it returned.
 */
public class Matisse
{
    private final Fragment fragment;

    private Matisse(Fragment fragment)
    {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment)
    {
        return new Matisse(fragment);
    }

    /**
     * Only images are asked for, whatever the set holds.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes)
    {
        return new SelectionCreator(fragment);
    }

    /**
     * The chosen Uris: every ClipData item, or else the Intent's data.
     */
    public static List<Uri> obtainResult(Intent data)
    {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++)
                uris.add(clipData.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
