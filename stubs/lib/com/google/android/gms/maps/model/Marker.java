package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker on the map: keeps its options and whether its info window is shown.
 */
public class Marker
{
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options)
    {
        this.options = options;
    }

    public void showInfoWindow()
    {
        infoWindowShown = true;
    }
}
