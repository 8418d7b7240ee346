/*
 * Forwards file uploads, per-user quotas, log lines and scene path lookups from the Flutter side
 * to Uploader and SceneStorage. The override methods take boxed Long sizes and unbox them into
 * helper methods that narrow them to int, so a null size throws NullPointerException.
 */
package app.bridge;

import android.app.Activity;

import base.BaseApi;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import pigeon.FileApi;

import storage.SceneStorage;
import storage.Uploader;

public final class FilePigeonImpl extends BaseApi implements FileApi.Host {
    @Override
    public void uploadFile(String filePath, String userId, String businessType, Long maxBytes) {
        startUpload(filePath, userId, businessType, maxBytes);
    }

    public void startUpload(String filePath, String userId, String businessType, long maxBytes) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(businessType, "businessType");
        // Without an activity the upload is skipped with no error and no callback.
        Activity activity = activityOrNull();
        if (activity != null) {
            // The int cast keeps the low 32 bits, so maxBytes must stay within Integer.MAX_VALUE,
            // about 2 GiB, to reach the uploader unchanged.
            Uploader.INSTANCE.uploadFile(activity, new File(filePath), userId, businessType, (int) maxBytes);
        }
    }

    @Override
    public void setUserQuota(String userId, Long maxBytes) {
        applyUserQuota(userId, maxBytes);
    }

    public void applyUserQuota(String userId, long maxBytes) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        // Applies the same int narrowing as startUpload.
        SceneStorage.INSTANCE.setQuota(userId, (int) maxBytes);
    }

    @Override
    public void info(String log) {
        Intrinsics.checkNotNullParameter(log, "log");
        // The flag keeps its default value, false.
        SceneStorage.INSTANCE.log(log, false);
    }

    @Override
    public String getScenePath(String sceneName) {
        Intrinsics.checkNotNullParameter(sceneName, "sceneName");
        File file = SceneStorage.INSTANCE.sceneFile(sceneName);
        // An empty string stands for no scene file.
        return file != null ? file.getAbsolutePath() : "";
    }
}
