package com.weltanix.opinionsapp;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.RatingMetrics;
import com.weltanix.opinionsapp.model.enums.Language;
import com.weltanix.opinionsapp.model.enums.LanguageShortcut;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by screens, adapters and connections: hashing, network and permission
 * checks, dates, ratings and image files.
 */
public class Util {

    /**
     * Screen width in pixels, set by DrawerActivity.
     */
    public static int widthScreen;

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True for a real date written whole as dd/MM/yyyy.
     */
    public static boolean isValidData(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return format.parse(date, position) != null && position.getIndex() == date.length();
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss", the form SQLite's date() reads.
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * A date written as "from" (English names) rewritten as "to"; any other value comes back unchanged.
     */
    public static String formatDate(String value, String from, String to) {
        try {
            return new SimpleDateFormat(to).format(new SimpleDateFormat(from, Locale.ENGLISH).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Relative time such as "5 minutes ago", in the device language.
     */
    public static String getTimeAgo(Date date, Context context) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Number of ratings of the feed; missing counts are zero.
     */
    public static long amountRatting(Feed feed) {
        RatingMetrics metrics = feed.getRatingMetrics();
        if (metrics == null) {
            return 0;
        }
        return count(metrics.getTotalHated()) + count(metrics.getTotalDisliked()) + count(metrics.getTotalNeutral())
                + count(metrics.getTotalLiked()) + count(metrics.getTotalLoved());
    }

    /**
     * Rounded average in stars, hated 1 to loved 5; 0 when nobody rated.
     */
    public static Long averageRatting(Feed feed) {
        long amount = amountRatting(feed);
        if (amount == 0) {
            return 0L;
        }
        RatingMetrics metrics = feed.getRatingMetrics();
        long sum = count(metrics.getTotalHated()) + 2 * count(metrics.getTotalDisliked())
                + 3 * count(metrics.getTotalNeutral()) + 4 * count(metrics.getTotalLiked())
                + 5 * count(metrics.getTotalLoved());
        return Math.round((double) sum / amount);
    }

    private static long count(Long total) {
        return total == null ? 0 : total;
    }

    /**
     * Maps a Language id to the language code the feed API takes; Portuguese otherwise.
     */
    public static String selectLanguage(Integer language) {
        if (Language.ES.getId().equals(language)) {
            return LanguageShortcut.ES.getType();
        }
        if (Language.EN.getId().equals(language)) {
            return LanguageShortcut.EN.getType();
        }
        return LanguageShortcut.PT_BR.getType();
    }

    /**
     * Gives one char per UTF-8 byte, so a writer that keeps the low byte of each char sends UTF-8.
     */
    public static String convertToUTF8(String text) {
        return new String(text.getBytes(Charset.forName("UTF-8")), Charset.forName("ISO-8859-1"));
    }

    public static boolean isCameraAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStorageAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGalleryAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * File path of a picked content or file Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (isExternalStorageDocument(uri)) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri) && split[0].matches("\\d+")) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(split[0]));
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The _data column (file path) of the first row the query finds, or null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * A JPEG copy of the image at lower quality in the temporary folder; the file itself when it
     * cannot be decoded or written.
     */
    public static File compressFile(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return file;
        }
        try {
            File compressed = File.createTempFile("compressed", ".jpg");
            FileOutputStream out = new FileOutputStream(compressed);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
            return compressed;
        } catch (IOException e) {
            return file;
        }
    }

    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }
}
