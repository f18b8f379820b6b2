package com.elvitro.tabbedoutsdk.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This is a Utility class to help with some of the image operations that we do, like resizing images
 * and getting images from the server.
 * @hide
 */
public class ImageUtils
{
    // the dimensions for the image that's uploaded.
    public static final int MAX_PHOTO_WIDTH_IN_PIXELS = 512;
    /**
     * Each limit is passed as both width and height, so resized images are always square.
     */
    public static final int MAX_THUMBNAIL_WIDTH_IN_PIXELS = 80;
    /**
     * Resolved once, when the class loads.
     */
    public static final String SHARE_IMAGE_FILE_NAME = Environment.getExternalStorageDirectory() + File.separator + "share_image.jpg";

    /**
     * @param originalPhoto - the profile picture to resize
     * @return - the resized profile picture
     */
    public static Bitmap getUserResizedPhoto(Bitmap originalPhoto)
    {
        // Aspect ratio is not kept: a 1024x768 photo becomes 512x512.
        return getResizedBitmap(originalPhoto, MAX_PHOTO_WIDTH_IN_PIXELS, MAX_PHOTO_WIDTH_IN_PIXELS);
    }

    /**
     * @param originalPhoto - the original thumbnail to resize.
     * @return the resized (square) thumbnail.
     */
    public static Bitmap getUserResizedThumbnail(Bitmap originalPhoto)
    {
        return getResizedBitmap(originalPhoto, MAX_THUMBNAIL_WIDTH_IN_PIXELS, MAX_THUMBNAIL_WIDTH_IN_PIXELS);
    }

    /**
     * @param fullFileName - The full file name of the picture file (with the directory) to load
     * @return a bitmap or null if there was a problem
     */
    public static Bitmap getBitmapFromFile(String fullFileName)
    {
        Bitmap imageBitmap = null;

        try
        {
            File pictureFile = new File(fullFileName);
            if (pictureFile.exists())
            {
                // decodeFile gives null for a file that is not a decodable image.
                imageBitmap = BitmapFactoryInstrumentation.decodeFile(fullFileName);
            }
        }
        catch (Exception ex) {
            SdkLog.e(Log.getStackTraceString(ex));
        }

        return imageBitmap;
    }

    /**
     * Resize the Bitmap.
     * @param bitmap - the bitmap to resize
     * @param newWidth - the new width to use
     * @param newHeight - the new height to use
     * @return the resized bitmap
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight)
    {
        Bitmap scaledBitmap = null;
        // catch the exception in case we get a bitmap that's too big
        try
        {
            if (null != bitmap)
            {
                // Throwable is caught so an OutOfMemoryError on a large bitmap yields null instead
                // of crashing.
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            }
        }
        catch (Throwable thrown)
        {
            SdkLog.e(Log.getStackTraceString(thrown));
        }
        return scaledBitmap;
    }

    /**
     * Save a bitmap to a local file
     * @param fullFileName - the full path of the file to write
     * @param bitmap - the bitmap to save as PNG
     * @return True if able to save, False if not.
     */
    public static boolean saveBitmapToFile(String fullFileName, Bitmap bitmap)
    {
        boolean saved = false;
        try
        {
            File pictureFile = new File(fullFileName);
            FileOutputStream fos = new FileOutputStream(pictureFile);
            try
            {
                // PNG is lossless, so the quality value of 100 is ignored. A null bitmap throws here
                // and the method returns false.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                saved = true;
            }
            finally
            {
                if (!saved)
                {
                    pictureFile.delete();
                    fos.close();
                }
            }
        }
        catch (Exception ex) {
            SdkLog.e(Log.getStackTraceString(ex));
        }

        return saved;
    }

    /**
     * Downloads a bitmap from server, given the URL (if the bitmapURL is empty,
     * will return null)
     * @param bitmapURL - the URL of the image
     * @return the bitmap object
     */
    public static Bitmap getBitmapFromUrl(String bitmapURL)
    {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(bitmapURL))
        {
            InputStream in = null;
            try
            {
                URL url = new URL(bitmapURL);
                URLConnection con = HttpInstrumentation.openConnection(url.openConnection());
                
                in = con.getInputStream();
                // decodeStream gives null when the data is not a decodable image.
                bitmap = BitmapFactoryInstrumentation.decodeStream(in);
            }
            catch (Exception e)
            {
                SdkLog.e(Log.getStackTraceString(e));
            }
            finally
            {
                if(in != null)
                {
                    try
                    {
                        // Close failures are ignored; an already decoded bitmap is still returned.
                        in.close();
                    }
                    catch(Exception e)
                    {
                        // do nothing
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * @param image - bitmap to convert
     * @return the Base64 representation of the bitmap
     */
    public static String convertBitmapToBase64(Bitmap image)
    {
        // A null image gives an empty string, never null.
        String encodedImage = "";

        if (image != null)
        {
            //bitmap to base64
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            // Flag 0 is Base64.DEFAULT, which wraps lines every 76 characters and ends with a
            // newline.
            encodedImage = Base64.encodeToString(bytes, 0);
        }

        return encodedImage;
    }

}
