package com.pi.general;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;

public class JwtTokenParser {

    /**
     * String.split takes a regex, so the dot is escaped. An unescaped dot would match every
     * character.
     */
    private static final String JWT_DELIMITER = "\\.";
    private static final String PADDING = "=";
    private static final String NULL_STRING = "\0";


    /**
     * Parse a JWT token so as to be able to get the information stored in it.
     * @param jwtToken JWT token to parse.
     * @return A string of json containing information about the token, or null if the token
     * does not have three parts
     * @throws UnsupportedEncodingException if UTF-8 is not supported
     */
    @Nullable
    public static String parse(String jwtToken) throws UnsupportedEncodingException {
        // Only the middle (claims) segment is decoded. The header and signature are not used.
        String[] splitToken = jwtToken.split(JWT_DELIMITER);
        // split drops trailing empty strings, so a token like "a.b." yields two parts and returns
        // null.
        if (splitToken.length == 3) {
            String unpaddedClaimsToken = splitToken[1];
            String claimsToken = padClaims(unpaddedClaimsToken);
            // These replacements convert the base64url alphabet to the standard one that
            // Base64.DEFAULT expects.
            claimsToken = claimsToken.replace("-", "+");
            claimsToken = claimsToken.replace("_", "/");

            byte[] data = Base64.decode(claimsToken, Base64.DEFAULT);
            return new String(data, "UTF-8");
        }
        return null;
    }

    /**
     * Pad a string of claims if necessary.
     *
     * @param claims The String of claims to pad.
     * @return The padded String of claims.
     */
    private static String padClaims(String claims) {
        // Rounds the length up to a multiple of 4. For example, length 10 gives ceil(2.5) * 4 =
        // 12, so 2 '=' are added, while length 8 adds none.
        int padding = (int) (Math.ceil(claims.length() / 4f) * 4) - claims.length();
        if (padding > 0) {
            // new char[n] holds n NUL characters, and each one becomes '='.
            claims += new String(new char[padding]).replace(NULL_STRING, PADDING);
        }
        return claims;
    }
}
