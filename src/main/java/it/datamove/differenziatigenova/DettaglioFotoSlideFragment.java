/*
 * Shows one photo in a full-page view, typically as one slide in a pager. The photo's URI string
 * travels in the fragment arguments: create puts it there and onCreate reads it back, so instances
 * must be made through create.
 */
package it.datamove.differenziatigenova;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

public class DettaglioFotoSlideFragment extends Fragment {

    private static final String ARG_PHOTO = "photo";

    private String photo;

    /**
     * Keeping the URI in the arguments bundle rather than a field lets it survive when the system
     * recreates the fragment.
     */
    public static DettaglioFotoSlideFragment create(String photo) {
        DettaglioFotoSlideFragment fragment = new DettaglioFotoSlideFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PHOTO, photo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = getArguments().getString(ARG_PHOTO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dettaglio_foto_slide, container, false);

        ImageView ivPhoto = (ImageView) rootView.findViewById(R.id.imageView);

        // Picasso loads the image asynchronously. It decodes in RGB_565 to halve memory per pixel
        // and scales the image down to fit inside 1000 by 1000 while keeping its aspect ratio.
        Picasso
                .get()
                .load(Uri.parse(photo))
                .config(Bitmap.Config.RGB_565)
                .resize(1000, 1000)
                .centerInside()
                .into(ivPhoto);

        return rootView;
    }
}
