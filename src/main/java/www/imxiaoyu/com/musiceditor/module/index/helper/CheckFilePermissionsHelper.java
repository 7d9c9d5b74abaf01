/*
 * Allows folder work only when the path names an existing directory the app can both read and
 * write. A null path, a missing folder or a plain file all fail the same way: the given toast is
 * shown and false is returned.
 */
package www.imxiaoyu.com.musiceditor.module.index.helper;

import android.app.Activity;

import com.syvivel.common.base.popup.ToastPopup;

import java.io.File;

/**
 * 检测文件夹的读写权限，没有权限时弹窗提示
 */
public class CheckFilePermissionsHelper {

    private Activity activity;

    public CheckFilePermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param folder 需要读写的文件夹
     * @param toast  没有权限时的提示语
     * @return 能读写时为 true
     */
    public boolean check(String folder, String toast) {
        File file = folder == null ? null : new File(folder);
        if (file != null && file.isDirectory() && file.canRead() && file.canWrite()) {
            return true;
        }
        ToastPopup.showByToast(activity, toast);
        return false;
    }
}
