package com.telnenor.mobile.plugin.framework.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;

    public JsonObjectRequest(String url) {
        super(url, Method.Get);
    }

    public JsonObjectRequest(String url, Response.Listener<JSONObject> listener) {
        super(url, Method.Get);
        this.listener = listener;
    }
    @Override
    public void deliverErrorResponse(Throwable throwable) {
        if (listener != null)
            listener.onErrorResponse(throwable);
    }

    @Override
    public void parseNetworkResponse(String data) {
        if (listener != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                listener.onResponse(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onErrorResponse(e.fillInStackTrace());
            }
        }
    }

    @Override
    public JSONObject getNetworkResponse(String data) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }
}
