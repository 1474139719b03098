package net.ixvatro.sqmk.android.lib.utils.http;

/**
 * A failed request; the cause is what the HTTP client threw.
 */
public final class RequestException extends Exception {
}
