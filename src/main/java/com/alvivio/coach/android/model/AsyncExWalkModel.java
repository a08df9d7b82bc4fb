package com.alvivio.coach.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's JSON-RPC 2.0 answer to SetExWalk.
 */
public class AsyncExWalkModel {

    private int error_code = 0;

    /**
     * A JSON-RPC error object gives its code; a result gives code 0.
     */
    public static AsyncExWalkModel parse(JSONObject json) throws JSONException {
        AsyncExWalkModel model = new AsyncExWalkModel();
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            model.error_code = error.getInt("code");
        } else {
            json.getJSONObject("result");
        }
        return model;
    }

    public int getError_code() {
        return error_code;
    }
}
