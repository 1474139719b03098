/*
 * Stand-in for the app store licence library's obfuscator of stored licence answers (salt,
 * package name, device id). The licence server stand-in in i refuses every check, so nothing is
 * ever stored.
 */
package com.google.android.vending.a;

public class a_2 {
    public a_2(byte[] salt, String packageName, String deviceId) {
    }
}
