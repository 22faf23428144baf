// Stand-in for the Tencent QQ SDK (can't be had here): the error a QQ call reports.
package com.tencent.tauth;

public class UiError {
    /**
     * Only a message here; the QQ SDK's UiError also has errorCode and errorDetail.
     */
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
