/*
 * Holds the Base64 public key string that ApplicationChecker passes to the checker.
 */
package com.caltato.licensing;

public final class Publickey {
    public static volatile String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
}
