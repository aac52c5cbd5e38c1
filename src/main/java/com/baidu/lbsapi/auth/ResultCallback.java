/*
 * Has one method, so a lambda can implement it. T is the result type.
 */
package com.baidu.lbsapi.auth;

/**
 * 请求结果回调
 */
interface ResultCallback<T> {
    void onResult(T result);
}
