/*
 * Static bitmap helpers that keep no state and never recycle the bitmaps they are given.
 * createImageUri makes a content Uri for a file, and createCameraIntent hands that Uri to camera
 * apps while also offering a gallery pick. loadBitmap decodes a Uri, and fixOrientation turns the
 * result upright from MediaStore or EXIF data. The scale, crop, rotate and split methods each
 * return a new bitmap. bitmapToBytes and bytesToBitmap convert between bitmaps and JPEG bytes.
 */
package app.ui.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.TypedValue;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ImageUtils {

    /**
     * Cuts the bitmap into full-width horizontal strips of chunkHeight rows, from top to bottom,
     * plus one shorter strip for any remainder. chunkHeight must be positive, since zero makes the
     * integer division throw ArithmeticException. For a height of 250 and a chunkHeight of 100,
     * rows is 2 and the strips cover rows 0-99, 100-199 and 200-249.
     */
    public static List<Bitmap> splitBitmap(Bitmap bitmap, int chunkHeight) {
        List<Bitmap> result = new ArrayList<>();
        int rows = bitmap.getHeight() / chunkHeight;

        // The loop runs rows + 1 times so that the extra pass can pick up the leftover rows.
        for (int y = 0; y < rows + 1; y++) {
            int height = chunkHeight;
            if (y == rows)
                height = bitmap.getHeight() - (rows * chunkHeight);
            // the last chunk is empty when the height divides evenly
            if (height > 0) {
                Bitmap imagePart = Bitmap.createBitmap(bitmap, 0, y * chunkHeight, bitmap.getWidth(), height);
                result.add(imagePart);
            }
        }
        return result;
    }

    /**
     * Encodes at the highest JPEG quality. JPEG has no alpha channel, so transparency is not kept.
     * The bytes can be decoded again with bytesToBitmap.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Decodes into a mutable bitmap so callers can draw onto it. BitmapFactory returns null when
     * the bytes are not a decodable image.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * ImageDecoder exists only from Android 9 (API 28), so older devices use the MediaStore call.
     * Both paths throw IOException when the Uri cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri imageUri) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
        }
        // By default ImageDecoder returns an immutable bitmap, so copy it before drawing on it.
        ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), imageUri);
        return ImageDecoder.decodeBitmap(source);
    }

    /**
     * Builds the file path image-<id>.jpg in an images folder on external storage. If a file for
     * that id already exists it is deleted, so a new capture starts fresh. Otherwise the parent
     * folders are created.
     */
    public static Uri createImageUri(Context context, long id) {
        File path = new File(android.os.Environment.getExternalStorageDirectory(), "SG-Distribution/images");
        File pictureName = new File(path, "image-" + id + ".jpg");
        if (pictureName.exists())
            pictureName.delete();
        else
            pictureName.getParentFile().mkdirs();
        // The authority must match a FileProvider declared for the app, and the folder must be
        // covered by that provider's paths configuration. Otherwise getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, "com.sg.norsalor.provider", pictureName);
    }

    /**
     * Masks the bitmap to a circle. A filled black circle is drawn first, then the bitmap is drawn
     * over it with SRC_IN, so only pixels over the circle survive and the rest of the square stays
     * transparent. The bitmap is drawn unscaled from its top-left corner. Pixels beyond resultSize
     * are cut off, and a smaller bitmap leaves part of the black circle showing.
     */
    public static Bitmap cropToCircle(Bitmap bitmap, int resultSize) {
        Bitmap result = Bitmap.createBitmap(resultSize, resultSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);

        paint.setStrokeWidth(0);
        paint.setColor(Color.BLACK);
        // The integer division happens before the float conversion. A resultSize of 100 gives
        // radius 49 around centre 50, leaving a one-pixel margin. Odd sizes lose the half pixel.
        float rad = (resultSize - 2) / 2;
        canvas.drawCircle(resultSize / 2, resultSize / 2, rad, paint);

        // SRC_IN keeps source pixels only where the destination is already opaque, which here
        // means only inside the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static boolean bitmapExceedsDimensions(Bitmap bitmap, int allowedWidth, int allowedHeight) {
        return exceedsDimensions(bitmap.getWidth(), bitmap.getHeight(), allowedWidth, allowedHeight);
    }

    /**
     * The comparison is strict, so an image exactly at the limit does not exceed it. With limits
     * of 1024x1024, an image of 1024x768 gives false and one of 1025x768 gives true.
     */
    public static boolean exceedsDimensions(int width, int height, int allowedWidth, int allowedHeight) {
        return (width > allowedWidth || height > allowedHeight);
    }

    /**
     * Builds a chooser whose main target is a gallery pick. Each installed camera activity is
     * added as an extra choice through its own explicit capture intent. Each of these carries
     * photoURI as EXTRA_OUTPUT and grants write permission, so the camera can save the photo
     * there. When no camera app is found, only the gallery is offered.
     */
    public static Intent createCameraIntent(Context context, Uri photoURI) {
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        return chooserIntent;
    }

    /**
     * Resizes the image to fit inside maxWidth by maxHeight, keeping its aspect ratio and touching
     * at least one bound. Smaller images are enlarged, not left as they are. With toDp, every size
     * is first multiplied by the screen density, so the result is in pixels for a box given in dp.
     * The ratios use integer arithmetic, which drops fractions.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight, boolean toDp) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        if (toDp) {
            originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getWidth(), Resources.getSystem().getDisplayMetrics());
            originalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getHeight(), Resources.getSystem().getDisplayMetrics());
            maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxWidth, Resources.getSystem().getDisplayMetrics());
            maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxHeight, Resources.getSystem().getDisplayMetrics());
        }
        int newWidth = maxWidth;
        int newHeight = maxHeight;
        // Example: fitting 400x400 into 200x100 first tries 200x200. The height is too large, so
        // it becomes 100, and the width becomes 400*100/400 = 100.
        if (originalWidth > maxWidth) {
            newWidth = maxWidth;
            newHeight = originalHeight * maxWidth / originalWidth;
            if (newHeight > maxHeight) {
                newHeight = maxHeight;
                newWidth = originalWidth * maxHeight / originalHeight;
            }
        } else if (originalHeight > maxHeight) {
            newHeight = maxHeight;
            newWidth = originalWidth * maxHeight / originalHeight;
        } else if (originalHeight <= maxHeight && originalWidth <= maxWidth) {
            newWidth = maxWidth;
            newHeight = originalHeight * maxWidth / originalWidth;
            if (newHeight > maxHeight) {
                newHeight = maxHeight;
                newWidth = originalWidth * maxHeight / originalHeight;
            }
        }

        // Passing false for filter selects nearest-neighbour sampling instead of bilinear
        // smoothing.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Scales to exactly maxWidth (converted from dp by the density when toDp is set) and sets the
     * height in proportion. For example, 400x300 scaled to width 200 gives 200x150. Narrower
     * images are enlarged too, and the original width must not be zero.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int maxWidth, boolean toDp) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        if (toDp) {
            originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getWidth(), Resources.getSystem().getDisplayMetrics());
            originalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getHeight(), Resources.getSystem().getDisplayMetrics());
            maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxWidth, Resources.getSystem().getDisplayMetrics());
        }
        int newWidth = maxWidth;
        int newHeight = (originalHeight * newWidth) / originalWidth;
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Rotations of 90 and 270 degrees swap width and height. Passing true for filter smooths the
     * pixels at angles that are not multiples of 90.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Turns the bitmap upright using the orientation recorded for the Uri. The MediaStore
     * ORIENTATION column is tried first, and any row found there is applied, even a value of 0.
     * Otherwise the EXIF TAG_ORIENTATION value is read from the image stream, and only the three
     * plain rotations are applied; mirrored orientations leave the bitmap unchanged. The method
     * returns null when the stream cannot be read.
     */
    public static Bitmap fixOrientation(Context context, Uri imageUri, Bitmap bitmap) {
        boolean tempSuccess = false;
        float degrees = 0;
        String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
        // A null cursor throws NullPointerException inside this block and lands in the catch,
        // leaving tempSuccess false.
        try (Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null)) {
            if (cursor.moveToFirst()) {
                degrees = cursor.getInt(0);
                tempSuccess = true;
            }
        } catch (Exception e) {
            // orientation column unavailable, fall back to EXIF below
        }

        if (tempSuccess) {
            return rotateBitmap(bitmap, degrees);
        }

        try (InputStream stream = context.getContentResolver().openInputStream(imageUri)) {
            ExifInterface exif = new ExifInterface(stream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateBitmap(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateBitmap(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
            return bitmap;
        } catch (IOException e) {
            Timber.tag("Exif").e("Unable to read file");
        }

        return null;
    }

    /**
     * Scales so that the longer side equals bounds while keeping the aspect ratio. For 800x400
     * with bounds 200, the scale is min(0.25, 0.5) = 0.25, giving 200x100. Float division avoids
     * truncation, and small images are enlarged too.
     */
    public static Bitmap scaleToBound(Bitmap bitmap, float bounds, boolean filter) {

        float scale = Math.min(bounds / bitmap.getWidth(), bounds / bitmap.getHeight());

        int width = Math.round(scale * bitmap.getWidth());
        int height = Math.round(scale * bitmap.getHeight());

        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

}
