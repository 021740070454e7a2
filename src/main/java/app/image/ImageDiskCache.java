package app.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils.CopyListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of images.
 */
@Deprecated
public interface ImageDiskCache {
    /**
     * Returns {@link File file} of cached image
     * @param imageUri Original image URI
     */
    File getFile(String imageUri);

    /**
     * Saves image bitmap in cache.
     *
     * @param imageUri Original image URI
     * @param bitmap Image bitmap
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in cache.
     */
    boolean putBitmap(String imageUri, Bitmap bitmap) throws IOException;

    /**
     * Saves image stream in cache.
     *
     * @param imageUri Original image URI
     * @param imageStream Input stream of image
     * @param listener   Listener passed along while the stream is saved
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in cache.
     */
    boolean putStream(String imageUri, InputStream imageStream, CopyListener listener) throws IOException;
}
