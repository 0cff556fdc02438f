/*
 * Tracks the connection type by comparing the Wi-Fi and mobile NetworkInfo states on each
 * broadcast and mapping them to one of three codes. On a change of code it reloads
 * Stringcommon.upvideos from DBOService.getData("2"). State lives in this receiver instance, so
 * changes are detected only while the same instance keeps receiving.
 */
package com.selbemex.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class Wifichange extends BroadcastReceiver {
    /**
     * Empty until the first broadcast, which only stores "wifi" and queries nothing. Because that
     * matches none of the three codes, the next broadcast always counts as a change.
     */
    public String state="";
    public String MOBIE="1";
    public String NOCON="2";
    public String WIFI ="3";
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo.State wifiState = null;
        NetworkInfo.State mobileState = null;
        if ("".equals(state)){
            this.state="wifi";
        }
        else  {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        .getState();
            }

            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        .getState();
            }

            // The first two branches need both states to be present; without mobile network info,
            // only the Wi-Fi-connected branch can match.
            if (wifiState != null && mobileState != null
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED == mobileState) {
                Log.d("message", "手机切为手机网络连接");
                if (!MOBIE.equals(state)) {
                    this.state = MOBIE;
                    Stringcommon.upvideos = DBOService.getData("2");
                }
            } else if (wifiState != null && mobileState != null
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED != mobileState) {
                Log.d("message", "手机无网络");
                // This toast appears on every broadcast with no connection, while the reload
                // happens only on a change.
                Toast.makeText(context, "手机无网络", Toast.LENGTH_SHORT).show();
                if (!NOCON.equals(state)) {
                    this.state = NOCON;
                    Stringcommon.upvideos = DBOService.getData("2");
                }
            } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                if (!WIFI.equals(state)) {
                    this.state = WIFI;
                    Stringcommon.upvideos = DBOService.getData("2");
                    Toast.makeText(context, "网络已经切换为WIFI", Toast.LENGTH_SHORT).show();
                }

                Log.d("message", "wifi");
            }
        }

    }

}
