/*
 * Stand-in for the app store licence library's callback: a() when the app may run, a(int) when
 * the licence is refused (with a reason), b(int) on an application error (with its code).
 */
package com.google.android.vending.a;

public interface m {
    void a();

    void a(int reason);

    void b(int errorCode);
}
