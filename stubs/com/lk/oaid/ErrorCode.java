// Stand-in for the OAID helper's error codes (library not served here).
package com.lk.oaid;

public enum ErrorCode {
    NOT_SUPPORT
}
