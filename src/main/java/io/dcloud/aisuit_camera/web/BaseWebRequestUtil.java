/*
 * Turns raw server responses into status checks, user messages and typed payloads. Each fromJson,
 * fromJsons and fromJsonMap call first trims the text to its outermost braces with cutResponse,
 * then runs getStatus, which parses a StatusBean and, by status and code, routes to
 * showSuccessInfo or showErrorInfo. Only when that check returns true is the trimmed JSON parsed
 * again into a wrapper whose data is returned. Failures come back as null or false rather than as
 * exceptions, and messages reach the user as toasts through the one shared mToast.
 */
package io.dcloud.aisuit_camera.web;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvibex.ken_util.bean.DatasBean;
import com.renvibex.ken_util.datatype.MyGson;
import com.renvibex.ken_util.info.Li;
import com.google.gson.reflect.TypeToken;

import io.dcloud.aisuit_camera.bean.DataBean;
import io.dcloud.aisuit_camera.bean.DataMapBean;
import io.dcloud.aisuit_camera.bean.MsgModeBean;
import io.dcloud.aisuit_camera.bean.StatusBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseWebRequestUtil {
    protected Context mContext;
    private Toast mToast;

    protected BaseWebRequestUtil(Context context) {
        // The application context is kept so this helper does not hold on to a screen; toasts only
        // need this context.
        mContext = context.getApplicationContext();
    }


    /**
     * Empty or null input yields a made-up StatusBean with status "-2" and code -1, the same
     * marker that getStatus and showErrorInfo treat as a network failure; malformed JSON yields
     * null instead.
     */
    public StatusBean getStatusBean(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return new StatusBean("-2", -1);
            }
            return MyGson.gson.fromJson(response, StatusBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据经过调整后的返回数据，进行信息显示处理，并判断请求是否出错
     *
     * @param response 请求的返回json
     * @return 是否请求成功：true 请求成功，剩余为false
     */
    public boolean getStatus(String response) {
        return getStatus(response, true);
    }

    public boolean getStatus(String response, boolean showRrror) {
        // A null response is replaced by the serialized "-2"/-1 marker, so the parsing below takes
        // the network-failure path instead of throwing.
        if (response == null) {
            response =  MyGson.gson.toJson(new  StatusBean("-2", -1));
        }
        try {
            StatusBean statusBean = MyGson.gson.fromJson(response, StatusBean.class);
            if (statusBean != null) {
                // Success needs status "200" and code 0. For example {"status":"200","code":5}
                // reaches the next branch and shows its error only if showRrror is true, while any
                // other status (including "-2") always shows it. A missing status makes equals
                // throw, which the catch turns into false with toast e02.
                if (statusBean.getStatus().equals("200")&&statusBean.getCode()==0) {
                    showSuccessInfo(response);
                    return true;
                } else if (statusBean.getStatus().equals("200")&&statusBean.getCode()!=0) {
                    showErrorInfo(response,showRrror);
                    return false;
                } else {//请求失败
                    showErrorInfo(response, true);
                    return false;
                }
            } else {
                // A null StatusBean comes from parsing empty text. The one-argument showErrorInfo
                // only builds a message, so the toast below is what the user sees.
                showErrorInfo(response);
                Li.i("statusBean转换异常");
                Toast.makeText(mContext, "网络数据处理异常e01", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Li.i("json解析错误");
            Toast.makeText(mContext, "网络数据处理异常e02", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public <T> T fromJson(String response, Type type) {
        return fromJson(response, type, true);
    }


    /**
     * The type must describe a DataBean wrapper, because the parse result is cast to DataBean<T>
     * and its data is returned, for example a TypeToken of DataBean<UploadResultBean>. It returns
     * null when the status check fails, including when cutResponse gave null, or on any parse
     * error.
     */
    public <T> T fromJson(String response, Type type, boolean showErrorInfo) {
        try {
            String json = cutResponse(response);
            if (getStatus(json, showErrorInfo)) {
                DataBean<T> dataBean = MyGson.gson.fromJson(json, type);
                return dataBean.getData();
            } else {
                return null;
            }
        } catch (Exception e) {
            Li.i("json解析错误");
            e.printStackTrace();
            return null;
        }
    }

    public <T> ArrayList<T> fromJsons(String response, Type type) {
        return fromJsons(response, type, true);
    }

    /**
     * Same flow as fromJson, but the type must describe a DatasBean list wrapper.
     */
    public <T> ArrayList<T> fromJsons(String response, Type type, boolean showErrorInfo) {
        try {
            String json = cutResponse(response);
            if (getStatus(json, showErrorInfo)) {
                DatasBean<T> datasBean = MyGson.gson.fromJson(json, type);
                return datasBean.getData();
            } else {
                return null;
            }
        } catch (Exception e) {
            Li.i("json解析错误");
            e.printStackTrace();
            return null;
        }
    }

    public <T> HashMap<String, T> fromJsonMap(String response, Type type) {
        return fromJsonMap(response, type, true);
    }

    /**
     * Same flow as fromJson, with a DataMapBean wrapper whose data is a map keyed by string.
     */
    public <T> HashMap<String, T> fromJsonMap(String response, Type type, boolean showErrorInfo) {
        try {
            String json = cutResponse(response);
            if (getStatus(json, showErrorInfo)) {
                DataMapBean<T> dataMapBean = MyGson.gson.fromJson(json, type);
                return dataMapBean.getData();
            } else {
                return null;
            }
        } catch (Exception e) {
            Li.i("json解析错误");
            e.printStackTrace();
            return null;
        }
    }



    /**
     * 把2个{}以外的字符串去掉
     */
    public String cutResponse(String response) {
        // Keeps the text from the first "{" through the last "}", so non-JSON text around the body
        // is dropped: "Notice{\"status\":\"200\"}" becomes "{\"status\":\"200\"}". With either
        // brace missing, substring throws and null is returned.
        if (response == null) {
            return null;
        }
        try {
            // Empty input returns "" rather than null; getStatus then parses it as a null
            // StatusBean and reports error e01.
            if (response.length() == 0) {
                Li.i("服务器返回空");
                return "";
            }
            String string = response.substring(response.indexOf("{"),
                    response.lastIndexOf("}") + 1);
            if (response.contains("PHP Error")) {
                Li.i("有PHP Error");
                Li.i("修正的json:" + string);
            }
            return string;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Builds the message and shows it as a toast only when show is true; the text is returned
     * either way.
     */
    public String showErrorInfo(String response, boolean show) {
        String info = showErrorInfo(response);
        if (show) {
            showInfo(info);
        }
        return info;
    }

    /**
     * 显示请求失败信息
     *
     * @param response 请求的返回json
     * @return 提示信息
     */
    public String showErrorInfo(String response) {
        // A "-2" status gives the fixed network-problem text. Otherwise the text comes from
        // msg.error of a MsgModeBean, with a generic server-error text when that is empty. Any
        // runtime failure, such as a missing msg object, yields the e00 text.
        String msg;
        try {
            StatusBean statusBean = MyGson.gson.fromJson(response, StatusBean.class);
            if (statusBean!=null&&statusBean.getStatus().equals("-2")) {
                Li.i("网路连线异常");
                msg="　网络貌似不给力～　\n请检查你的网络后重试";
            } else {
                Type type = new TypeToken<MsgModeBean>() {}.getType();
                MsgModeBean msgBean = MyGson.gson.fromJson(response, type);
                Li.i("errorMsg:" + msgBean.getMsg().getError());
                msg=msgBean.getMsg().getError();

                if (TextUtils.isEmpty(msg)) {
                    msg="服务器错误!";
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Li.i("StatusBean的JSON解析错误");
            return "网络数据处理异常e00";
        }
        return msg;
    }

    /**
     * 显示请求成功的提示信息
     *
     * @param response 请求的返回json
     * @return 提示信息
     */
    public String showSuccessInfo(String response) {
        // Mirrors showErrorInfo but reads msg.success and has no fallback, so an absent success
        // text returns null. getStatus discards this result, so nothing is shown on success.
        String msg;
        try {
            StatusBean statusBean = MyGson.gson.fromJson(response, StatusBean.class);
            if (statusBean!=null&&statusBean.getStatus().equals("-2")) {
                Li.i("网路连线异常");
                msg="　网络貌似不给力～　\n请检查你的网络后重试";
            }  else {
                Type type = new TypeToken<MsgModeBean>() {}.getType();
                MsgModeBean msgBean = MyGson.gson.fromJson(response, type);
                Li.i("successMsg:" + msgBean.getMsg().getSuccess());
                msg=msgBean.getMsg().getSuccess();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Li.i("JSON解析错误");
            return "网络数据处理异常e00";
        }

        return msg;
    }

    /**
     * One Toast is reused so quick messages replace each other's text instead of stacking;
     * LENGTH_LONG is set only when it is first created.
     */
    protected void showInfo(String info) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, info, Toast.LENGTH_LONG);
        } else {
            mToast.setText(info);
        }
        mToast.show();
    }
}
