/*
 * Lets Matisse's ImageEngine draw thumbnails and full previews through Glide. getInstance hands
 * out one shared engine, created lazily with double-checked locking. Each load method builds a new
 * Glide request tied to the given context's lifecycle. Thumbnails are square, center-cropped
 * bitmaps with a placeholder, while previews keep their aspect ratio with fitCenter and load at
 * high priority.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class Glide4Engine implements ImageEngine {

  private static Glide4Engine instance = null;

  public static Glide4Engine getInstance() {
    if(instance == null) {
      synchronized (Glide4Engine.class) {
        // This second null check inside the lock stops two threads that both passed the first
        // check from each creating an engine.
        if(instance == null) {
          instance = new Glide4Engine();
        }
      }
    }

    return instance;
  }

  public void loadImage(Context context, String uri, ImageView imageView) {
    Glide.with(context)
      .load(uri)
      .apply(new RequestOptions()
        .centerCrop())
      .into(imageView);
  }

  /**
   * Passing a single value to override asks for a square size, targetWidth by targetWidth, before
   * the center crop.
   */
  public void loadImage(Context context, String uri, ImageView imageView, int targetWidth) {
    Glide.with(context)
      .load(uri)
      .override(targetWidth)
      .apply(new RequestOptions()
        .centerCrop())
      .into(imageView);
  }

  @Override
  public void loadThumbnail(
    Context context,
    int resize,
    Drawable placeholder,
    ImageView imageView,
    Uri uri) {
    Glide.with(context)
      .asBitmap()
      .load(uri)
      .apply(new RequestOptions()
        .override(resize, resize)
        .placeholder(placeholder)
        .centerCrop())
      .into(imageView);
  }

  @Override
  public void loadGifThumbnail(
    Context context,
    int resize,
    Drawable placeholder,
    ImageView imageView,
    Uri uri) {
    // asBitmap makes an animated GIF show only its first frame as a still thumbnail.
    Glide.with(context)
      .asBitmap()
      .load(uri)
      .apply(new RequestOptions()
        .override(resize, resize)
        .placeholder(placeholder)
        .centerCrop())
      .into(imageView);
  }

  @Override
  public void loadImage(
    Context context,
    int resizeX,
    int resizeY,
    ImageView imageView,
    Uri uri) {
    Glide.with(context)
      .load(uri)
      .apply(new RequestOptions()
        .override(resizeX, resizeY)
        .priority(Priority.HIGH)
        .fitCenter())
      .into(imageView);
  }

  @Override
  public void loadGifImage(
    Context context,
    int resizeX,
    int resizeY,
    ImageView imageView,
    Uri uri) {
    // asGif keeps the animation playing, which matches supportAnimatedGif returning true.
    Glide.with(context)
      .asGif()
      .load(uri)
      .apply(new RequestOptions()
        .override(resizeX, resizeY)
        .priority(Priority.HIGH)
        .fitCenter())
      .into(imageView);
  }

  @Override
  public boolean supportAnimatedGif() {
    return true;
  }
}
