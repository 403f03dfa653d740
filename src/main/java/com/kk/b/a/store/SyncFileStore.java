/*
 * Keeps one account's sync state as protobuf files in that account's own directory. The directory
 * sits under the app's files area, or under its external downloads area when external storage is
 * selected. Fixed files hold the account, the folder bundle, the pending folder and item op
 * bundles, and the version bundle. Each folder's items live in a separate file named from metadata
 * and parent id. Every write goes through writeAtomically, so a failed write leaves the previous
 * file in place. Every read returns a builder, or null when the file is missing or cannot be
 * parsed.
 */
package com.kk.b.a.store;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.MessageLite;
import com.kk.sync.core.DataListenerRegistry;
import com.kk.sync.core.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SyncFileStore {
    private static final String ACCOUNT_FILE = "account";
    private static final String DOING_SUFFIX = ".doing";
    private static final String FOLDER_BUNDLE_FILE = "folder_bundle";
    private static final String ITEM_PREFIX = "ib_";
    private static final String OP_FOLDER_FILE = "op_folder_bundle";
    private static final String OP_ITEM_FILE = "op_item_bundle";
    private static final String ROOT_FOLDER = "kksync";
    private static final String VER_FILE = "ver_bundle";
    private static final String TAG = "kksync";
    /**
     * The account directory is the root folder plus the account id, and every instance path is
     * built under it.
     */
    private String baseDir;

    public static boolean isUnsynced(Context context, String accountId) {
        // An empty account id counts as unsynced. Otherwise an account is unsynced exactly when
        // its folder bundle file does not exist.
        if (TextUtils.isEmpty(accountId)) {
            return true;
        }
        String baseDir = getRootDir(context) + File.separator + accountId;
        String folderBundleFile = baseDir + File.separator + FOLDER_BUNDLE_FILE;
        File bundleFile = new File(folderBundleFile);
        return !bundleFile.exists();
    }

    public static boolean copyAccountData(Context context, String targetId, String destId, boolean removeSrc) {
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(destId)) {
            return false;
        }
        String rootDir = getRootDir(context);
        String targetDir = rootDir + File.separator + targetId;
        String destDir = rootDir + File.separator + destId;
        // The source folder bundle is read first because its folder list names the item bundle
        // files to copy. Without it, nothing is copied and the result is false.
        SyncData.FolderBundle.Builder folderBundle = new SyncFileStore(context, targetId).readFolderBundle();
        if (folderBundle == null) {
            return false;
        }
        // Each file is copied on its own: one failure sets success to false, but the remaining
        // files are still attempted. With removeSrc, a source file is deleted only after its own
        // copy succeeded. The account file is not among the copied files.
        boolean success = true;
        String targetPath = targetDir + File.separator + FOLDER_BUNDLE_FILE;
        File targetFile = new File(targetPath);
        if (!FileUtils.copyFile(targetPath, destDir + File.separator + FOLDER_BUNDLE_FILE)) {
            success = false;
        } else if (removeSrc) {
            targetFile.delete();
        }
        List<SyncData.Folder.Builder> folders = folderBundle.getFolderBuilderList();
        for (SyncData.Folder.Builder folder : folders) {
            if (folder != null) {
                // Item bundle paths use the folder's metadata, with the folder's id as the parent
                // id. A name that would resolve outside the directory counts as a failure.
                String targetPath2 = itemBundlePath(targetDir, folder.getMetadata(), folder.getId());
                String destPath2 = itemBundlePath(destDir, folder.getMetadata(), folder.getId());
                if (targetPath2 == null || destPath2 == null) {
                    success = false;
                    continue;
                }
                targetFile = new File(targetPath2);
                if (!FileUtils.copyFile(targetPath2, destPath2)) {
                    success = false;
                } else if (removeSrc) {
                    targetFile.delete();
                }
            }
        }
        String targetPath3 = targetDir + File.separator + OP_FOLDER_FILE;
        File targetFile2 = new File(targetPath3);
        if (!FileUtils.copyFile(targetPath3, destDir + File.separator + OP_FOLDER_FILE)) {
            success = false;
        } else if (removeSrc) {
            targetFile2.delete();
        }
        String targetPath4 = targetDir + File.separator + OP_ITEM_FILE;
        File targetFile3 = new File(targetPath4);
        if (!FileUtils.copyFile(targetPath4, destDir + File.separator + OP_ITEM_FILE)) {
            success = false;
        } else if (removeSrc) {
            targetFile3.delete();
        }
        String targetPath5 = targetDir + File.separator + VER_FILE;
        File targetFile4 = new File(targetPath5);
        if (!FileUtils.copyFile(targetPath5, destDir + File.separator + VER_FILE)) {
            success = false;
        } else if (removeSrc) {
            targetFile4.delete();
        }
        return success;
    }

    /**
     * No directory is created here; openWriteStream creates it on the first write. An empty
     * account id makes baseDir the root folder itself.
     */
    public SyncFileStore(Context context, String accountId) {
        this.baseDir = getRootDir(context) + File.separator + accountId;
    }

    private static String getRootDir(Context context) {
        File filesDir = context.getFilesDir();
        String rootDir = filesDir.getAbsolutePath() + File.separator + ROOT_FOLDER;
        // Optionally keep the data in the app's external downloads folder instead.
        if (DataListenerRegistry.useExternalStorage()) {
            File dirFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            rootDir = dirFile.getAbsolutePath() + File.separator + ROOT_FOLDER;
        }
        return rootDir;
    }

    private String doingPath(String targetFile) {
        return targetFile + DOING_SUFFIX;
    }

    /**
     * Ends a write. On success the .doing file is renamed to the target path; otherwise the .doing
     * file is deleted and the target is left as it was.
     */
    private void commitFile(String targetFile, boolean success) {
        File doingFile = new File(targetFile + DOING_SUFFIX);
        if (success) {
            doingFile.renameTo(new File(targetFile));
        } else {
            doingFile.delete();
        }
    }

    // Writes to a temporary file first and renames it to the target only on success.
    private boolean writeAtomically(String targetPath, MessageLite msgLite) {
        // The temporary path is the target path plus .doing, in the same directory, so the final
        // rename stays within one directory.
        String path = doingPath(targetPath);
        FileOutputStream os = openWriteStream(path);
        if (os == null) {
            Log.e(TAG, "writeMessage: " + targetPath + " : file I/O error !");
            return false;
        }
        // If serialization fails, the partial .doing file is removed, so a .doing file is renamed
        // into place only after writeTo and close both succeeded.
        try {
            msgLite.writeTo(os);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            commitFile(targetPath, false);
            return false;
        }
        commitFile(targetPath, true);
        return true;
    }

    private static FileOutputStream openWriteStream(String path) {
        // Parent directories must exist or be created first. Null tells the caller to give up.
        if (!FileUtils.createParentDirs(path)) {
            Log.e(TAG, "getWriteFileIO: create dir error !");
            return null;
        }
        FileOutputStream os = null;
        try {
            File file = new File(path);
            // createNewFile does nothing if the file already exists, and FileOutputStream then
            // truncates it, so a stale .doing file from an earlier failed write is overwritten.
            file.createNewFile();
            os = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }

    private static FileInputStream openReadStream(String path) {
        File file = new File(path);
        // A missing file yields null, and each read method returns that null as its own result.
        if (!file.exists()) {
            Log.e(TAG, "getReadFileIO: file: " + path + " don't existed !");
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    private static String itemBundleName(String metadata, String parentId) {
        // For metadata notes and parent id 42, the name is ib_notes_42.
        return ITEM_PREFIX + metadata + "_" + parentId;
    }

    // Returns the item bundle path inside dir, or null if the name resolves outside of it.
    private static String itemBundlePath(String dir, String metadata, String parentId) {
        String name = itemBundleName(metadata, parentId);
        File base = new File(dir);
        try {
            // Both sides are canonicalized, and the base gets a trailing separator. So a parentId
            // of a/../../x, which resolves above the directory, is rejected. So is a sibling
            // directory whose name merely starts with the base directory's name.
            String basePath = base.getCanonicalPath() + File.separator;
            if (!new File(base, name).getCanonicalPath().startsWith(basePath)) {
                Log.e(TAG, "itemBundlePath: invalid item bundle name !");
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The returned path keeps the uncanonicalized form of dir plus name; the check only
        // decides whether a path is returned at all.
        return dir + File.separator + name;
    }

    /**
     * Returns null when the account file is missing or does not parse as an Account.
     */
    public SyncData.Account.Builder readAccount() {
        SyncData.Account.Builder accountLite = null;
        FileInputStream is = openReadStream(this.baseDir + File.separator + ACCOUNT_FILE);
        if (is != null) {
            try {
                SyncData.Account bundleLite = SyncData.Account.parseFrom(is);
                accountLite = bundleLite.toBuilder();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return accountLite;
    }

    public SyncData.ItemBundle.Builder readItemBundle(String metadata, String parentId) {
        SyncData.ItemBundle.Builder itemLite = null;
        // A name rejected by itemBundlePath gives null before any file is touched.
        String path = itemBundlePath(this.baseDir, metadata, parentId);
        if (path == null) {
            return null;
        }
        FileInputStream is = openReadStream(path);
        if (is != null) {
            try {
                SyncData.ItemBundle bundleLite = SyncData.ItemBundle.parseFrom(is);
                itemLite = bundleLite.toBuilder();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemLite;
    }

    public boolean writeAccount(SyncData.Account.Builder keyPair) {
        boolean ret = false;
        // A null builder is logged and reported as false, and any exception thrown while building
        // or writing also ends as false. Every write method in this class follows the same
        // pattern.
        if (keyPair == null) {
            Log.e(TAG, "writeAccount: save data is null !");
        } else {
            try {
                ret = writeAtomically(this.baseDir + File.separator + ACCOUNT_FILE, keyPair.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean writeFolderBundle(SyncData.FolderBundle.Builder bundle) {
        boolean ret = false;
        if (bundle == null) {
            Log.e(TAG, "writeFolderBundle: save data is null !");
        } else {
            try {
                ret = writeAtomically(this.baseDir + File.separator + FOLDER_BUNDLE_FILE, bundle.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean writeItemBundle(SyncData.ItemBundle.Builder bundle) {
        boolean ret = false;
        if (bundle == null) {
            Log.e(TAG, "writeItemBundle: save data is null !");
        } else {
            try {
                // The file name comes from the bundle's own metadata and parent id, so
                // readItemBundle and deleteItemBundle find it with the same pair. An unsafe name
                // leaves ret false and nothing is written.
                String path = itemBundlePath(this.baseDir, bundle.getMetadata(), bundle.getParentId());
                if (path != null) {
                    ret = writeAtomically(path, bundle.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean writeFolderOpBundle(SyncOps.FolderOpBundle.Builder bundle) {
        boolean ret = false;
        if (bundle == null) {
            Log.e(TAG, "writeFolderOpBundle: save data is null !");
        } else {
            try {
                ret = writeAtomically(this.baseDir + File.separator + OP_FOLDER_FILE, bundle.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean writeItemOpBundle(SyncOps.ItemOpBundle.Builder bundle) {
        boolean ret = false;
        if (bundle == null) {
            Log.e(TAG, "writeItemOpBundle: save data is null !");
        } else {
            try {
                ret = writeAtomically(this.baseDir + File.separator + OP_ITEM_FILE, bundle.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean writeVerBundle(SyncOps.VerBundle.Builder bundle) {
        boolean ret = false;
        if (bundle == null) {
            Log.e(TAG, "writeVerBundle: save data is null !");
        } else {
            try {
                ret = writeAtomically(this.baseDir + File.separator + VER_FILE, bundle.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public SyncOps.VerBundle.Builder readVerBundle() {
        SyncOps.VerBundle.Builder verLite = null;
        FileInputStream is = openReadStream(this.baseDir + File.separator + VER_FILE);
        if (is != null) {
            try {
                SyncOps.VerBundle bundleLite = SyncOps.VerBundle.parseFrom(is);
                verLite = bundleLite.toBuilder();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return verLite;
    }

    public boolean deleteItemBundle(String metadata, String parentId) {
        // Empty metadata or an empty parent id is refused before any path is built. The result is
        // whatever File.delete returns, so a missing file also gives false.
        if (TextUtils.isEmpty(metadata) || TextUtils.isEmpty(parentId)) {
            Log.e(TAG, "deleteItemBundle: metadata or parent id is null !");
            return false;
        }
        String path = itemBundlePath(this.baseDir, metadata, parentId);
        if (path == null) {
            return false;
        }
        return new File(path).delete();
    }

    /**
     * copyAccountData depends on this returning null when the folder bundle is missing, which
     * makes it skip the whole copy.
     */
    public SyncData.FolderBundle.Builder readFolderBundle() {
        SyncData.FolderBundle.Builder folderBundle = null;
        FileInputStream is = openReadStream(this.baseDir + File.separator + FOLDER_BUNDLE_FILE);
        if (is != null) {
            try {
                SyncData.FolderBundle bundle = SyncData.FolderBundle.parseFrom(is);
                folderBundle = bundle.toBuilder();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return folderBundle;
    }

    public SyncOps.FolderOpBundle.Builder readFolderOpBundle() {
        SyncOps.FolderOpBundle.Builder folderBundle = null;
        FileInputStream is = openReadStream(this.baseDir + File.separator + OP_FOLDER_FILE);
        if (is != null) {
            try {
                SyncOps.FolderOpBundle bundle = SyncOps.FolderOpBundle.parseFrom(is);
                folderBundle = bundle.toBuilder();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return folderBundle;
    }

    public SyncOps.ItemOpBundle.Builder readItemOpBundle() {
        SyncOps.ItemOpBundle.Builder folderBundle = null;
        FileInputStream is = openReadStream(this.baseDir + File.separator + OP_ITEM_FILE);
        if (is != null) {
            try {
                SyncOps.ItemOpBundle bundle = SyncOps.ItemOpBundle.parseFrom(is);
                folderBundle = bundle.toBuilder();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return folderBundle;
    }

    public void clearAll() {
        // Deletes only regular files directly inside the account directory, including any leftover
        // .doing files. Subdirectories and the directory itself remain. A missing directory makes
        // listFiles return null, so nothing happens.
        File dir = new File(this.baseDir);
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File file : listFiles) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
