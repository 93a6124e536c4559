// Stand-in for the Hyphenate IM SDK (com.hyphenate.exceptions), which can't be had: only the members the app uses.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
