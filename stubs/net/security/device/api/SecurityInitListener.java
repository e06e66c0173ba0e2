// Stand-in for the Aliyun device SDK's init listener (SDK not served here).
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int code);
}
