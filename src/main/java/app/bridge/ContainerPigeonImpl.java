/*
 * Lets the Flutter side clear the app cache through CacheManager.
 */
package app.bridge;

import base.BaseApi;

import pigeon.ContainerApi;

import utils.CacheManager;

public final class ContainerPigeonImpl extends BaseApi implements ContainerApi.Host {
    @Override
    public void clearCache() {
        CacheManager.INSTANCE.clearCache();
    }
}
