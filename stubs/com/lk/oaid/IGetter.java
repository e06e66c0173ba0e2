// Stand-in for the OAID helper's callback (library not served here).
package com.lk.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(ErrorCode error, Exception e);
}
