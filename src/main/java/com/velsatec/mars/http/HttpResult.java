/*
 * Holds the outcome of one HTTP request. That is an error number, status, code, message, and an
 * arbitrary result object. It also holds the callback that HttpHelper's handler invokes when this
 * object arrives as a message.
 */
package com.velsatec.mars.http;

/**
 * http请求的结果
 */
public class HttpResult {
    /**
     * Message `what` value matched by HttpHelper's handler to treat msg.obj as an HttpResult.
     */
    public static final int MSG_HTTP_RESULT = 3743829;

    /**
     * Success is zero, and each error constant below is negative.
     */
    public static final int EN_OK = 0;

    /** 网络请求出错  */
    public static final int EN_NULL_RESPONSE = -1;
    /** 系统错误  */
    public static final int EN_ERROR = -2;
    /** Json解析错误  */
    public static final int EN_JSON_ERROR = -3;
    /** 返回结果为空  */
    public static final int EN_NULL_CONTENT = -4;

    /** 服务器错误 */
    public static final int EN_SEVER_ERROR = -5;

    /**  文件下载错误 */
    public static final int EN_DOWNLOAD_ERROR = -6;

    /** 无网络  */
    public static final int EN_NO_NETWORK = -7;

    /** 掉线 */
    public static final int EN_LOGOUT = -8;

    /** 图片上传失败  */
    public static final int EN_IMAGE_ERROR = -9;




    private int status;

    private String code;

    /**
     * 回调
     */
    public HttpCallback mHttpCallback;

    /**
     * 结果消息
     */
    private String mMessage;

    /**
     * 结果对象
     */
    private Object mResultObject;

    /**
     * http请求时的错误号
     */
    public int mErrorNo = EN_OK;

    public int getStatus() {
        return status;
    }
    public String getCode() {
        return code;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(int mStatus) {
        this.status = mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public Object getResultObject() {
        return mResultObject;
    }

    /**
     * Returns this, so the call can be chained after construction.
     */
    public HttpResult setResultObject(Object object) {
        mResultObject = object;
        return this;
    }
}
