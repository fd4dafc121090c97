/*
 * Copies a directory tree or a single file out of the app's assets onto the file system, recursing
 * through AssetManager.list so that nested asset folders become nested directories under the
 * destination.
 */
package com.wellebex.hybrid.manager;

import android.content.res.AssetManager;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assets资源拷贝
 */
public class AssetsManager {
    public static final String TAG = AssetsManager.class.getSimpleName();

    /**
     * 将assets下的目录assetDir递归拷贝到destDir
     */
    public static void copyAssetFiles(AssetManager assetManager, String assetDir, String destDir) {
        try {
            String[] names = assetManager.list(assetDir);
            // A path whose listing is non-empty is treated as a directory; a path with no
            // children, including an empty folder, takes the file branch and is opened as a file.
            if (names != null && names.length > 0) {
                // 目录
                new File(destDir).mkdirs();
                for (String name : names) {
                    // Each child recurses with its own try block, so a child that fails is logged
                    // there and its siblings are still copied.
                    copyAssetFiles(assetManager, assetDir + "/" + name, destDir + "/" + name);
                }
            } else {
                // 文件
                File dest = new File(destDir);
                if (dest.getParentFile() != null) {
                    dest.getParentFile().mkdirs();
                }
                // 出错时也关闭输入输出流
                try (InputStream in = assetManager.open(assetDir);
                     OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "copyAssetFiles " + assetDir + " failed", e);
        }
    }
}
