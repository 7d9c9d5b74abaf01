/*
 * Reads an installed package's signing certificates and turns one of them into a hex digest
 * string. getSingInfo ties the other two together: it fetches the signatures, then hashes one of
 * them with getSignatureString. The constant named SHA1 holds the algorithm name "MD5".
 */
package com.syvivel.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppInfoUtils {
    public static final String SHA1 = "MD5";

    /**
     * 获得sha1/md5字符串
     *
     * @param sign
     * @return
     */
    public static String getSignatureString(Signature sign, String shaCode) {
        byte[] cert = sign.toByteArray();
        byte[] sha1 = null;
        // "error!" is returned when the named digest algorithm is not available.
        String sign_str = "error!";
        try {
            MessageDigest md = MessageDigest.getInstance(shaCode);
            if (md != null) {
                sha1 = md.digest(cert);
                StringBuilder hexSha1 = new StringBuilder();
                for (byte b : sha1) {
                    // OR-ing 0x100 makes every byte print as three hex digits, and substring keeps
                    // the last two. For example, 0x0a gives "10a", which becomes "0a". The output
                    // is lowercase and has no separators.
                    hexSha1.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
                }
                sign_str = hexSha1.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sign_str;
    }

    /**
     * 获得证书数组集合
     *
     * @param context
     * @param packageName
     * @return
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        Signature[] signs = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            signs = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            // For an unknown package, the error is printed and null is returned.
            e.printStackTrace();
        }
        return signs;
    }

    /**
     * 获得签名
     *
     * @param context
     * @param packageName 包名
     * @return APK签名
     */
    public static String getSingInfo(Context context, String packageName, String shaCode) {
        String sign = null;
        Signature[] signs = getSignatures(context, packageName);
        if (signs == null) {
            return sign;
        }
        for (Signature s : signs) {
            // A value is produced only when shaCode equals "MD5". In that case, only the first
            // signature is hashed before break. Any other shaCode leaves the result null.
            if (SHA1.equals(shaCode)) {
                sign = getSignatureString(s, SHA1);
                break;
            }
        }
        return sign;
    }
}
