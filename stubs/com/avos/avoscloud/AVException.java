// Stand-in for LeanCloud's AVException (small in-memory IM replacement).
package com.avos.avoscloud;

/**
 * Carries only a message; LeanCloud's AVException also carries an error code.
 */
public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
