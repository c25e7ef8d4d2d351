// Stand-in for the Facebook SDK's FacebookException (Facebook is not rebuilt).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
