/*
 * Builds request URLs from a scheme, path segments and query parameters, and joins strings with a
 * delimiter. The authority, the separators and the other constants are produced by
 * NativeStringLoader.resolve while the class initializes, so the first use of UrlBuilder also
 * loads the native library. buildUri joins the segments with PATH_SEPARATOR and sets the current
 * authority and the query. setAuthority changes the authority for every later call.
 */
package net.ixvatro.sqmk.android.lib.web.request;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.ixvatro.sqmk.android.lib.utils.NativeStringLoader;

public final class UrlBuilder {
    /**
     * These fields are resolved once, in declaration order, during class initialization, and an
     * error thrown by resolve makes UrlBuilder fail to initialize. Only authority can be changed
     * afterwards, through setAuthority.
     */
    private static String authority = NativeStringLoader.resolve("6e6a2adceed4f8dfe19a522e8e535164b25c54dd501e3030b58419f9c2606fbf859158256a4889c54d906cacff47d41ad08f7b2d1c7b1b432394920ee0d77aef72713b5819443b17");
    public static final String PATH_SEPARATOR = NativeStringLoader.resolve("8cdeafd4b30ba2577c2b8d12d18c0534750d10532cddb773fca4c48c6f2aef650630ddd50000002e");
    public static final String JOIN_DELIMITER = NativeStringLoader.resolve("51eea77c30c8bda8cf93b963fba8a8b4a547160d551f1b5ab8020c0e678a66b30e4cdc4736a30000004c");
    public static final String CONST_C = NativeStringLoader.resolve("a9012ec0d9345ff46ec47ed48ea0e0eb1059697e15e05ae95e91c40b00000030");
    public static final String CONST_D = NativeStringLoader.resolve("1415084fd88e7f582492fd10b5fe6f31c7fb0f6535ea9e060c1793dc33e8f3f9c409d419a4298e19d4844a1b0000004a");
    public static final String CONST_E = NativeStringLoader.resolve("46eec7c05737a5adbf7259042f7da6edb6fdc72dd4bb66b4042f0000002c");
    public static final String CONST_F = NativeStringLoader.resolve("c4c7f3c8be7a05e3f941fa1bfb41fc15fd12fe00ff04001101060208030e0419054206100715084f09110aea0bf40ce00db15700ff93261c2d7c0aaccd5b7be8f72623ad808400000086");
    public static final String CONST_G = NativeStringLoader.resolve("d9d8cb1ff29ce91f663a4ba2363ee7b8c9c6ca99cb9bfe2d9602ecdac30a993c002e12db0000003e");
    public static final String CONST_H = NativeStringLoader.resolve("43a1626a5f966fa67e168e669a118f6dcd1ac8d043cb1c0aaab63f755555608570c5852591f5a0f5bf05cae5dd05ee65ff760c961ef62f4633ff6ca600000066");
    public static final String CONST_I = NativeStringLoader.resolve("f53e4ec443765bd8a1dd6b2185cb79487a3e7b617c637d3b7e747f66806781378258836a846b855f867c8773886f89418a488b458c4d8d0b8e568f57904a91439206bbe0fb2d42317ea33b2dcdb6753908dd22738074000000a6");
    public static final String CONST_J = NativeStringLoader.resolve("0ab1bfe053bf1cc00ec10fc2afc3c0c4f2c5f3c6c7c7e4c8ebc9f7cacccbe0ccf9cdffcecfcfe9d0a1d1fcd2e1d3fcd4f9d5bca07bfc7e0185800209c279d134fc78da05f4269843e076bf44a15dbfbb56bc9079abfd0000005a");
    public static final String CONST_K = NativeStringLoader.resolve("f7b3b7d0fcb0fdaefe96ff8e0087018d02cc03970494058b068c07c7913c4328159f87e4bd00ba2c1002a483effff0a2f1a2f2fcf3b5f4a5f5a6f6f8f799f8a9f9aacf8a99f80000004a");
    public static final String CONST_L = NativeStringLoader.resolve("09c7e576cc88ab370d18e02e7badadf6c452c46774775482949664a784b794c254d4c4e694f79504a516e52645374543d556056655778587d59386946a6a570fcd04574b8daac4a433c77ecc0000007e");
    public static final String CONST_M = NativeStringLoader.resolve("9fbcae7c82a892a996aa8dabc0ac98ad90ae92af8db09aff526de5c05b9b135a13c7d00de859435a4213dd567b5a65a49ca5296d3af60000005a");
    public static final String CONST_N = NativeStringLoader.resolve("8174d10688d889da8ac58bd28c978ddb8ec88fd490cb91ce92db93cd6ba5a69b71aa73074bc41ed8b14b933bbea3beef0e15190200db6b187f30dff280c581c382da83ca84de85c5c88608780000008a");
    public static final String CONST_O = NativeStringLoader.resolve("20b02ceee4da49ed71ae995be69446a436b5caf950cd68300000001a");
    public static final String CONST_P = NativeStringLoader.resolve("52d8f1e36d5e7c8e887e9ddead3ebafecb2eda7eeecefb6f0a0f1b5f2b3f3a9f4bbf5be18021524b4a389a0d5b25d531d239e7ee2dee3d6eb4dcedde00000042");
    public static final String CONST_Q = NativeStringLoader.resolve("ac5bdccaa6d4a7cfa886a9deaad2abd0acb3ada4aeedafa5b0a5b1a9b2b5b3a2d6637c7e69295ff03d01c64e57bc5d23a18da2dfa3d9caa40c9c0000004c");
    public static final String CONST_R = NativeStringLoader.resolve("8c015de991cea15eb02ec01ed1aee1bef1b2280f6ddf25a168d4e8319f0e86ee60eeb751af4e0000003a");
    public static final String CONST_S = NativeStringLoader.resolve("26851014422e07a1f8aed48cc7282ca456325bd9562da44db67dc66dd61de62df69c64bff2a69d0d00000032");
    public static final String CONST_T = NativeStringLoader.resolve("bcb34b3dc983d943e9c3f89409c4199429a6455e957af4a0045042ffbcde5d27636b35e9d2408bd877acb47386134b03591369037913885398232add7af300000044");
    public static final String CONST_U = NativeStringLoader.resolve("c9d140c95ecf5fdb60ce61af62b563aaa6ff22fd2d1c1df31b1259937105b7ab15572b77d42e8038bae1c3d800000050");
    public static final String CONST_V = NativeStringLoader.resolve("c9436a93f4785489ad40e60230924dc19e1b377ec8b1edbe305ce4b53f01e219a9498bc69fd2f439f448fb04d50900000050");

    /**
     * The scheme that buildUri is given; the endpoints are the first path segments.
     */
    public static final String BASE_URL = "http";
    /**
     * The path names, suffix and header names are plain literals, unlike the resolved values
     * above.
     */
    public static final String ITEM_PATH = "item";
    public static final String DEVICE_PATH = "device";
    public static final String LIST_PARAMS = "list";
    public static final String PATH_SUFFIX = ".json";
    public static final String HEADER_BROKER_SESSION = "X-Broker-Session";
    public static final String HEADER_LOCALE = "X-Locale";
    public static final String HEADER_SIGNATURE = "X-Signature";
    public static final String HEADER_RESPONSE_SIGNATURE = "X-Response-Signature";

    /**
     * Writing S for PATH_SEPARATOR: segments item, listS and the empty string give itemS, then
     * listS unchanged because it already ends in S, then nothing. The path becomes itemSlistS, and
     * the trailing S is then removed to give itemSlist. A null list yields an empty path, and a
     * null element throws on length.
     */
    public static String buildUri(String scheme, List segments, HashMap queryParams) {
        String path = "";
        if (segments != null) {
            for (int i = 0; i < segments.size(); i++) {
                String separator = "";
                String seg = (String) segments.get(i);
                if (seg.length() > 0) {
                    String lastChar = seg.substring(seg.length() - 1);
                    if (!lastChar.equals(PATH_SEPARATOR)) {
                        separator = PATH_SEPARATOR;
                    }
                }
                path += seg + separator;
            }
        }
        if (path.length() > 0) {
            // Only one trailing separator is removed, so a last segment ending in two separators
            // keeps one of them.
            if (path.substring(path.length() - 1).equals(PATH_SEPARATOR)) {
                path = path.substring(0, path.length() - 1);
            }
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(authority);
        builder.path(path);
        // appendQueryParameter encodes each key and value. HashMap iteration order is not fixed,
        // so parameter order can differ between maps with the same entries. Non-String values make
        // the cast throw.
        if (queryParams != null) {
            for (Map.Entry queryParam : (Set<Map.Entry>) queryParams.entrySet()) {
                builder.appendQueryParameter((String) queryParam.getKey(), (String) queryParam.getValue());
            }
        }
        return builder.toString();
    }

    // Joins the parts with the delimiter; the leading delimiter character is dropped.
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            sb.append(JOIN_DELIMITER).append(parts[i]);
        }
        // With D for JOIN_DELIMITER, parts a and b build DaDb, and the deletion gives aDb; with no
        // parts the builder is empty, and this check keeps deleteCharAt from throwing.
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }

    /**
     * Replaces the authority for every later buildUri call in the process; the value resolved at
     * initialization is not kept.
     */
    public static void setAuthority(String value) {
        authority = value;
    }
}
