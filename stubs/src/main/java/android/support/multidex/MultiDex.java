// Stand-in for android.support.multidex.MultiDex (support multidex library): one dex file here, nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    /**
     * Empty, unlike the library, which loads extra dex files below API 21.
     */
    public static void install(Context context) {
    }
}
