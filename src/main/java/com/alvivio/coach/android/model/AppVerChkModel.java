/*
 * Reads the JSON-RPC answer of the version check into an error code, a latest flag, an update type
 * and a download URL; parse fills a fresh model and the getters only read it.
 */
package com.alvivio.coach.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's JSON-RPC 2.0 answer to GetAppVerChk.
 */
public class AppVerChkModel {

    private int error_code = 0;
    private boolean isLatest = true;
    private int updateType = 0;
    private String downloadUrl = "";

    /**
     * A JSON-RPC error object gives its code and nothing else; a result gives code 0 and its
     * fields.
     */
    public static AppVerChkModel parse(JSONObject json) throws JSONException {
        AppVerChkModel model = new AppVerChkModel();
        JSONObject error = json.optJSONObject("error");
        // With an error the result fields keep their defaults, so isLatest stays true and
        // updateType 0.
        if (error != null) {
            model.error_code = error.getInt("code");
            return model;
        }
        JSONObject result = json.getJSONObject("result");
        // isLatest is required, and a result without it throws JSONException; updateType and
        // downloadUrl fall back to 0 and "".
        model.isLatest = result.getBoolean("isLatest");
        model.updateType = result.optInt("updateType", 0);
        model.downloadUrl = result.optString("downloadUrl", "");
        return model;
    }

    public int getError_code() {
        return error_code;
    }

    public boolean getIsLatest() {
        return isLatest;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
