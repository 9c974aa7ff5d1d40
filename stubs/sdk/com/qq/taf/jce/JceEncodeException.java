/*
 * Stand-in for TAF JCE's JceEncodeException (not served by any registry here).
 */
package com.qq.taf.jce;

public class JceEncodeException extends RuntimeException {
    public JceEncodeException(String message) {
        super(message);
    }
}
