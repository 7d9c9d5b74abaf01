/*
 * Wraps the system WifiManager to scan, save, enable, look up and remove networks by SSID or by
 * BSSID. Scan results are sorted strongest first before use, and saved configurations are found by
 * matching SSID or BSSID to get a network id. The connect methods reuse a saved id or add a
 * WPA-PSK configuration built from the scan list, then enable it. The callback form of
 * doConnectSSID can first offer to switch Wi-Fi on, then polls the connection every 1.5 s and
 * reports a result code.
 */
package com.syvivel.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.base.popup.ToastPopupWindow;
import com.syvivel.common.impl.OnIntListener;

import java.util.ArrayList;
import java.util.List;

public class WifiUtils extends BaseHelper {

    private WifiManager wifiManager; //wifi服务

    /**
     * Both counters are reset at the start of each doConnectSSID call and read by its polling
     * task.
     */
    private int completedCount; //连接成功的次数
    private int checkCount; //连接wifi的次数

    public WifiUtils(Activity activity) {
        super(activity);
        this.wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The scan only starts here; results arrive later, so an immediate getScanResults may
        // still return the previous list.
        doStartScan();
    }

    /**
     * Sorts the given list in place with a bubble sort on signal level, strongest first, and
     * returns that same list; for example levels -70, -50, -60 become -50, -60, -70.
     */
    public static List<ScanResult> ascWifiLevel(List<ScanResult> WifiList) {
        ScanResult wifi_temp;
        final int size = WifiList.size();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size - 1; j++) {
                if (WifiList.get(j).level < WifiList.get(j + 1).level) {
                    wifi_temp = WifiList.get(j);
                    WifiList.set(j, WifiList.get(j + 1));
                    WifiList.set(j + 1, wifi_temp);
                }
            }
        }
        return WifiList;
    }

    /**
     * 添加一个网络
     *
     * @param wifiList
     * @param SSID
     * @param password
     * @return 成功返回网络ID，否则为-1
     */
    public int addWifiConfig(List<ScanResult> wifiList, String SSID, String password) {

        int wifiId = -1;
        // Several scan entries can share an SSID, one per access point, so each match is tried
        // until addNetwork returns an id; no match or an empty list leaves -1.
        for (int i = 0; i < wifiList.size(); i++) {
            ScanResult wifi = wifiList.get(i);
            if (wifi.SSID.equals(SSID)) {
                WifiConfiguration wifiConfig = new WifiConfiguration();
                wifiConfig.SSID = "\"" + wifi.SSID + "\"";//\"转义字符，代表"
                // Wrapping the password in quotes makes the platform read it as an ASCII
                // passphrase, not a hex key.
                wifiConfig.preSharedKey = "\"" + password + "\"";//WPA-PSK密码
                wifiConfig.hiddenSSID = false;
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
                wifiId = wifiManager.addNetwork(wifiConfig);//将配置好的特定WIFI密码信息添加,添加完成后默认是不激活状态，成功返回ID，否则为-1
                if (wifiId != -1) {
                    return wifiId;
                }
            }
        }
        return wifiId;
    }

    /**
     * 添加一个网络
     *
     * @param wifiList
     * @param BSSID
     * @param password
     * @return 成功返回网络ID，否则为-1
     */
    public int addWifiConfigBSSID(List<ScanResult> wifiList, String BSSID, String password) {

        int wifiId = -1;
        for (int i = 0; i < wifiList.size(); i++) {
            ScanResult wifi = wifiList.get(i);
            // The BSSID match ignores case, and the saved configuration is pinned to that access
            // point's BSSID.
            if (wifi.BSSID.toLowerCase().equals(BSSID.toLowerCase())) {
                WifiConfiguration wifiConfig = new WifiConfiguration();
                wifiConfig.SSID = "\"" + wifi.SSID + "\"";//\"转义字符，代表"
                wifiConfig.BSSID = wifi.BSSID;
                wifiConfig.preSharedKey = "\"" + password + "\"";//WPA-PSK密码
                wifiConfig.hiddenSSID = false;
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
                wifiId = wifiManager.addNetwork(wifiConfig);//将配置好的特定WIFI密码信息添加,添加完成后默认是不激活状态，成功返回ID，否则为-1
                if (wifiId != -1) {
                    return wifiId;
                }
            }
        }
        return wifiId;
    }

    /**
     * 禁掉某个Wifi连接
     */
    public void disableNetwork(int wifiId) {
        wifiManager.disableNetwork(wifiId);
        wifiManager.disconnect();
    }

    /**
     * 禁掉某个Wifi连接
     */
    public void disableNetworkBSSID(String BSSID) {
        // If no saved configuration has this BSSID, -1 is passed as the id.
        wifiManager.disableNetwork(isConfigurationBSSID(BSSID));
        wifiManager.disconnect();
    }

    /**
     * 根据SSID和密码连接wifi
     *
     * @param SSID
     * @param password
     */
    public boolean doConnect(String SSID, String password) {

        int wifiId = isConfiguration(SSID);
        boolean conn;
        // When addWifiConfig also fails, -1 reaches doConnectWifi, which returns false unless a
        // saved configuration carries that id.
        if (-1 == wifiId) {
            wifiId = addWifiConfig(getScanResults(), SSID, password);
            conn = doConnectWifi(wifiId);
        } else {
            conn = doConnectWifi(wifiId);
        }
        return conn;
    }

    /**
     * 根据SSID和密码连接wifi
     *
     * @param SSID
     * @param password
     * @param onIntListener  1：成功 2：失败 3：超时 4：连接失败
     */
    public void doConnectSSID(final String SSID, final String password, final OnIntListener onIntListener) {
        checkCount = 0;
        completedCount = 0;
        final Handler handler = new Handler();
        final Runnable checker = new Runnable() {
            @Override
            public void run() {
                // The first check runs 1.5 s after the connect request, so the timeout result 3
                // comes on the 11th check, about 16.5 s in.
                checkCount = checkCount + 1;
                Log.e("connWifiPositionMax", "" + checkCount);
                String conSSID = getWifiInfo().getSSID();
                if (conSSID != null && (conSSID.replace("\"", "")).equals(SSID)) {
                    String state = getWifiInfo().getSupplicantState().toString();
                    Log.e("state", state);
                    // Two COMPLETED readings are needed before success is reported, so one brief
                    // COMPLETED state is not enough.
                    if (state.equals("COMPLETED")) {
                        completedCount = completedCount + 1;
                    } else if (state.equals("DISCONNECTED")) {
                        // A DISCONNECTED state ends the polling with result 2 only if it is seen
                        // on exactly the 10th check; on any other check, polling continues.
                        if (onIntListener != null && checkCount == 10) {
                            onIntListener.callback(2);
                            return;
                        }
                    }
                }

                // The success test comes before the timeout test, so a second COMPLETED reading on
                // the 11th check still reports 1.
                if (completedCount >= 2) {
                    if (onIntListener != null) {
                        onIntListener.callback(1);
                    }
                    return;
                }
                if (checkCount > 10) {
                    if (onIntListener != null) {
                        onIntListener.callback(3);
                    }
                    return;
                }
                handler.postDelayed(this, 1500);
            }
        };

        // Choosing "开启" enables Wi-Fi and, once the state has left ENABLING, calls this method
        // again. That repeat checks isWifiOpen() anew, so the dialog comes back if Wi-Fi did not reach ENABLED.
        if (!isWifiOpen()) {
            ToastPopupWindow toastPopupWindow = new ToastPopupWindow(getActivity());
            toastPopupWindow.setContent("WIFI未开启，是否需要开启WIFI？");
            toastPopupWindow.setOnClickRightListener("开启", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchWifi(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                                handler.postDelayed(this, 1500);
                            } else {
                                doConnectSSID(SSID, password, onIntListener);
                            }
                        }
                    }, 1500);
                }
            });
            toastPopupWindow.setOnClickLeftListener("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining reports 2, the same code as a DISCONNECTED state on the 10th
                    // check.
                    if (onIntListener != null) {
                        onIntListener.callback(2);
                    }
                }
            });
            toastPopupWindow.show();
        } else {
            if (doConnect(SSID, password)) {
                // 设置延迟检查，1.5秒检查一次
                handler.postDelayed(checker, 1500);
            } else {
                if (onIntListener != null) {
                    // Result 4 means no saved or newly added configuration could be enabled, so no
                    // polling is started.
                    onIntListener.callback(4);
                }
            }
        }
    }

    /**
     * 根据BSSID和密码连接wifi
     *
     * @param BSSID
     * @param password
     */
    public boolean doConnectSSID(String BSSID, String password) {

        // Matches the argument as a BSSID, ignoring case, first against saved configurations and
        // then against the sorted scan list.
        int wifiId = isConfigurationBSSID(BSSID);
        if (-1 == wifiId) {
            wifiId = addWifiConfigBSSID(getScanResults(), BSSID, password);
        }
        return doConnectWifi(wifiId);
    }

    /**
     * 连接配置好的网络
     *
     * @param wifiId
     */
    public boolean doConnectWifi(int wifiId) {
        // 获取wifi配置中心
        List<WifiConfiguration> mWifiConfiguration = getConfiguration();

        // 检测wifiConfiguration中是否存在wifiId
        WifiConfiguration wifiConfig = null;
        for (int i = 0; i < mWifiConfiguration.size(); i++) {
            WifiConfiguration wc = mWifiConfiguration.get(i);
            // Only an id present in the saved configurations is enabled; otherwise false is
            // returned without calling enableNetwork.
            if (wc.networkId == wifiId) {
                wifiConfig = wc;
                break;
            }
        }
        if (wifiConfig == null) {
            return false;
        }
        // Passing true asks the platform to connect to this network now and to disable the other
        // saved networks.
        boolean doConn = wifiManager.enableNetwork(wifiId, true);//第二个参数表示是否立即尝试连接
        // 失败时重试一次
        if (!doConn) {
            ALog.e("ConnectWifi", String.valueOf(wifiConfig.status));
            doConn = wifiManager.enableNetwork(wifiId, true);
        }
        return doConn;
    }

    /**
     * 搜索WIFI
     */
    public void doStartScan() {
        wifiManager.startScan();
    }

    /**
     * 获取网络加密方式
     *
     * @param SSID
     */
    public String getCipherType(String SSID) {
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        // The first scan entry whose SSID matches decides the result; entries with empty
        // capabilities are skipped.
        for (ScanResult scanResult : scanResultList) {
            if (TextUtils.isEmpty(scanResult.SSID) || !scanResult.SSID.equals(SSID)) {
                continue;
            }
            String capabilities = scanResult.capabilities;
            if (TextUtils.isEmpty(capabilities)) {
                continue;
            }
            // WPA is tested before WEP, so a capabilities string such as "[WPA2-PSK-CCMP][ESS]"
            // gives "WAP", and an open "[ESS]" network gives null.
            if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                return "WAP";
            } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                return "WEP";
            }
            return null;
        }
        return null;
    }

    /**
     * 获取已保存的WIFI配置列表
     */
    public List<WifiConfiguration> getConfiguration() {
        return wifiManager.getConfiguredNetworks();
    }

    /**
     * 获取附近WIFI列表
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> list = wifiManager.getScanResults();
        // The platform's list is reordered in place, strongest signal first.
        list = ascWifiLevel(list);//从大到小排序
        return list;
    }

    /**
     * 获取WIFI对象
     */
    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * 判断是否曾经连接过
     *
     * @param SSID
     * @return 存在则返回对应id，不存在返回-1
     */
    public int isConfiguration(String SSID) {
        List<WifiConfiguration> mWifiConfiguration = getConfiguration();
        if (mWifiConfiguration != null) {
            for (int i = 0; i < mWifiConfiguration.size(); i++) {
                // An empty SSID never matches. The match is exact against the stored SSID, which
                // WifiConfiguration keeps in quotes; the argument may be given with or without them.
                if ((!TextUtils.isEmpty(mWifiConfiguration.get(i).SSID)) && (!TextUtils.isEmpty(SSID))) {
                    if (mWifiConfiguration.get(i).SSID.equals(SSID) || mWifiConfiguration.get(i).SSID.equals("\"" + SSID + "\"")) {
                        return mWifiConfiguration.get(i).networkId;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 判断是否曾经连接过
     *
     * @param BSSID
     * @return 存在则返回对应id，不存在返回-1
     */
    public int isConfigurationBSSID(String BSSID) {
        List<WifiConfiguration> mWifiConfiguration = getConfiguration();
        if (mWifiConfiguration != null) {
            for (int i = 0; i < mWifiConfiguration.size(); i++) {
                // Saved entries without a BSSID are skipped; the first case-insensitive match
                // wins.
                if (mWifiConfiguration.get(i).BSSID != null && mWifiConfiguration.get(i).BSSID.toLowerCase().equals(BSSID.toLowerCase())) {
                    return mWifiConfiguration.get(i).networkId;
                }
            }
        }
        return -1;
    }

    /**
     * 判断是否已连接该wifi
     *
     * @param wifiInfo
     */
    public boolean isConn(WifiInfo wifiInfo) {
        WifiInfo curWifiInfo = getWifiInfo();
        // Both the BSSID and the SSID must equal those of the current connection.
        if ((wifiInfo.getBSSID().equals(curWifiInfo.getBSSID())) && (wifiInfo.getSSID().equals(curWifiInfo.getSSID()))) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否已连接该wifi
     *
     * @param BSSID
     */
    public boolean isConnBSSID(String BSSID) {
        WifiInfo curWifiInfo = getWifiInfo();
        // Only the argument is lowercased; the current BSSID is compared as the platform reports
        // it.
        if ((BSSID.toLowerCase().equals(curWifiInfo.getBSSID()))) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否在已知的WIFI范围内
     *
     * @param wifiInfo
     */
    public boolean isRange(WifiInfo wifiInfo) {
        List<ScanResult> wifiList = getScanResults();
        String curSSID = wifiInfo.getSSID();
        for (int i = 0; i < wifiList.size(); i++) {
            // WifiInfo gives the SSID in quotes and ScanResult without them, so quotes are added
            // to the scan side before comparing.
            if (curSSID.equals("\"" + wifiList.get(i).SSID + "\"")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否在已知的WIFI范围内
     *
     * @param BSSID
     */
    public boolean isRangeBSSID(String BSSID) {
        List<ScanResult> wifiList = getScanResults();
        for (int i = 0; i < wifiList.size(); i++) {
            if (BSSID.toLowerCase().equals(wifiList.get(i).BSSID.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * wifi是否打开
     */
    public boolean isWifiOpen() {
        if (wifiManager == null) {
            return false;
        }
        // ENABLING, DISABLING and UNKNOWN all count as not open.
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * 删除WIFI网络
     *
     * @param wifiId
     */
    public void removeNetword(int wifiId) {
        wifiManager.removeNetwork(wifiId);
        // Unlike removeNetwork(int), this also calls saveConfiguration after the removal.
        wifiManager.saveConfiguration();
    }

    /**
     * 删除WIFI网络
     *
     * @param wifiId
     */
    public void removeNetwork(int wifiId) {
        wifiManager.removeNetwork(wifiId);
    }

    /**
     * 删除WIFI
     *
     * @param SSID
     */
    public void removeNetwork(String SSID) {
        // An SSID with no saved configuration passes -1 as the id.
        removeNetwork(isConfiguration(SSID));
    }

    /**
     * 按BSSID前缀搜索WIFI
     */
    public List<ScanResult> searchWifi(String BSSID) {
        List<ScanResult> wifiList = getScanResults();
        List<ScanResult> deviceList = new ArrayList<>();
        for (int i = 0; i < wifiList.size(); i++) {
            // Case-insensitive prefix match: "AA:BB" matches "aa:bb:cc:11:22:33", and the results
            // keep the strongest-first order.
            if (wifiList.get(i).BSSID.toLowerCase().indexOf(BSSID.toLowerCase()) == 0) {
                deviceList.add(wifiList.get(i));
            }
        }
        return deviceList;
    }

    /**
     * 打开关闭wifi
     *
     * @param enable
     */
    public void switchWifi(boolean enable) {
        if (wifiManager == null) {
            return;
        }
        // setWifiEnabled is called only when the state differs, but since ENABLING counts as
        // closed, switchWifi(true) during ENABLING calls it again.
        if (isWifiOpen() != enable) {
            wifiManager.setWifiEnabled(enable);
        }
    }
}
