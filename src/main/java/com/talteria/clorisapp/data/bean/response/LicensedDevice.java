package com.talteria.clorisapp.data.bean.response;

/**
 * isLicensedDevice 的返回，只看是否出错。
 */
public class LicensedDevice extends BaseResponse {
}
