/*
 * Static helpers for an Android app: they style text with a bundled font, read and write the
 * default SharedPreferences, build a file path in the public Downloads folder and timestamped
 * names, format byte counts, pull a status and message out of a JSON array response, and cache a
 * bitmap as a string. The only shared state is the default SharedPreferences file, which the
 * preference helpers and the bitmap method both use. The short preference overloads delegate to
 * the longer ones with fixed defaults.
 */
package com.velriren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.velriren.util.imageMaster.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {


    public static SpannableString setBoldFont(Context context, int color, int fontStyle, String str) {
        SpannableString spanString = new SpannableString(str);
        // Each span covers the whole string, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the style off text
        // inserted later at either edge.
        spanString.setSpan(new TypefaceSpan(context, "segoeui.ttf"), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // color is a resource id that getResources().getColor resolves, not a raw ARGB value.
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // fontStyle is a Typeface style constant such as Typeface.BOLD.
        spanString.setSpan(new StyleSpan(fontStyle), 0, spanString.length(), 0);
        // Enlarges the text by 10%.
        spanString.setSpan(new RelativeSizeSpan(1.1f), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;

    }

    public static void setTypsFace(Context context,TextView textView){
        // A new Typeface is loaded from the assets folder on every call.
        Typeface object = Typeface.createFromAsset(context.getAssets(), "fonts/segoeui.ttf");
        textView.setTypeface(object);

    }


    //Read boolean Pref
    public static Boolean LoadPrefBoolean(Context context, String PrefName) {
        // A missing key reads as false.
        return LoadPrefBoolean(context, PrefName, false);
    }

    //Write boolean Pref
    public static void SavePrefBoolean(Context context, String key, Boolean value) {
        // With a null context the write is skipped silently, and apply() persists it
        // asynchronously.
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }



    //Read integer Pref, default 0
    public static int LoadPrefInteger(Context context, String PrefName) {
        return LoadPrefInteger(context, PrefName, 0);
    }

    //Read integer Pref
    public static int LoadPrefInteger(Context context, String key, int value) {

        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The caller's default is used only when a context exists; a null context returns 0
            // whatever default was passed.
            return prefs.getInt(key, value);
        } else {
            return 0;
        }
    }

    //Read boolean Pref
    public static Boolean LoadPrefBoolean(Context context, String key, Boolean def_value) {

        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean(key, def_value);
        } else {
            // As with integers, a null context returns false even when def_value is true.
            return false;
        }

    }

    //Read String Pref
    public static String LoadPref(Context context, String key) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key and a null context both yield an empty string, so callers cannot tell
            // them apart.
            return prefs.getString(key,  "");

        } else {
            return "";
        }
    }

    //Write String Pref
    public static void SavePref(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static File getExternalDirectory(String mFileName) {
        // The folder is created on demand, but only the folder; the returned File itself is not
        // created, and a failed mkdirs returns null, which callers must check.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Prilano");
        if (!folder.exists()) {
            boolean success = folder.mkdirs();
            if (!success) {
                Log.d("Prilano", "Oops! Failed create Prilano directory");
                return null;
            }
        }

        return new File(folder, mFileName);

    }

    public static String getNameWithTimeStamp(String mFileName) {
        SimpleDateFormat dtDateTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // A name such as "scan" becomes "scan_rwa_" followed by eight date digits, an underscore
        // and six time digits.
        return mFileName + "_rwa_" + dtDateTimeFormat.format(new Date());
    }

    public static String bytesIntoHumanReadable(long bytes) {
        long kilobyte = 1024;
        long megabyte = kilobyte * 1024;
        long gigabyte = megabyte * 1024;
        long terabyte = gigabyte * 1024;

        // Division is integer, so values are truncated: 1536 gives "1 KB" and 1048575 gives "1023
        // KB"; a negative count falls through to the last branch, so -5 gives "-5 Bytes".
        if ((bytes >= 0) && (bytes < kilobyte)) {
            return bytes + " B";

        } else if ((bytes >= kilobyte) && (bytes < megabyte)) {
            return (bytes / kilobyte) + " KB";

        } else if ((bytes >= megabyte) && (bytes < gigabyte)) {
            return (bytes / megabyte) + " MB";

        } else if ((bytes >= gigabyte) && (bytes < terabyte)) {
            return (bytes / gigabyte) + " GB";

        } else if (bytes >= terabyte) {
            return (bytes / terabyte) + " TB";

        } else {
            return bytes + " Bytes";
        }
    }

    // Returns {status, message} of the last array entry with a non-empty status,
    // or {"json", error} when the response is not a parsable JSON array.
    public static String[] JsonSerise1(String jsonResponse ) {


        String[] arrayStrings = {null, null};

        JSONObject json = null;
        // Only checks for a '[' anywhere, so an object that contains an array still reaches the
        // JSONArray parse, which throws and lands in the catch.
        if (jsonResponse.contains("["))

        {
            try {
                JSONArray jsonarry = new JSONArray(jsonResponse);
                for (int i = 0; i < jsonarry.length(); i++) {
                    // A non-object element throws here, and the catch then replaces any status
                    // already collected with the error.
                    json = jsonarry.getJSONObject(i);
                    {
                        // Later entries overwrite earlier ones, and an empty array or one with no
                        // status returns {null, null}.
                        if (!(json.optString("status").equals("")))
                        {
                            arrayStrings[0] = json.optString("status");
                            arrayStrings[1] = json.optString("message");
                        }

                    }

                    }
                }catch (JSONException e) {
                L.m("Json Error :" +e.toString());
                // "json" in the first slot marks a parse failure, with the exception text as the
                // message.
                arrayStrings[0] = "json";
                arrayStrings[1] = e.toString();
            }
            } else

            {
                L.m("Invalid JSON found : " + jsonResponse);
                arrayStrings[0] = "json";
                arrayStrings[1] = jsonResponse;

            }
       return arrayStrings;
    }




    private static float dpToPx(float dp, Context context){
        // The int densityDpi is multiplied into the float first, so no precision is lost: 10 dp at
        // 480 dpi gives 30 px.
        float px = dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return px;
    }

    private static float PxToDp(float px, Context context){
        // The inverse of dpToPx: 30 px at 480 dpi gives 10 dp.
        float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
        return dp;
    }


    public static String convertImageBitmapToString(Context context, Bitmap bitmap) {



        // PNG in Base64, as FileUtils encodes the profile image.
        String temp = FileUtils.convertImageBitmapToString(bitmap);
        // This needs a non-null context, and it stores the string under "myImage", using commit()
        // so the write finishes before the method returns.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("myImage", temp);
        editor.commit();

        return temp;
    }
}
