/*
 * Keeps a device-type code string in a lazily created singleton. The string is null until
 * setupDeviceTypeString runs, and that method sets it to the ANDROID code once. The enum maps
 * platform names to numeric string codes, and only ANDROID is used here.
 */
package ru.welsavia.channelone.tv1player.util;

public class DeviceTypeHelper {

    /**
     * volatile makes the double-checked locking in getInstance see a fully built object.
     */
    private static volatile DeviceTypeHelper instance;

    private String deviceType = null;

    public static DeviceTypeHelper getInstance() {
        DeviceTypeHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (DeviceTypeHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DeviceTypeHelper();
                }
            }
        }
        return localInstance;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setupDeviceTypeString() {
        // Sets the value once; later calls keep the first value, so getDeviceType returns "3".
        if (deviceType == null) {
            deviceType = DeviceTypeCode.ANDROID.toString();
        }
    }

    private enum DeviceTypeCode {
        UNDEFINED("0"),
        IOS("2"),
        ANDROID("3"),
        OTHER("7");

        private final String value;

        DeviceTypeCode(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
