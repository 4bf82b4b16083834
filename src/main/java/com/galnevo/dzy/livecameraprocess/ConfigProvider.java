/*
 * Holds app-wide static settings: fixed server base addresses, screen metrics that init fills in,
 * and a device and app detail map that is built once on first use. init must run before
 * getSystemInfo, because that map is filled through sys_info_util, which only init assigns; in the
 * other order the first build throws a NullPointerException. After the first build, every caller
 * gets the same HashMap instance back, so a change one caller makes to it is seen by all later
 * callers.
 */
package com.galnevo.dzy.livecameraprocess;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;

public class ConfigProvider {
    public static boolean isTestVersion = false;//是否为集成测试环境


    public static String server="http://www.app-host.example:8082/";
    /**
     * Computed once when the class loads, so assigning a new value to server later leaves
     * interfaceRoot unchanged.
     */
    public static String interfaceRoot=server+"interface/";
    public static String interfaceXxy="http://app.partner-host.example/api";
    public static String serverXxy="http://app.partner-host.example/";
    public static SystemUtil sys_info_util;//系统及app信息获取制作
    /**
     * This field and the five metric fields below stay 0 until init runs.
     */
    public static int width_px=0;
    public static int height_px=0;
    public static float density=0;
    public static int dpi=0;
    public static int width_dp=0;
    public static int height_dp=0;

    /**
     * Reads the default display's metrics and stores the pixel size, density, dpi and dp size,
     * then creates the SystemUtil used by getSystemInfo. Width in dp is pixels divided by density,
     * truncated by the int cast: 1080 px at density 3.0 gives 360 dp, and 1080 px at 2.75 gives
     * 392.7, stored as 392.
     */
    public static void init(Context ct){
        WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        int screenHeight = (int) (height / density);// 屏幕高度(dp)
        ConfigProvider.width_px=width;
        ConfigProvider.height_px=height;
        ConfigProvider.density=density;
        ConfigProvider.dpi=densityDpi;
        ConfigProvider.width_dp=screenWidth;
        ConfigProvider.height_dp=screenHeight;
        sys_info_util=new SystemUtil(ct);
    }


    /**
     * Cache for getSystemInfo; it stays null until the first call completes its build.
     */
    private static HashMap<String,String> sysInfoList=null;

    public static HashMap<String, String> getSystemInfo() {
        HashMap<String,String> list;
        // Later calls return the cached map as it is, so values captured on the first call, such
        // as the current time in the 系统3 entry, are never refreshed.
        if(sysInfoList!=null){
            list = sysInfoList;
        }else{
            list = new HashMap<String,String>();
            list.put("app_sign",sys_info_util.AppSignature());
            list.put("app_name", sys_info_util.AppName());
            // The int version code is joined with "" to turn it into a String; the screen sizes
            // below use the same trick.
            list.put("app_version_code",sys_info_util.VersionCode() + "");
            list.put("app_version", sys_info_util.VersionName());
            list.put("app_package",sys_info_util.PackgeName());
            list.put("手机IMEI号",sys_info_util.IMEI());
            list.put("手机IMSI", sys_info_util.IMSI());
            list.put("手机号", sys_info_util.Num());
            list.put("手机产品序列号", sys_info_util.SN());
            list.put("手机SIM号", sys_info_util.SIM());
            list.put("手机ID", sys_info_util.ID());
            list.put("手机mac地址",sys_info_util.MAC());
            list.put("系统国家",sys_info_util.Country());
            list.put("系统语言",sys_info_util.Language());
            list.put("屏幕高",sys_info_util.Height()+"");
            list.put("屏幕宽",sys_info_util.Width()+"");
            list.put("系统版本名",android.os.Build.VERSION.RELEASE);
            list.put("系统版本号",android.os.Build.VERSION.SDK_INT+"");
            list.put("系统型号",android.os.Build.MODEL);
            list.put("系统定制商",android.os.Build.BRAND);
            list.put("系统主板",android.os.Build.BOARD);
            list.put("手机制造商",android.os.Build.PRODUCT);
            list.put("系统2",android.os.Build.HOST);
            // Two values share one entry: the build time and the current clock in milliseconds,
            // separated by four spaces.
            list.put("系统3",android.os.Build.TIME+"    "+System.currentTimeMillis());
            list.put("系统4",android.os.Build.USER);
            list.put("系统硬件制造商",android.os.Build.MANUFACTURER);
            list.put("builder类型",android.os.Build.TYPE);
            // The map is cached only after every put succeeds, so if any SystemUtil call throws,
            // nothing is cached and the next call builds the map again.
            sysInfoList=list;
        }
        return list;
    }
}
