/*
 * Holds an error's numeric code and message in public, mutable fields.
 */
package com.lanmeto.anysharecloud.error.bean;

public abstract class BaseErrorInfo {
    public int errorCode;
    public String errorMsg;
}
