// Stand-in for the maker's utility library Base64: decodes nothing. The project calls it only on its
// own hidden strings, which are not to be decoded here, so it always throws.
package com.cs.bd.commerce.util.encrypt;

import java.io.UnsupportedEncodingException;

public class Base64 {

    public static String decodeToString(String text, String charset) throws UnsupportedEncodingException {
        throw new UnsupportedOperationException("decoding is not available in this stand-in");
    }
}
