/*
 * Integer status codes returned by GmuManager.openGmu: zero means success and every failure code
 * is negative, so callers can test for a result below zero.
 */
package com.wellebex.gmubase.manager;

public class GmuResults {
    public static final int RES_OK = 0;

    /**
     * Returned when openGmu cannot open the class, for example one that is neither a page nor an
     * action.
     */
    public static final int RES_ERR_UNKOWN = -1;
    public static final int RES_ERR_PAGE_NOT_FOUND = -2;
    public static final int RES_ERR_PAGE_NOT_GMU = -3;
    public static final int RES_ERR_PAGE_CLASS_NOT_FOUND = -4;
    public static final int RES_ERR_NO_OPENGMU_METHOD = -5;
    public static final int RES_ERR_OPEN_GMU = -6;
    public static final int RES_ERR_OPENGMU_ILLEGAL_ACCESS = -7;
    public static final int RES_ERR_OPENGMU_INVOCATION_TARGET = -8;
    public static final int RES_ERR_JSON_EXCEPTION = -9;
    public static final int RES_ERR_PARSE_GMU_URL = -10;
}
