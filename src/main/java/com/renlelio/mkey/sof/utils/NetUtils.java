/*
 * Signs request parameters and sends them as Base64-encoded JSON, either through callbacks or by
 * returning the result. Base64 responses are decoded back into NetResultVo through reflection.
 * requestAsync and requestSync put token, time and uuid into the caller's map before passing it to
 * sendRequestAsync or sendRequestSync. Each failure stage maps to its own NetErrorCode. The async
 * path calls the success method only when resultCode is "0000", while the sync path returns
 * whatever it parsed.
 */
package com.renlelio.mkey.sof.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlelio.mkey.sof.config.AppConfig;
import com.renlelio.mkey.sof.config.NetErrorCode;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetUtils {

    /**
     * Joins the sorted parameter string with the fixed key, the time and the uuid, then runs the
     * result through HMAC_SHA1's SHA1 and encode. Any exception yields an empty token instead of
     * failing the request.
     */
    private static String buildToken(String requestParam, String requestTime, String requestUUID) {
        String xParamString = "";
        String xToken = "";
        xParamString = requestParam + "&key=" + "YOUR_API_KEY" + "&time=" + requestTime + "&uuid="
                + requestUUID;
        // 日志中不输出密钥
        LogUtils.info("--请求参数字典序排序--添加公共入参--->>", requestParam + "&time=" + requestTime + "&uuid="
                + requestUUID);
        try {
            xToken = HMAC_SHA1.encode(new HMAC_SHA1().SHA1(xParamString));
        } catch (Exception e) {
            e.printStackTrace();
            xToken = "";
        }

        return xToken;
    }

    /**
     * Formats the current moment as a 17-digit string, from year through milliseconds. It uses
     * GMT+08, so the value does not depend on the device time zone. On a format error it returns
     * "".
     */
    public static String getTimestamp() {
        String time = "";
        // 1.时间戳
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date currentTime = new Date();
        try {
            time = dateFormat.format(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 异步请求
     */
    public static void requestAsync(Context context, String xUrl, Map<String, Object> xParams,
                                    NetResultCallBack callback) {
        // A null map skips signing and is sent with no body. The sorted string is built before
        // token, time and uuid are put, so it covers only the caller's own entries. Time and uuid
        // enter the signature only through buildToken. The uuid is 32 hex characters once hyphens
        // are removed, and the caller's map keeps all three entries afterwards.
        if (xParams != null) {
            String xTime = getTimestamp();
            String xUUID = UUID.randomUUID().toString().replaceAll("-", "");
            try {
                String param = JsonUtils.toSortedParamString(xParams);
                LogUtils.info("--请求参数字典序排序--->>", param);
                xParams.put("token", buildToken(param, xTime, xUUID));
                xParams.put("time", xTime);
                xParams.put("uuid", xUUID);
            } catch (Exception e) {
                e.printStackTrace();
                NetResultVo resultVo = new NetResultVo();
                resultVo.setResultCode(NetErrorCode.NET_GET_TOKEN_FAILURE.getCode());
                resultVo.setResultDesc(NetErrorCode.NET_GET_TOKEN_FAILURE.getDesc());
                // A signing failure reaches the callback at once, and no request is sent.
                callback.getFailureResult(resultVo);
                return;
            }
        }
        sendRequestAsync(context, xUrl, xParams, callback);
    }

    /**
     * 异步请求
     */
    public static void sendRequestAsync(Context context, String xUrl, Map<String, Object> xParams,
                                        final NetResultCallBack callback) {
        // One result object per call, filled by whichever failure path runs. Results from the
        // server are passed on as their own parsed object instead.
        final NetResultVo resultVo = new NetResultVo();

        LogUtils.info("---请求参数url---->>", xUrl + "....");
        com.renlelio.mkey.sof.utils.a.a.b.a.b_2 getBuilder = com.renlelio.mkey.sof.utils.a.a.b.a_2.c().a(context).a(xUrl);
        // 2.请求参数格式
        if (xParams != null && xParams.size() > 0) {
            JSONObject jsonObject;
            try {
                jsonObject = mapToJson(xParams);
                LogUtils.info("---请求参数json---->>", jsonObject.toString());
            } catch (Exception e) {
                resultVo.setResultCode(NetErrorCode.NET_PARAM_ADD_FAILURE.getCode());
                resultVo.setResultDesc(NetErrorCode.NET_PARAM_ADD_FAILURE.getDesc());
                callback.getFailureResult(resultVo);
                return;
            }
            // 参数JSON转Base64
            getBuilder = getBuilder.b(Base64Utils.encode(jsonObject.toString().getBytes()));
        }
        // AppConfig.HTTP_TIME_OUT must hold a whole number, or parseLong throws here before
        // anything is sent.
        long timeOut = Long.parseLong(AppConfig.HTTP_TIME_OUT);
        // 3.发送异步请求
        getBuilder.a().a(timeOut).b(new com.renlelio.mkey.sof.utils.a.a.b.b.b_2() {

            @Override
            public void a(Object response, int id) {
                handleResponse((String) response, id);
            }

            // Every exception this callback receives is reported as NET_OVERTIME, not just
            // timeouts.
            @Override
            public void a(Call call, Exception e, int id) {
                LogUtils.info("--网络访问--接口请求异常-->", e.getMessage());
                resultVo.setResultCode(NetErrorCode.NET_OVERTIME.getCode());
                resultVo.setResultDesc(NetErrorCode.NET_OVERTIME.getDesc());
                callback.getFailureResult(resultVo);
            }

            // Runs three stages in order, each with its own error code: Base64 decoding, a null
            // check, then JSON parsing into NetResultVo. A "0000" resultCode goes to
            // getSuccessResult. Any other code passes the server's own result object to
            // getFailureResult.
            public void handleResponse(String response, int id) {
                LogUtils.info("--网络访问--接口回参-->", "..." + response);

                // 解析返回数据
                byte[] anwserData;
                try {
                    anwserData = Base64Utils.decode(response);
                } catch (Exception e) {
                    resultVo.setResultCode(NetErrorCode.NET_BASE64_DECODE_FAILURE.getCode());
                    resultVo.setResultDesc(NetErrorCode.NET_BASE64_DECODE_FAILURE.getDesc());
                    callback.getFailureResult(resultVo);
                    return;
                }

                // 返回数据为空
                if (anwserData == null) {
                    resultVo.setResultCode(NetErrorCode.NET_RESPONSE_NULL.getCode());
                    resultVo.setResultDesc(NetErrorCode.NET_RESPONSE_NULL.getDesc());
                    callback.getFailureResult(resultVo);
                    return;
                }

                // 解析返回参数
                NetResultVo responseVo;
                try {
                    LogUtils.info("--网络访问--接口回参decode-->", "..." + new String(anwserData));
                    responseVo = (NetResultVo) jsonToObject(new JSONObject(new String(anwserData)),
                            NetResultVo.class);
                    if ("0000".equals(responseVo.getResultCode())) {
                        LogUtils.info("--------->", "操作成功  用成功回调");
                        callback.getSuccessResult(responseVo);
                    } else {
                        callback.getFailureResult(responseVo);
                    }
                } catch (Exception e) {
                    resultVo.setResultCode(NetErrorCode.NET_RESPONSE_NULL.getCode());
                    resultVo.setResultDesc(NetErrorCode.NET_RESPONSE_NULL.getDesc());
                    callback.getFailureResult(resultVo);
                    return;
                }
            }

            @Override
            public void a(Request request, int id) {
                LogUtils.info("--网络访问--接口请求-->", "onBefore");
            }

            @Override
            public void a(int id) {
                LogUtils.info("--网络访问--接口请求-->", "onAfter");
            }
        });
    }

    /**
     * 同步请求
     */
    public static NetResultVo requestSync(Context context, String xUrl, Map<String, Object> xParams) {
        if (xParams != null) {
            String xTime = getTimestamp();
            String xUUID = UUID.randomUUID().toString().replaceAll("-", "");
            try {
                String param = JsonUtils.toSortedParamString(xParams);
                LogUtils.info("--请求参数字典序排序--->>", param);
                xParams.put("token", buildToken(param, xTime, xUUID));
                xParams.put("time", xTime);
                xParams.put("uuid", xUUID);
            } catch (Exception e) {
                e.printStackTrace();
                NetResultVo resultVo = new NetResultVo();
                resultVo.setResultCode(NetErrorCode.NET_GET_TOKEN_FAILURE.getCode());
                resultVo.setResultDesc(NetErrorCode.NET_GET_TOKEN_FAILURE.getDesc());
                return resultVo;
            }
        }
        return sendRequestSync(context, xUrl, xParams);
    }

    /**
     * 同步请求
     */
    private static NetResultVo sendRequestSync(Context context, String xUrl, Map<String, Object> xParams) {
        NetResultVo resultVo = new NetResultVo();

        LogUtils.info("---请求参数url---->>", xUrl + "....");
        com.renlelio.mkey.sof.utils.a.a.b.a.b_2 getBuilder = com.renlelio.mkey.sof.utils.a.a.b.a_2.c().a(context).a(xUrl);
        // 2.请求参数格式
        if (xParams != null && xParams.size() > 0) {
            JSONObject jsonObject;
            try {
                jsonObject = mapToJson(xParams);
                LogUtils.info("---请求参数json---->>", jsonObject.toString());
            } catch (Exception e) {
                resultVo.setResultCode(NetErrorCode.NET_PARAM_ADD_FAILURE.getCode());
                resultVo.setResultDesc(NetErrorCode.NET_PARAM_ADD_FAILURE.getDesc());
                return resultVo;
            }
            // 参数JSON转Base64
            getBuilder = getBuilder.b(Base64Utils.encode(jsonObject.toString().getBytes()));
        }
        try {
            long timeOut = Long.parseLong(AppConfig.HTTP_TIME_OUT);
            // 3.发送同步请求
            // 解析返回数据
            byte[] anwserData;
            String responseStr = getBuilder.a().a(timeOut).c().f().e();
            try {
                anwserData = Base64Utils.decode(responseStr);
            } catch (Exception e) {
                resultVo.setResultCode(NetErrorCode.NET_BASE64_DECODE_FAILURE.getCode());
                resultVo.setResultDesc(NetErrorCode.NET_BASE64_DECODE_FAILURE.getDesc());
                return resultVo;
            }

            // 返回数据为空
            if (anwserData == null) {
                resultVo.setResultCode(NetErrorCode.NET_RESPONSE_NULL.getCode());
                resultVo.setResultDesc(NetErrorCode.NET_RESPONSE_NULL.getDesc());
                return resultVo;
            }

            // 解析返回参数
            try {
                LogUtils.info("--网络访问--接口回参decode-->", "..." + new String(anwserData));
                return (NetResultVo) jsonToObject(new JSONObject(new String(anwserData)), NetResultVo.class);
            } catch (Exception e) {
                resultVo.setResultCode(NetErrorCode.NET_RESPONSE_NULL.getCode());
                resultVo.setResultDesc(NetErrorCode.NET_RESPONSE_NULL.getDesc());
                return resultVo;
            }
        } catch (Exception e) {
            resultVo.setResultCode(NetErrorCode.NET_RESPONSE_NULL.getCode());
            resultVo.setResultDesc(NetErrorCode.NET_RESPONSE_NULL.getDesc());
            return resultVo;
        }
    }

    /**
     * Returns true only when an active network exists and both isConnected() and its state report
     * CONNECTED. A missing ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isConnected()
                    && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates resultType through its no-argument constructor and fills only fields declared
     * directly on that class whose names equal JSON keys. An empty JSON object makes names()
     * return null, so the loop throws and callers report NET_RESPONSE_NULL. Values are read as
     * strings and converted by field type. Unknown keys, other field types and values that fail to
     * convert are skipped, leaving the field at its default.
     */
    private static Object jsonToObject(JSONObject jsonObject, Class resultType) throws Exception {
        JSONArray keyArray = jsonObject.names();
        Object resultObject = resultType.newInstance();
        for (int i = 0; i < keyArray.length(); i++) {
            String key = keyArray.getString(i);
            try {
                Field field = resultType.getDeclaredField(key);
                field.setAccessible(true);
                // For example, {"resultCode":"0000","resultDesc":""} sets resultCode and leaves
                // resultDesc unset, because empty strings are skipped.
                if (jsonObject.get(key) == null || "".equals(jsonObject.getString(key))) {
                    continue;
                }
                // 转换数据
                if (field.getType().equals(Long.class) || field.getType().equals(long.class)) {
                    field.set(resultObject, Long.parseLong(jsonObject.getString(key)));
                } else if (field.getType().equals(String.class)) {
                    field.set(resultObject, jsonObject.getString(key));
                } else if (field.getType().equals(Double.class) || field.getType().equals(double.class)) {
                    field.set(resultObject, Double.parseDouble(jsonObject.getString(key)));
                } else if (field.getType().equals(Integer.class) || field.getType().equals(int.class)) {
                    LogUtils.info("----json2Object--整型变量转换->>", "变量名：" + key + "--变量值："
                            + jsonObject.getString(key));
                    // "12" gives 12. "1.5" throws NumberFormatException, which the catch below
                    // swallows, so the field keeps its default.
                    int jsonValue = Integer.parseInt(jsonObject.getString(key));
                    LogUtils.info("----json2Object--整型变量转换->>", "转换后的值：" + jsonValue);
                    field.set(resultObject, jsonValue);
                } else if (field.getType().equals(Date.class)) {
                    field.set(resultObject, new Date(Date.parse(jsonObject.getString(key))));
                } else if (field.getType().equals(User.class)) {
                    // User and Enterprise fields recurse into the nested object. A value that is
                    // not an object throws, and the field is skipped.
                    field.set(resultObject, jsonToObject(jsonObject.getJSONObject(key), User.class));
                } else if (field.getType().equals(Enterprise.class)) {
                    field.set(resultObject, jsonToObject(jsonObject.getJSONObject(key), Enterprise.class));
                }
            } catch (Exception e) {
                // 忽略无法转换的字段
            }
        }
        return resultObject;
    }

    /**
     * 将参数转为JSON，User和Enterprise对象单独转换后放入；参数为空时返回null
     */
    private static JSONObject mapToJson(Map<String, Object> map) throws Exception {
        JSONObject jsonObject = new JSONObject();
        String userKey = "";
        String enterpriseKey = "";
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            List<String> keyList = new ArrayList<String>(keys);
            JSONObject userJsonObject = new JSONObject();
            JSONObject enterpriseJsonObject = new JSONObject();
            // Matches exact classes only, so subclasses of User or Enterprise pass through
            // unchanged. If several entries share one of these classes, only the last one found is
            // handled here and the others stay in the map. Null values are skipped.
            for (int i = 0; i < keyList.size(); i++) {
                Object object = map.get(keyList.get(i));
                if (object == null) {
                    continue;
                }
                if (object.getClass() == User.class) {
                    userKey = keyList.get(i);
                    userJsonObject = new JSONObject(JsonUtils.toJson(object));
                } else if (object.getClass() == Enterprise.class) {
                    enterpriseKey = keyList.get(i);
                    enterpriseJsonObject = new JSONObject(JsonUtils.toJson(object));
                }
            }
            try {
                if (!"".equals(userKey)) {
                    // Because entries are removed from the caller's map, they are gone after the
                    // request. The JSON is built from the remaining entries, then each removed
                    // object is put back under its key as its own JSON.
                    map.remove(userKey);
                }
                if (!"".equals(enterpriseKey)) {
                    map.remove(enterpriseKey);
                }
                jsonObject = new JSONObject(map);
                if (!"".equals(userKey)) {
                    jsonObject.put(userKey, userJsonObject);
                }
                if (!"".equals(enterpriseKey)) {
                    jsonObject.put(enterpriseKey, enterpriseJsonObject);
                }
            } catch (Exception e) {
                // On any failure the exception is printed and the JSON built so far is returned,
                // which may still be empty.
                e.printStackTrace();
            }
            return jsonObject;
        }
        return null;
    }

}
