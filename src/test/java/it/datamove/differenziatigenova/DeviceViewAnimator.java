package it.datamove.differenziatigenova;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run as on a device: Robolectric's own shadow switches the children without
 * their in and out animations, and the splash moves on only when its out animation ends.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
