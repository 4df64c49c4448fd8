/*
 * Checked exception that pairs an int error code with a message or cause; the no-argument form
 * leaves the code at 0.
 */
package com.dratetia.support.photomaster;

public class PhotoMasterException extends Exception {

    private int errorCode;

    public PhotoMasterException() {
    }

    public PhotoMasterException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public PhotoMasterException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }
}
