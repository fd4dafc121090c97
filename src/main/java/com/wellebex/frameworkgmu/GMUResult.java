/*
 * Integer result codes for GMU handling: 0 means success, and each negative value names a distinct
 * failure such as bad parameters or a caught exception.
 */
package com.wellebex.frameworkgmu;

public class GMUResult {
    public static final int RESULT_OK                    = 0;
    public static final int RESULT_ERROR_PARAM           = -1;
    /**
     * GMU解析错误
     */
    public static final int RESULT_ERROR_NO_PAGES        = -2;
    /**
     * GMU解析后无内容
     */
    public static final int RESULT_ERROR_NULL_GMU        = -3;
    /**
     * GMU内容不合法
     */
    public static final int RESULT_ERROR_INVALID_GMU     = -4;

    public static final int RESULT_ERROR_CATCH_EXCEPTION = -5;

}
