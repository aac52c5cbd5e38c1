/*
 * Sends an auth request on a new background thread and reports a JSON string back. startRequest
 * copies the parameters, keeps the callback and starts a thread running an AuthRunnable that gets
 * this task. deliverResult turns any response body into JSON that always has a status field, using
 * -1 when status is missing or the body does not parse.
 */
package com.baidu.lbsapi.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鉴权请求任务类。参数项，线程调度
 */
class AuthTask {

    /**
     * context
     */
    Context context;
    /**
     * 请求HashMap包含相关参数
     */
    HashMap<String, String> params = null;
    private ResultCallback<String> callback = null;
    
    protected AuthTask(Context context){
        this.context = context;
    }
    /**
     * 复制HashMap
     * @param orignMap
     * @return
     */
    private HashMap<String, String> copyMap(HashMap<String, String> orignMap) {
        // A new map is filled, so later changes to the caller's map do not reach the request.
        HashMap<String, String> map = new HashMap<String, String>();
        String key = null;
        Iterator iter = orignMap.keySet().iterator();
        while (iter.hasNext()) {
            key = iter.next().toString();
            String value = orignMap.get(key);
            map.put(key, value);
        }
        return map;
    }
    
    /**
     * 鉴权结果通知
     * @param responseBody
     */
    void deliverResult(String responseBody) {
        JSONObject jsonRespons = null;
        try {
            // An empty string does not parse as JSON, so a null body ends in the catch and yields
            // {"status":-1}.
            if (responseBody == null) {
                responseBody = "";
            }
            jsonRespons = new JSONObject(responseBody);
            // For example, {"msg":"x"} is delivered with status set to -1 added.
            if (!jsonRespons.has("status")) {
                jsonRespons.put("status", -1);
            }
        }
        catch (JSONException e) {
            jsonRespons = new JSONObject();
            try {
                jsonRespons.put("status", -1);
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if(callback != null){
            //回调
            callback.onResult(jsonRespons != null ? jsonRespons.toString() : new JSONObject().toString());
        }
    }
    
    /**
     * 执行异步任务
     * @param params    请求参数
     * @param callback  请求结果的回调
     */
    protected void startRequest(HashMap<String, String> params, ResultCallback<String> callback){
        this.params = copyMap(params);
        // Both fields are set before start(), so the new thread sees them.
        this.callback = callback;
        Thread thread = new Thread(new AuthRunnable(this));
        thread.start();
    }
}
