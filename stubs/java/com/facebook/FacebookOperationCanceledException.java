// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
