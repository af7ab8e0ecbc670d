// Stand-in for the Easemob chat SDK exception com.easemob.exceptions.EaseMobException, thrown by
// the in-memory chat replacement in stubs/com/easemob.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    private static final long serialVersionUID = 1L;

    protected int errorCode = -1;

    public EaseMobException() {
        super();
    }

    public EaseMobException(String message) {
        super(message);
    }

    public EaseMobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
