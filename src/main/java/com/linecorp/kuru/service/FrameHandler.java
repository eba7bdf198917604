/*
 * Callbacks that report when a frame provider updates and when raw pixel data arrives, with
 * orientation details.
 */
package com.linecorp.kuru.service;

public interface FrameHandler {
    void onFrameProviderReady(FrameProvider frameProvider);
    void onFrameReceived(FrameProvider frameProvider, byte[] pixels, int width, int height, int stride, boolean isMirrored, int displayOrientation, int deviceOrientation);
}
