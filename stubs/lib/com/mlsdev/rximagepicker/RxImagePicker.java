package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for RxImagePicker: requestImage(CAMERA) takes a photo with the system camera into a
 * file in the cache dir, shared through the app's FileProvider
 * (authority package name + ".fileprovider"), and emits its Uri. A headless fragment added to
 * the given FragmentManager receives the camera's result. Companion mirrors the Kotlin
 * companion object seen from Java.
 */
public class RxImagePicker
{
    public static final Companion Companion = new Companion();

    private final FragmentManager fragmentManager;

    private RxImagePicker(FragmentManager fragmentManager)
    {
        this.fragmentManager = fragmentManager;
    }

    public static final class Companion
    {
        private Companion()
        {
        }

        public RxImagePicker with(FragmentManager fragmentManager)
        {
            return new RxImagePicker(fragmentManager);
        }
    }

    /**
     * Subscribing starts the camera; the Uri is emitted when a photo is taken, and the
     * Observable completes either way.
     */
    public Observable<Uri> requestImage(Sources source)
    {
        return Observable.create(emitter -> {
            CameraFragment fragment = new CameraFragment();
            fragment.emitter = emitter;
            fragmentManager.beginTransaction().add(fragment, CameraFragment.TAG).commit();
        });
    }

    /**
     * Headless fragment that starts the camera and hands its result to the subscriber.
     */
    public static class CameraFragment extends Fragment
    {
        static final String TAG = "RxImagePicker.camera";
        private static final int REQUEST_CAMERA = 0x1a7e;

        ObservableEmitter<Uri> emitter;
        private Uri photoUri;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Kept across configuration changes, so the subscriber is still here on return.
            setRetainInstance(true);

            try {
                File photo = File.createTempFile("photo_", ".jpg", requireContext().getCacheDir());
                photoUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", photo);
            } catch (IOException e) {
                emitter.onError(e);
                remove();
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            if (requestCode != REQUEST_CAMERA)
                return;

            if (resultCode == Activity.RESULT_OK)
                emitter.onNext(photoUri);
            emitter.onComplete();
            remove();
        }

        private void remove()
        {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
