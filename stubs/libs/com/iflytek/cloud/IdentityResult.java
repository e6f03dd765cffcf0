// Stand-in for the iFlytek MSC SDK: a voiceprint result as its JSON text.
package com.iflytek.cloud;

public class IdentityResult {
    private final String resultString;

    IdentityResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
