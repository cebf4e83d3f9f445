// Stand-in for the ab-test client's ParamException: a required request parameter is missing.
package com.cpcphone.abtestcenter.exception;

public class ParamException extends Exception {

    private final String mErrorMessage;

    public ParamException(String errorMessage) {
        super(errorMessage);
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
