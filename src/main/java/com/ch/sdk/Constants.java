/*
 * Small set of numeric result codes, with 1 meaning success.
 */
package com.ch.sdk;

public class Constants {
    public static final int PASSWORD_ERROR = 10001;
    public static final int ADDRESS_ERROR = 10001;
    public static final int SUCCESS_CODE = 1;
}
