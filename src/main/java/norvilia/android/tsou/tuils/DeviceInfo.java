/*
 * Plain holder of device details; machineType and screenType take the codes declared here, such as
 * 2 for a pad.
 */
package norvilia.android.tsou.tuils;

public class DeviceInfo {
    public static final int MACHINE_TYPE_ANDROID_PHONE = 1;

    public static final int SCREEN_TYPE_PHONE = 1;
    public static final int SCREEN_TYPE_PAD = 2;

    public String manufacturer;
    public String model;
    public int sdkVersion;
    public String cpuVersion;
    public int machineType;
    public int screenWidth;
    public int screenHeight;
    public int screenType;
}
