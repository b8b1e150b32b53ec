/*
 * Declares the callback that receives a finished HTTP request's result.
 */
package com.velsatec.mars.http;

/**
 * Http回调接口
 */
public interface HttpCallback {

    public void httpResult(HttpResult result);

}
