/*
 * Hashes strings and reads streams into text. md5 and sha256 encode the string with ISO-8859-1,
 * while sha256ShiftJis encodes it with Shift_JIS and then reduces those bytes to ASCII. All three
 * feed the bytes to a MessageDigest, and toHex turns the result into lowercase hex. md5 lets its
 * exceptions propagate, while the two SHA-256 methods return null on any failure.
 */
package net.ixvatro.sqmk.android.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    private static Boolean cachedFlag = null;

    /**
     * Collects every byte until read returns -1 and decodes them all at once, so a character split
     * across 1024-byte chunks stays whole; any exception, including an unknown encoding, returns
     * the empty string.
     */
    public static final String readStream(InputStream inputStream, String encoding) {
        byte[] buf = new byte[1024];
        String ret = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                int len = inputStream.read(buf);
                if (len < 0) {
                    break;
                }
                baos.write(buf, 0, len);
            }
            ret = baos.toString(encoding);
        } catch (Exception e) {
        }
        return ret;
    }

    public static final String md5(String x) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(x.getBytes("ISO-8859-1"));
        return toHex(md);
    }

    /**
     * Each byte is masked to 0-255 and padded to two digits, so -1 gives ff and 10 gives 0a; MD5
     * therefore yields 32 characters and SHA-256 yields 64.
     */
    private static final String toHex(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            String s = Integer.toHexString(b & 255);
            if (s.length() < 2) {
                s = "0" + s;
            }
            builder.append(s);
        }
        return builder.toString();
    }

    public static final String sha256(String x) {
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(x.getBytes("ISO-8859-1"));
            ret = toHex(md);
        } catch (Exception e) {
        }
        return ret;
    }

    public static final String sha256ShiftJis(String x) {
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = x.getBytes("Shift_JIS");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Keeps printable ASCII; any other character becomes '?', and a
            // double-byte lead byte also consumes the byte that follows it.
            int i = 0;
            while (i < buf.length) {
                if (buf[i] >= 0 && buf[i] <= 126) {
                    baos.write(buf[i]);
                    i++;
                } else if ((buf[i] < -128 || buf[i] > -96) && (buf[i] < -32 || buf[i] >= 0)) {
                    baos.write(63);
                    i++;
                } else {
                    baos.write(63);
                    i += 2;
                }
            }
            baos.close();
            md.update(baos.toByteArray());
            ret = toHex(md);
        } catch (Exception e) {
        }
        return ret;
    }
}
