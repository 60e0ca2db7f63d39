/*
 * Names HTTP status values from 200 to 503 as integer constants. Every HttpErrorCode constant from
 * 400001 to 503004 begins with one of the values here from 400 upward.
 */
package com.lanmeto.anysharecloud.error.code;

public class HttpStatusCode {

    public final static int STATUS_CODE_OK = 200;
    public final static int STATUS_CODE_BAD_REQUEST = 400;//400 请求体错误、参数错误、缺参
    public final static int STATUS_CODE_UNAUTHORIZED = 401;//401 认证失败
    public final static int STATUS_CODE_FORBIDDEN = 403;//403 权限错误
    public final static int STATUS_CODE_NOT_FOUND = 404;//404
    public final static int STATUS_CODE_METHOD_NOT_ALLOWED = 405;//405 方法错误
    public final static int STATUS_CODE_INTERNAL_SERVERE_RROR = 500;//500
    public final static int STATUS_CODE_NOT_IMPLEMENTED = 501;//501
    public final static int STATUS_CODE_SERVICE_UNAVAILABLE = 503;//503  服务不可用
}
