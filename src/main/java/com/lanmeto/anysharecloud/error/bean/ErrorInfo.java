/*
 * A concrete form of BaseErrorInfo that can be instantiated; it adds no fields.
 */
package com.lanmeto.anysharecloud.error.bean;

public class ErrorInfo extends BaseErrorInfo {
}
