package com.seldator.dpnvrpay.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

public class GsonUtil {

    /**
     * @return 解析出的对象；json 为空或不是该类型的 JSON 时返回 null
     */
    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String parseMapToJson(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
