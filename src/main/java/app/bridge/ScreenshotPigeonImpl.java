/*
 * Lets the Flutter side clear all screenshots held by ScreenshotManager.
 */
package app.bridge;

import base.BaseApi;

import pigeon.ScreenshotApi;

import utils.ScreenshotManager;

public final class ScreenshotPigeonImpl extends BaseApi implements ScreenshotApi.Host {
    @Override
    public void clearScreenshots() {
        ScreenshotManager.INSTANCE.clearAll();
    }
}
