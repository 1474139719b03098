package net.ixvatro.sqmk.android.lib.utils;

/**
 * The library loads on first use of this class. If it is missing, UnsatisfiedLinkError fails this
 * class and every class whose constants call resolve.
 */
public final class NativeStringLoader {
    static {
        System.loadLibrary("sqmkex");
    }

    public static String resolve(String str) {
        // Every resolved constant passes through this single native call.
        return Ugh.www(str);
    }
}
