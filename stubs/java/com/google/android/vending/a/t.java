/*
 * Stand-in for the app store licence library's policy, which would keep the server's answers
 * through the obfuscator. The licence server stand-in in i refuses every check.
 */
package com.google.android.vending.a;

import android.content.Context;

public class t {
    public t(Context context, a_2 obfuscator) {
    }
}
