// Stand-in for the iFlytek MSC SDK: an error with its code.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode) {
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
    }

    /**
     * Only three codes get their own text here and any other reads "error", unlike the SDK, which
     * describes its codes.
     */
    private static String describe(int code) {
        switch (code) {
            case 10116: return "no voiceprint model";
            case 11604: return "too little audio";
            case 20006: return "recording failed";
            default: return "error";
        }
    }
}
