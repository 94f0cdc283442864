/*
 * Holds integer codes for connection outcomes in separate hex ranges: 0xF0xx reconnect actions,
 * 0xD000 service discovery, 0xE0xx errors, where the four numbered errors each set one low bit
 * above 0xE000.
 */
package ca.soldator.enums;

public class BLEConnectError {
    public static final int _RECONNECT_COMMON = 0xF001;  // 重连
    public static final int _RECONNECT_REMOVE_BOND = 0xF002;  // 移除Bond
    public static final int DISCOVER_SERVICE_OK = 0xD000;  // 发现service
    public static final int _ERROR_UNKNOWN = 0xE000;         // 未知错误
    public static final int _ERROR_133 = 0xE001;             // 错误-133
    public static final int _ERROR_34 = 0xE002;              // 错误-34
    public static final int _ERROR_FIRMWARE_DAMAGE = 0xE004; // 固件损坏
    public static final int _ERROR_8 = 0xE008;
}
