package io.vov.vitamio;

import android.app.Activity;

/** Stand-in for Vitamio's native-library check: the stand-in player needs no native libraries. */
public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
