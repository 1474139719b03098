/*
 * Runs on the main thread after a response and turns the parsed JSON, the HTTP response and the
 * decoded body into the owning request's result. It maps the server result code to success and a
 * message, and forces failure when a transport error was recorded. For signed requests it then
 * checks the response signature. Finally it calls parseResponse, followed by finishIfDone or
 * onFailure.
 */
package net.ixvatro.sqmk.android.lib.api;

import net.ixvatro.sqmk.android.lib.utils.HashUtils;
import net.ixvatro.sqmk.android.lib.web.request.Params;
import net.ixvatro.sqmk.android.lib.web.request.UrlBuilder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

final class ResponseTask implements Runnable {
    final ApiRequest owner;
    public String body;
    public HttpResponse httpResponse;
    public JSONObject json;

    ResponseTask(ApiRequest request) {
        owner = request;
    }

    @Override
    public final void run() {
        // If json is null, the request keeps the reset defaults: success false, code 9.
        owner.resetState();
        if (json != null) {
            try {
                owner.resultCode = json.getInt(Params.RESULT_CODE);
                owner.resultDetail = ApiRequest.getJsonString(json, Params.RESULT_MESSAGE);
                // Codes not listed here keep the reset message but take the server's code; only 0
                // sets success.
                switch (owner.resultCode) {
                    case 0:
                        owner.success = true;
                        owner.errorMessage = "";
                        break;
                    case -1:
                        owner.errorMessage = "エラーです";
                        break;
                    case 6:
                        owner.errorMessage = owner.resultDetail;
                        if (owner.errorMessage == null)
                            owner.errorMessage = "メンテナンス中です\nしばらくしてからもう一度お試しください";
                        break;
                    case 9:
                        owner.errorMessage = "API エラーです";
                        break;
                    case 10:
                        owner.errorMessage = "セッションエラーです";
                        break;
                }
            } catch (JSONException e) {
                owner.errorMessage = "不正な戻り値です";
                owner.success = false;
                owner.resultCode = 9;
            }
        }

        // A recorded transport error cancels success, but resultCode keeps the server's value.
        if (owner.responseInfo != null) {
            owner.success = false;
        }

        boolean verified = false;
        boolean isErrorResponse = false;
        // Unsigned requests and nonzero codes skip the signature check and go straight to parsing;
        // only a signed response with code 0 must verify.
        if (!owner.signed) {
            isErrorResponse = true;
        } else if (owner.resultCode != 0) {
            isErrorResponse = true;
        } else if (httpResponse != null) {

            Header[] hs = httpResponse.getHeaders(UrlBuilder.HEADER_RESPONSE_SIGNATURE);
            if (hs.length > 0) {
                String actualSignature = hs[0].getValue();

                // Uses the second half of the secret key, where requests use the first. For a
                // 7-character key, substring(3) gives the last 4 characters.
                String halfKey = ApiRequest.getSecretKey();
                halfKey = halfKey.substring(halfKey.length() / 2);
                String expectedSignature = owner.requestId + '|' + body
                        + '|' + halfKey;
                
                // A hash made by either sha256 or sha256ShiftJis is accepted.
                verified = actualSignature.equals(HashUtils.sha256(expectedSignature))
                        || actualSignature.equals(HashUtils.sha256ShiftJis(expectedSignature));
            }
        }


        // A signed response with code 0 and no header, a mismatched signature or a null
        // httpResponse is marked as code 9 and sent to onFailure(null) without being parsed.
        if (!verified && !isErrorResponse) {
            owner.success = false;
            owner.resultCode = 9;
            owner.errorMessage = "不正な戻り値です";
            owner.onFailure(null);
        } else
            if (owner.parseResponse(json)) {
                owner.finishIfDone(json);
            } else {
                owner.onFailure(json);
            }
    }
}
