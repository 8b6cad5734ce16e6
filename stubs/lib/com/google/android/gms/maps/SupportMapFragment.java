package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Maps fragment: an androidx Fragment showing a plain light area instead of
 * map tiles; getMapAsync hands over its GoogleMap, posted on the main thread as the real map
 * arrives after the caller returns.
 */
public class SupportMapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
