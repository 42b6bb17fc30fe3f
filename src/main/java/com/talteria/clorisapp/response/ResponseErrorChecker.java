/*
 * Passes a BaseResponse through unchanged when its error field is null and otherwise raises a
 * TalteriaException whose message is chosen by the error code. Used as an Rx map step, the thrown
 * exception reaches subscribers as onError. Most messages are fixed strings; some are filled with
 * the localized name of the zone or column the error carries, and the login codes read an Android
 * string resource.
 */
package com.talteria.clorisapp.response;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.common.AppContext;
import com.zhhjia.android.R;

import rx.functions.Func1;

/**
 * Rx function that returns the response unchanged when it has no error and throws a
 * TalteriaException otherwise.
 */
public class ResponseErrorChecker<T extends BaseResponse> implements Func1 {

    @Override
    public Object call(Object o) {
        // T erases to BaseResponse, so an input of any other type fails here with
        // ClassCastException.
        return checkResponse((T) o);
    }

    // Turns a server error code into an exception carrying a user-facing message.
    public T checkResponse(T response) {
        if (response.getError() != null) {
            String errorCode = response.getError().getCode();
            // An error with a null code throws NullPointerException from the switch; codes not
            // listed fall to the generic unknown-error message.
            switch (errorCode) {
                case "1026":
                    throw new TalteriaException("不支持的图片类型");
                case "1011":
                // Codes 1011 and 1012 share one message naming the zone the error carries.
                case "1012":
                    final String name = LanguageHelper.localize(response.getError().getZone());
                    throw new TalteriaException(String.format("不能删除默认的区域“%s”", name));
                case "1010":
                    throw new TalteriaException("不能创建名字重复的栏目");
                case "1009":
                    throw new TalteriaException("不能创建类型重复的栏目");
                case "1008":
                    throw new TalteriaException("不能创建名字重复的区域");
                case "1007":
                    throw new TalteriaException("不能创建类型重复的类型");
                case "1024":
                // These three codes all map to the login-failure string resource, read through the
                // application context.
                case "1022":
                case "1023":
                    throw new TalteriaException(AppContext.getContext().getString(R.string.toast_login_failure));
                case "1020":
                    throw new TalteriaException("手机号已经被注册");
                case "1021":
                    throw new TalteriaException("手机号不存在");
                case "1015":
                    // 1015 names a zone and 1016 a column; both pass through
                    // LanguageHelper.localize before formatting.
                    final String zoneName = LanguageHelper.localize(response.getError().getZone());
                    throw new TalteriaException(String.format("不能删除非空区域“%s”", zoneName));
                case "1016":
                    final String columnName = LanguageHelper.localize(response.getError().getColumn());
                    throw new TalteriaException(String.format("不能删除非空栏目“%s”", columnName));
                case "1038":
                    throw new TalteriaException("不能删除常用栏目");
                case "1027":
                    throw new TalteriaException("无效的授权码");
                case "1028":
                    throw new TalteriaException("授权码已被其他设备占用");
                case "1029":
                    throw new TalteriaException("不支持的设备类型");
                case "1030":
                    throw new TalteriaException("二维码已过期");
                case "1031":
                    throw new TalteriaException("不能修改常用栏目名字");
                case "1032":
                    throw new TalteriaException("不能对常用栏目进行排序");
                case "1033":
                    throw new TalteriaException("该设备已被授权");
                case "1037":
                    throw new TalteriaException("该地区暂无相应的天气数据");
                default:
                    throw new TalteriaException("发生未知的错误");
            }
        }
        return response;
    }
}
