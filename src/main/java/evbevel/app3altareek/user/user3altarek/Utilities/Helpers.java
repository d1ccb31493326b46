/*
 * Static helpers with no state of their own, for error toasts, sharing, date and locale handling,
 * and hashing. The two hash methods encode their digests through the same toHex, so both return
 * lowercase hex of a fixed length.
 */
package evbevel.app3altareek.user.user3altarek.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import evbevel.app3altareek.user.user3altarek.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared static helpers: Volley error toasts, sharing, dates, locale and hashing.
 */
public class Helpers {

    /**
     * Tells the user whether the request timed out, found no connection or failed on the server.
     */
    public static void handleVolleyError(VolleyError error, Context context) {
        int message;
        // TimeoutError is tested first. Any error that matches neither class, a null one included,
        // shows the server-error text.
        if (error instanceof TimeoutError) {
            message = R.string.error_timeout;
        } else if (error instanceof NetworkError) {
            message = R.string.error_no_connection;
        } else {
            message = R.string.error_server;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shares the text, and the image when there is one, through a chooser. The image is written
     * to the cache dir and handed over through the FileProvider.
     */
    public static void ShareSub(Bitmap bitmap, String text, Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Starts as a text share. The type changes to image/png only once the image file is
        // written and its uri attached.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        if (bitmap != null) {
            try {
                File imagesFolder = new File(context.getCacheDir(), "images");
                imagesFolder.mkdirs();
                // The same file name is used for every share, so each share overwrites the
                // previous image.
                File file = new File(imagesFolder, "shared_image.png");
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();

                // The authority is the package name plus ".fileprovider". A FileProvider with that
                // authority, and a path covering cache/images, must be declared in the manifest.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content uri without any storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                // On IOException the share goes on as plain text with no image.
                e.printStackTrace();
            }
        }

        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));
    }

    /**
     * Converts a date string from one SimpleDateFormat pattern to another; "" when it cannot be
     * parsed.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {

        String outputDate = "";
        // Both formats use the default locale, so month and day names in either pattern are read
        // and written in the current language. For example, "yyyy-MM-dd" to "dd/MM/yyyy" reorders
        // the parts and changes the separator.
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());
        Date date = null;

        try {
            // parse throws ParseException when the input does not match inputFormat. The empty
            // catch then leaves outputDate at "".
            date = df_input.parse(inputDate);
            outputDate = df_output.format(date);

        } catch (ParseException e) {

        }

        return outputDate;
    }

    public static boolean isEmpty(EditText editText) {
        // trim() makes text of only spaces count as empty.
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Applies the locale to the activity's resources; it does not recreate the activity.
     */
    public static void restartInLocale(Locale locale, Activity activity) {
        // Changes the default locale for the whole process, not just this activity.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Only resources loaded after this call use the new locale; views already shown keep their
        // text.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static String md5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // The text is encoded as UTF-8 before hashing, and the 16-byte digest becomes 32 hex
        // characters.
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hash256(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The 32-byte digest becomes 64 hex characters.
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes exactly two lowercase digits: 10 gives "0a", and a negative byte
            // such as -1 is formatted as its unsigned value, "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
