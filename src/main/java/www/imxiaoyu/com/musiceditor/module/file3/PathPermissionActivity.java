/*
 * Requests and checks a persisted Storage Access Framework tree grant for a directory under
 * primary external storage. Callers use startThisActivity. If a persisted read grant already
 * matches the tree URI built from the path, the listener is told true at once. Otherwise the
 * listener is kept in a static field and this activity opens with the path as an extra. The button
 * launches the system folder picker, and onActivityResult persists the returned grant, rechecks
 * the path, reports once and finishes.
 */
package www.imxiaoyu.com.musiceditor.module.file3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;

public class PathPermissionActivity extends BaseAppActivity {
    /**
     * Static so that the activity started by startThisActivity can reach the caller's listener. It
     * is cleared once the result has been delivered.
     */
    private static OnBooleanListener onBooleanListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_path_permission;
    }

    @Override
    protected void onCreateActivity() {
        initTitle("请求权限");
        setTitleBack();
    }

    /**
     * Set from the "path" extra in initData and read again in onActivityResult to recheck the
     * grant.
     */
    private String path;

    @Override
    protected void initData() {
        path = getIntent().getStringExtra("path");
        // A null or empty extra shows a toast and finishes, so the picker is never offered without
        // a path.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(getActivity(), "路径为空");
            getActivity().finish();
            return;
        }

    }

    @Override
    protected void initView() {
        findView(R.id.tv_start_permission, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 申请授权
                PathPermissionActivity.startFor(path, getActivity(), PATH_REQUEST_CODE);
            }
        });
    }

    /**
     * onActivityResult ignores results for any other request code.
     */
    private final int PATH_REQUEST_CODE = 9527;

    /**
     * 生成指定路径的 Uri.
     *
     * @param path 具体的目录路径
     * @return 转换后的文件uri
     */
    public static String changeToUri(String path) {
        if (path.endsWith("/")) {
            // 去除末尾的"/"
            path = path.substring(0, path.length() - 1);
        }
        return "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A"
        + path.replace("/storage/emulated/0/", "").replace("/", "%2F");
    }


    /** 生成指定路径对应的授权树 Uri
     *
     * */
    public static String changeToUri3(String path) {
        // Unlike changeToUri, a trailing slash is kept and encoded.
        // "/storage/emulated/0/Android/data/x" becomes the tree URI ending
        // "primary%3AAndroid%2Fdata%2Fx".
        String str = path.replace("/storage/emulated/0/", "");
        str = str.replace("/", "%2F");
        StringBuilder sb = new StringBuilder();
        sb.append("content://com.android.externalstorage.documents/tree/primary%3A");
        sb.append(str);
        return sb.toString();
    }

    /**
     * 判断是否已经真实授权
     *
     * @param context 上下文。
     * @return 已持有 Android/data 目录的读权限时返回 true
     */
    public static boolean isGrant(Context context) {
        // Below KitKat there are no persisted URI grants to inspect, so the answer is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission :
                permissions) {
            // Only a read grant on exactly the Android/data tree counts, and a grant on one of its
            // subfolders does not match.
            if (permission.isReadPermission()
                    && permission.getUri().toString().equals(
                            "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata")) {
                return true;
            }
        }
        return false;
    }

    /** 判断指定路径是否已经授权
     *
     * */
    public static boolean isGrantForPath(Context context,String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : permissions) {
            if (permission.isReadPermission()) {
                // Exact string equality means a grant on a parent tree does not count for a child
                // path.
                if (permission.getUri().toString().equals(changeToUri3(path))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 通过 SAF 读取目录下的文件
     * */
    public static List<DocumentFile> read(Activity activity, String path) {
        List<DocumentFile> pathList = new ArrayList<>();
        // 获得根的 DocumentFile
        DocumentFile pickedDir = DocumentFile.fromTreeUri(activity, Uri.parse(changeToUri3(path)));
        if (pickedDir.isDirectory()) {
            pathList.addAll(Arrays.asList(pickedDir.listFiles()));
        } else {
            ALog.e("是文件");
        }
        return pathList;
    }

    /***
     * 启动 指定路径的授权
     */
    public static void startFor(String path, Activity activity, int code) {
        // The picker opens at a document inside the Android/data tree that matches the path.
        Uri uri = Uri.parse(changeToUri(path));
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // 授予读写、持久化及前缀权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        // EXTRA_INITIAL_URI is only set on API 26 and above, and older versions open at the
        // picker's default location.
        if (Build.VERSION.SDK_INT >= 26) {
            // 指定初始路径
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        activity.startActivityForResult(intent, code);
    }

    /** 启动访问根目录 要求的权限
     *
     * */
    public static void startForRoot(Activity activity, int code) {
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        StringBuilder sb = new StringBuilder();
        sb.append(changeToUri(rootPath));
        sb.append("/document/primary%3A");
        String str1 = Environment.getExternalStorageDirectory().getPath().replace("/storage/emulated/0/", "");
        String str = str1.replace("/", "%2F");
        sb.append(str);
        Uri f = Uri.parse(sb.toString());
        // The DocumentFile's URI for the Android/data tree becomes the picker's starting location.
        DocumentFile root = DocumentFile.fromTreeUri(activity, uri);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        int perFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
        // setFlags replaces any flags already on the intent, rather than adding to them as
        // startFor does.
        intent.setFlags(perFlags);
        // 初始路径使用 Android/data 目录
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, root.getUri());
        activity.startActivityForResult(intent, code);
    }

    /**
     * 已授权则直接回调, 否则打开授权页面
     * @param activity 发起请求的页面
     * @param checkPath 需要授权的路径
     * @param listener 授权结果回调
     */
    public static void startThisActivity(Activity activity, String checkPath,OnBooleanListener listener) {
        // With a grant already present, no activity is started and the static listener is left
        // untouched.
        if (isGrantForPath(activity,checkPath)) {
            if (listener != null) {
                listener.callback(true);
            }
            return;
        }
        // Only one pending listener is held, so a second request made before the first one
        // finishes replaces it.
        onBooleanListener = listener;
        Intent intent = new Intent(activity, PathPermissionActivity.class);
        intent.putExtra("path", checkPath);
        activity.startActivity(intent);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent, such as from a cancelled picker, returns early, and the stored listener
        // is neither called nor cleared.
        if (intent == null) {
            return;
        }
        if (requestCode == PATH_REQUEST_CODE) {
            Uri uri = intent.getData();
            if (uri != null) {
                ALog.e("授权回调");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 获取持久化权限
                    getContentResolver().takePersistableUriPermission(uri,
                            intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    // The check runs against the requested path, not the returned URI, so a grant
                    // on a different folder reports false.
                    boolean granted = isGrantForPath(this, path);
                    ALog.e(granted ? "权限允许" : "权限拒绝");
                    if (onBooleanListener != null) {
                        onBooleanListener.callback(granted);
                        // Clearing the listener after the callback stops a later result from
                        // calling it a second time.
                        onBooleanListener = null;
                    }
                    finish();

                } else {
                    // Before KitKat the grant cannot be persisted, so the caller is told false.
                    ALog.e("权限拒绝");
                    if (onBooleanListener != null) {
                        onBooleanListener.callback(false);
                        onBooleanListener = null;
                    }
                    finish();
                }
            }
        }
    }



}
