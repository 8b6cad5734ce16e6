package com.zhihu.matisse;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Stand-in for Matisse's picker builder: forResult starts the system's image picker
 * (ACTION_GET_CONTENT for images) from the fragment; counting and the image engine belong to
 * Matisse's own screen and are not used.
 */
public class SelectionCreator
{
    private final Fragment fragment;
    private int maxSelectable = 1;

    SelectionCreator(Fragment fragment)
    {
        this.fragment = fragment;
    }

    public SelectionCreator countable(boolean countable)
    {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable)
    {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine)
    {
        return this;
    }

    public void forResult(int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        fragment.startActivityForResult(intent, requestCode);
    }
}
