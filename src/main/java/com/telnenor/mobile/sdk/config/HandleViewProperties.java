/*
 * Describes one ad slot of type 51 that is handled through a caller-supplied view, holding an
 * optional placeholder image string, a listener and the container the view is placed in. It names
 * a single plugin, "HandleViewPlugin", which PluginHandler maps to its HandleViewService class.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.telnenor.listener.MMUHandleViewListener;

public class HandleViewProperties extends MmuProperties {

    public String getImg_placeholder() {
        return img_placeholder;
    }

    public void setImg_placeholder(String img_placeholder) {
        this.img_placeholder = img_placeholder;
    }

    public static final int TYPE = 51;

    private String img_placeholder;
    
    private MMUHandleViewListener mmuHandleViewListener;

    private ViewGroup container;

    public HandleViewProperties(Activity activity, String slot_id) {
        // Every instance passes the fixed TYPE 51 to the superclass along with the activity and
        // slot id.
        super(activity, slot_id, TYPE);
    }

    public void setContainer(ViewGroup container  ){
        this.container = container;
    }
    public ViewGroup getContainer(){
        // Returns the stored field unchanged, so the result is null until setContainer is called.
        return container!=null?container:null;
    }
    
    @Override
    public String[] getPluginNames(){
        // This name must match PluginHandler.PLUGIN_NAME_HANDLEVIEW for the plugin's service class
        // to be found.
        return new String[]{"HandleViewPlugin"};
    }

    public MMUHandleViewListener getMmuHandleViewListener() {
        return mmuHandleViewListener;
    }

    public void setMmuHandleViewListener(MMUHandleViewListener mmuHandleViewListener) {
        this.mmuHandleViewListener = mmuHandleViewListener;
    }
}
