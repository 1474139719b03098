/*
 * Checked exception that keeps the ApiRequest whose execution failed.
 */
package net.ixvatro.sqmk.android.lib.api;

public final class ApiException extends Exception {
    private ApiRequest request;

    public ApiException(ApiRequest request) {
        this.request = request;
    }
}
