package com.telnenor.listener;

/**
 * Stand-in for the ad SDK's handle-view slot callback, which no registry serves. Only the in-tree
 * HandleViewProperties holds one, and no plugin is loaded to call it, so it declares nothing.
 */
public interface MMUHandleViewListener {
}
