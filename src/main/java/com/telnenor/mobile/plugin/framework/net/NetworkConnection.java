package com.telnenor.mobile.plugin.framework.net;

import android.text.TextUtils;

import com.telnenor.mobile.plugin.framework.utile.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkConnection {

    private static NetworkConnection networkConnection;
    private ExecutorService fixedThreadPool;

    private NetworkConnection() {
        fixedThreadPool = Executors.newFixedThreadPool(3);
    }

    public static NetworkConnection getInstance() {
        if (networkConnection == null) {
            networkConnection = new NetworkConnection();
        }
        return networkConnection;
    }

    public void addRequest(final Request<?> request) {
        if (fixedThreadPool == null || request == null){
            return;
        }

        String url = request.getUrl();
        if (TextUtils.isEmpty(url)){
            L.e("addRequest url is null");
            return;
        }

        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnectionUtil.requestByGet(request.getUrl(), new HttpURLConnectionUtil.Listener() {
                    @Override
                    public void onResponse(String data) {
                        request.parseNetworkResponse(data);
                    }

                    @Override
                    public void onErrorResponse(Throwable throwable) {
                        request.deliverErrorResponse(throwable);
                    }
                });
            }
        });
    }

    public <T> T addSynchRequest(final Request<T> request) {
        String temp = HttpURLConnectionUtil.requestByGet(request.getUrl());
        if (!TextUtils.isEmpty(temp)) {
            return request.getNetworkResponse(temp);
        }
        return null;
    }
}
