/*
 * Declares native www; its library must be loaded before calling.
 */
package net.ixvatro.sqmk.android.lib.utils;

class Ugh {
    public static native String www(String str);
}
