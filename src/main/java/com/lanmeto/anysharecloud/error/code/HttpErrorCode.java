/*
 * Gathers the integer codes that end up in ErrorInfo.errorCode. Two come from the client's own
 * fallback path: ErrorAndExceptionManager uses 100000 and 100001 when an error body is empty or
 * unparsable. There is also one negative custom value. The rest match the errorCode field of a
 * server error body. Those server codes are six digits: the first three equal a status in
 * HttpStatusCode and the last three count up within it, so 403081 is 403 * 1000 + 81. Matching is
 * by exact equality. ErrorAndExceptionManager tests only 100000, 100001 and 401001; the other
 * names exist for callers to compare against.
 */
package com.lanmeto.anysharecloud.error.code;

/**
 * These must stay static final with literal values, because getStringByErrorCode uses them as
 * switch case labels, and Java allows only compile-time constants there. Two constants with the
 * same value used in one switch would not compile.
 */
public class HttpErrorCode {

    /**
     * Negative and outside the 100000 to 503004 span used below. analsyzeError's offline marker is
     * the separate literal -1001, not this value.
     */
    public final static int ERROR_CODE_CUSTOM = -1000000;//客户端自定义错误码
    /**
     * analsyzeErrorJSON sets this when the body is empty or fails to parse while SystemUtil
     * reports a connection. getStringByErrorCode turns it into the error_request_failure text.
     */
    public final static int ERROR_CODE_100000 = 100000; // 服务端请求失败
    /**
     * Covers the same cases as 100000 but with no connection. getStringByErrorCode maps only these
     * two codes to a message; every other code yields an empty string.
     */
    public final static int ERROR_CODE_100001 = 100001; // 网络连接失败
    /**
     * The 400 group matches STATUS_CODE_BAD_REQUEST. The run covers 400001 to 400015 but has no
     * constant for 400006.
     */
    public final static int ERROR_CODE_400001 = 400001;
    public final static int ERROR_CODE_400002 = 400002;
    public final static int ERROR_CODE_400003 = 400003;
    public final static int ERROR_CODE_400004 = 400004;
    public final static int ERROR_CODE_400005 = 400005;
    public final static int ERROR_CODE_400007 = 400007;
    public final static int ERROR_CODE_400008 = 400008;
    public final static int ERROR_CODE_400009 = 400009;
    public final static int ERROR_CODE_400010 = 400010;
    public final static int ERROR_CODE_400011 = 400011;
    public final static int ERROR_CODE_400012 = 400012;
    public final static int ERROR_CODE_400013 = 400013;
    public final static int ERROR_CODE_400014 = 400014;
    public final static int ERROR_CODE_400015 = 400015;
    /**
     * ErrorAndExceptionManager signs the user out (outApp) on this code.
     */
    public final static int ERROR_CODE_401001 = 401001; // 令牌为空或令牌非法
    /**
     * The remaining 401 codes, 401002 through 401043 with no gaps, match STATUS_CODE_UNAUTHORIZED.
     * Unlike 401001, none of them makes ErrorAndExceptionManager sign the user out.
     */
    public final static int ERROR_CODE_401002 = 401002;
    public final static int ERROR_CODE_401003 = 401003;
    public final static int ERROR_CODE_401004 = 401004;
    public final static int ERROR_CODE_401005 = 401005;
    public final static int ERROR_CODE_401006 = 401006;
    public final static int ERROR_CODE_401007 = 401007;
    public final static int ERROR_CODE_401008 = 401008;
    public final static int ERROR_CODE_401009 = 401009;
    public final static int ERROR_CODE_401010 = 401010;
    public final static int ERROR_CODE_401011 = 401011;
    public final static int ERROR_CODE_401012 = 401012;
    public final static int ERROR_CODE_401013 = 401013;
    public final static int ERROR_CODE_401014 = 401014;
    public final static int ERROR_CODE_401015 = 401015;
    public final static int ERROR_CODE_401016 = 401016;
    public final static int ERROR_CODE_401017 = 401017;
    public final static int ERROR_CODE_401018 = 401018;
    public final static int ERROR_CODE_401019 = 401019;
    public final static int ERROR_CODE_401020 = 401020;
    public final static int ERROR_CODE_401021 = 401021;
    public final static int ERROR_CODE_401022 = 401022;
    public final static int ERROR_CODE_401023 = 401023;
    public final static int ERROR_CODE_401024 = 401024;
    public final static int ERROR_CODE_401025 = 401025;
    public final static int ERROR_CODE_401026 = 401026;
    public final static int ERROR_CODE_401027 = 401027;
    public final static int ERROR_CODE_401028 = 401028;
    public final static int ERROR_CODE_401029 = 401029;
    public final static int ERROR_CODE_401030 = 401030;
    public final static int ERROR_CODE_401031 = 401031;
    public final static int ERROR_CODE_401032 = 401032;
    public final static int ERROR_CODE_401033 = 401033;
    public final static int ERROR_CODE_401034 = 401034;
    public final static int ERROR_CODE_401035 = 401035;
    public final static int ERROR_CODE_401036 = 401036;
    public final static int ERROR_CODE_401037 = 401037;
    public final static int ERROR_CODE_401038 = 401038;
    public final static int ERROR_CODE_401039 = 401039;
    public final static int ERROR_CODE_401040 = 401040;
    public final static int ERROR_CODE_401041 = 401041;
    public final static int ERROR_CODE_401042 = 401042;
    public final static int ERROR_CODE_401043 = 401043;
    /**
     * The 403 group matches STATUS_CODE_FORBIDDEN. It runs 403001 to 403081, with 403025 absent,
     * so a body carrying 403025 equals none of these names.
     */
    public final static int ERROR_CODE_403001 = 403001;
    public final static int ERROR_CODE_403002 = 403002;
    public final static int ERROR_CODE_403003 = 403003;
    public final static int ERROR_CODE_403004 = 403004;
    public final static int ERROR_CODE_403005 = 403005;
    public final static int ERROR_CODE_403006 = 403006;
    public final static int ERROR_CODE_403007 = 403007;
    public final static int ERROR_CODE_403008 = 403008;
    public final static int ERROR_CODE_403009 = 403009;
    public final static int ERROR_CODE_403010 = 403010;
    public final static int ERROR_CODE_403011 = 403011;
    public final static int ERROR_CODE_403012 = 403012;
    public final static int ERROR_CODE_403013 = 403013;
    public final static int ERROR_CODE_403014 = 403014;
    public final static int ERROR_CODE_403015 = 403015;
    public final static int ERROR_CODE_403016 = 403016;
    public final static int ERROR_CODE_403017 = 403017;
    public final static int ERROR_CODE_403018 = 403018;
    public final static int ERROR_CODE_403019 = 403019;
    public final static int ERROR_CODE_403020 = 403020;
    public final static int ERROR_CODE_403021 = 403021;
    public final static int ERROR_CODE_403022 = 403022;
    public final static int ERROR_CODE_403023 = 403023;
    public final static int ERROR_CODE_403024 = 403024;
    public final static int ERROR_CODE_403026 = 403026;
    public final static int ERROR_CODE_403027 = 403027;
    public final static int ERROR_CODE_403028 = 403028;
    public final static int ERROR_CODE_403029 = 403029;
    public final static int ERROR_CODE_403030 = 403030;
    public final static int ERROR_CODE_403031 = 403031;
    public final static int ERROR_CODE_403032 = 403032;
    public final static int ERROR_CODE_403033 = 403033;
    public final static int ERROR_CODE_403034 = 403034;
    public final static int ERROR_CODE_403035 = 403035;
    public final static int ERROR_CODE_403036 = 403036;
    public final static int ERROR_CODE_403037 = 403037;
    public final static int ERROR_CODE_403038 = 403038;
    public final static int ERROR_CODE_403039 = 403039;
    public final static int ERROR_CODE_403040 = 403040;
    public final static int ERROR_CODE_403041 = 403041;
    public final static int ERROR_CODE_403042 = 403042;
    public final static int ERROR_CODE_403043 = 403043;
    public final static int ERROR_CODE_403044 = 403044;
    public final static int ERROR_CODE_403045 = 403045;
    public final static int ERROR_CODE_403046 = 403046;
    public final static int ERROR_CODE_403047 = 403047;
    public final static int ERROR_CODE_403048 = 403048;
    public final static int ERROR_CODE_403049 = 403049;
    public final static int ERROR_CODE_403050 = 403050;
    public final static int ERROR_CODE_403051 = 403051;
    public final static int ERROR_CODE_403052 = 403052;
    public final static int ERROR_CODE_403053 = 403053;
    public final static int ERROR_CODE_403054 = 403054;
    public final static int ERROR_CODE_403055 = 403055;
    public final static int ERROR_CODE_403056 = 403056;
    public final static int ERROR_CODE_403057 = 403057;
    public final static int ERROR_CODE_403058 = 403058;
    public final static int ERROR_CODE_403059 = 403059;
    public final static int ERROR_CODE_403060 = 403060;
    public final static int ERROR_CODE_403061 = 403061;
    public final static int ERROR_CODE_403062 = 403062;
    public final static int ERROR_CODE_403063 = 403063;
    public final static int ERROR_CODE_403064 = 403064;
    public final static int ERROR_CODE_403065 = 403065;
    public final static int ERROR_CODE_403066 = 403066;
    public final static int ERROR_CODE_403067 = 403067;
    public final static int ERROR_CODE_403068 = 403068;
    public final static int ERROR_CODE_403069 = 403069;
    public final static int ERROR_CODE_403070 = 403070;
    public final static int ERROR_CODE_403071 = 403071;
    public final static int ERROR_CODE_403072 = 403072;
    public final static int ERROR_CODE_403073 = 403073;
    public final static int ERROR_CODE_403074 = 403074;
    public final static int ERROR_CODE_403075 = 403075;
    public final static int ERROR_CODE_403076 = 403076;
    public final static int ERROR_CODE_403077 = 403077;
    public final static int ERROR_CODE_403078 = 403078;
    public final static int ERROR_CODE_403079 = 403079;
    public final static int ERROR_CODE_403080 = 403080;
    public final static int ERROR_CODE_403081 = 403081;
    /**
     * The 404 group matches STATUS_CODE_NOT_FOUND. It runs 404001 to 404033, with no constants for
     * 404003, 404007 or 404009.
     */
    public final static int ERROR_CODE_404001 = 404001;
    public final static int ERROR_CODE_404002 = 404002;
    public final static int ERROR_CODE_404004 = 404004;
    public final static int ERROR_CODE_404005 = 404005;
    public final static int ERROR_CODE_404006 = 404006;
    public final static int ERROR_CODE_404008 = 404008;
    public final static int ERROR_CODE_404010 = 404010;
    public final static int ERROR_CODE_404011 = 404011;
    public final static int ERROR_CODE_404012 = 404012;
    public final static int ERROR_CODE_404013 = 404013;
    public final static int ERROR_CODE_404014 = 404014;
    public final static int ERROR_CODE_404015 = 404015;
    public final static int ERROR_CODE_404016 = 404016;
    public final static int ERROR_CODE_404017 = 404017;
    public final static int ERROR_CODE_404018 = 404018;
    public final static int ERROR_CODE_404019 = 404019;
    public final static int ERROR_CODE_404020 = 404020;
    public final static int ERROR_CODE_404021 = 404021;
    public final static int ERROR_CODE_404022 = 404022;
    public final static int ERROR_CODE_404023 = 404023;
    public final static int ERROR_CODE_404024 = 404024;
    public final static int ERROR_CODE_404025 = 404025;
    public final static int ERROR_CODE_404026 = 404026;
    public final static int ERROR_CODE_404027 = 404027;
    public final static int ERROR_CODE_404028 = 404028;
    public final static int ERROR_CODE_404029 = 404029;
    public final static int ERROR_CODE_404030 = 404030;
    public final static int ERROR_CODE_404031 = 404031;
    public final static int ERROR_CODE_404032 = 404032;
    public final static int ERROR_CODE_404033 = 404033;
    /**
     * The only code under STATUS_CODE_METHOD_NOT_ALLOWED.
     */
    public final static int ERROR_CODE_405001 = 405001;
    /**
     * The 500 group matches STATUS_CODE_INTERNAL_SERVERE_RROR. It holds 500001, 500002 and 500006
     * to 500012, with 500003 through 500005 absent.
     */
    public final static int ERROR_CODE_500001 = 500001;
    public final static int ERROR_CODE_500002 = 500002;
    public final static int ERROR_CODE_500006 = 500006;
    public final static int ERROR_CODE_500007 = 500007;
    public final static int ERROR_CODE_500008 = 500008;
    public final static int ERROR_CODE_500009 = 500009;
    public final static int ERROR_CODE_500010 = 500010;
    public final static int ERROR_CODE_500011 = 500011;
    public final static int ERROR_CODE_500012 = 500012;
    /**
     * The two codes under STATUS_CODE_NOT_IMPLEMENTED.
     */
    public final static int ERROR_CODE_501001 = 501001;
    public final static int ERROR_CODE_501002 = 501002;
    /**
     * The 503 group matches STATUS_CODE_SERVICE_UNAVAILABLE and runs 503001 to 503004 without
     * gaps.
     */
    public final static int ERROR_CODE_503001 = 503001;
    public final static int ERROR_CODE_503002 = 503002;
    public final static int ERROR_CODE_503003 = 503003;
    public final static int ERROR_CODE_503004 = 503004;
}
