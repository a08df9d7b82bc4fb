package com.alvivio.coach.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's JSON-RPC 2.0 answer to GetExWalkLastUpdate.
 */
public class LastUpdateModel {

    private int error_code = 0;
    private String lastUpdateDate = "";

    /**
     * A JSON-RPC error object gives its code; a result gives code 0 and lastUpdateDate, which is
     * "" when the member has no walk yet.
     */
    public static LastUpdateModel parse(JSONObject json) throws JSONException {
        LastUpdateModel model = new LastUpdateModel();
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            model.error_code = error.getInt("code");
            return model;
        }
        model.lastUpdateDate = json.getJSONObject("result").optString("lastUpdateDate", "");
        return model;
    }

    public int getError_code() {
        return error_code;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }
}
