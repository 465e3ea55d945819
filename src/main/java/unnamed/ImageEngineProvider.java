/*
 * Hands PictureSelector one shared ImageEngine whose four image-loading methods each call load.
 * load tags the view with the URL, runs decode on the RxJava io scheduler and sets the bitmap on
 * the main thread only if the view still carries that URL. decode reads the image bounds once,
 * picks a power-of-two sample size from the requested size, then opens the source again for the
 * real decode.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The gallery's image loader: it decodes each picture, scaled down to about the size of its view,
 * off the main thread and shows it there.
 */
public class ImageEngineProvider {
    /**
     * Target edge in pixels for album covers and grid cells.
     */
    private static final int THUMBNAIL = 300;

    private static final ImageEngine ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            // A zero size turns off downsampling: the loop in decode needs both sides above zero,
            // so inSampleSize stays 1 and the picture decodes at full size.
            load(context, url, imageView, 0, 0);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            load(context, url, imageView, maxWidth, maxHeight);
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            load(context, url, imageView, THUMBNAIL, THUMBNAIL);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            load(context, url, imageView, THUMBNAIL, THUMBNAIL);
        }

        @Override
        public void pauseRequests(Context context) {
        }

        @Override
        public void resumeRequests(Context context) {
        }
    };

    public static ImageEngine getEngine() {
        return ENGINE;
    }

    private static void load(Context context, String url, ImageView imageView, int width, int height) {
        // A recycled grid cell may be bound to another picture before this one is decoded.
        imageView.setTag(url);
        Observable.fromCallable(() -> decode(context, url, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // A decode that finishes after the view was bound to another URL is dropped
                    // here.
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }, Throwable::printStackTrace);
    }

    private static Bitmap decode(Context context, String url, int width, int height) throws IOException {
        // Strings with a scheme are parsed as URIs and bare paths become file URIs, so both can be
        // opened through the ContentResolver.
        Uri uri = url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels; it consumes
        // the stream, which is why the source is opened a second time below.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still meets both targets: a 1000 x 800
        // picture at 300 x 300 goes from 1 to 2 (500 and 400 fit) and stops before 4 (250 does
        // not), so it decodes at 500 x 400.
        while (width > 0 && height > 0
                && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null for data it cannot decode; throwing sends that to the
            // printStackTrace handler and leaves the view showing what it had.
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            return bitmap;
        }
    }
}
