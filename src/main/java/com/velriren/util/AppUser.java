package com.velriren.util;

import android.content.Context;

/** What the app keeps about its user in the default preferences. */
public class AppUser {
    private static final String PROFILE_IMAGE = "profile_image";
    private static final String HP_NUMBER = "hp_number";

    /** The Base64 profile image, "" when none is stored. */
    public static String getProfileImage(Context context) {
        return Utility.LoadPref(context, PROFILE_IMAGE);
    }

    public static void setProfileImage(Context context, String encodedImage) {
        Utility.SavePref(context, PROFILE_IMAGE, encodedImage);
    }

    /** The hospital's phone number, "" when none is stored. */
    public static String getHPNumber(Context context) {
        return Utility.LoadPref(context, HP_NUMBER);
    }
}
