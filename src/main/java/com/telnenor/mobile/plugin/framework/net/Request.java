package com.telnenor.mobile.plugin.framework.net;

public abstract class Request<T> {

    protected String url;
    private int method;

    public class Method {
        public static final int Get = 1;
        public static final int Post = 2;
    }

    public Request(String url, int method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public abstract void deliverErrorResponse(Throwable throwable);

    public abstract void parseNetworkResponse(String data);

    public abstract T getNetworkResponse(String data);
}
