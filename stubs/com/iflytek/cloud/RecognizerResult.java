// Stand-in for the iFlytek speech SDK result com.iflytek.cloud.RecognizerResult: the result JSON
// in the iFlytek dictation format ({"sn":..,"ls":..,"ws":[{"cw":[{"w":"..."}]}]}).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
