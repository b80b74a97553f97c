/*
 * Static helpers that turn JSON text into objects, lists and maps, and objects back into text,
 * using Gson for typed mapping and org.json for untyped access. Each call builds its own parser
 * and shares no state. Most methods catch parse errors, print them and return null or a possibly
 * empty list, so callers check the result. parseArray with a Type, parseToListMaps and
 * toJSONString let errors through.
 */
package com.cybeno.bluetoothsdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {


    /**
     * Any exception from Gson is printed and turned into a null result.
     */
    public static <T> T parseObject(String str, Class<T> cls) {
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(str, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static JSONObject parseObject(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static <T> List<T> parseArray(String strJsonArray, Class<T> clazz) {
        try {
            // Null or empty text returns null here, whereas parseArray1 returns an empty list.
            if(TextUtils.isEmpty(strJsonArray)){
                return null;
            }
            // An element that is not an object makes getJSONObject throw, and the whole call then
            // returns null rather than a partial list.
            JSONArray jsonArray = new JSONArray(strJsonArray);
            int length = jsonArray.length();
            List<T> dataList = new ArrayList<T>(length);
            // 从数组中获取每一个而获取的jsonobject对象

            for (int i = 0; i < length; i++) {
                T instance = (T) jsonArray.getJSONObject(i);
                dataList.add(instance);
            }
            return dataList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static <T> List<T> parseArray1(String jsonStr, Class<T> clazz) {
        Gson gson = new Gson();
        List<T> mList = new ArrayList<>();
        if(TextUtils.isEmpty(jsonStr)){
            return  mList;
        }
        try {
            // Text that is not an array gives an empty list. If element n fails to map, elements
            // 0..n-1 were already added, so a partial list comes back.
            JsonArray array = new JsonParser().parse(jsonStr).getAsJsonArray();
            for (JsonElement elem : array) {
                mList.add(gson.fromJson(elem, clazz));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mList;
    }

    public static <T> List<T> parseArray(String jsonStr, Type type) {
        Gson gson = new Gson();
        List<T> mList = new ArrayList<>();
        mList = gson.fromJson(jsonStr, type);
        return mList;
    }

    /**
     * Gson reads numbers into Object-typed map values as Double, so an id of 5 comes back as 5.0.
     */
    public static List<Map<String, Object>> parseToListMaps(String jsonStr) {
        Gson gson = new Gson();
        List<Map<String, Object>> mList = gson.fromJson(jsonStr,
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        return mList;
    }

    public static String toJSONString(Object object){
        return new Gson().toJson(object);
    }

    public static ArrayList<String> json2List(String json){
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<?> keys = jsonObject.keys();
            while(keys.hasNext()){
                String key = keys.next().toString();
                String value = "";
                // Only keys beginning with the fixed prefix are kept. Each value goes through
                // toString, so a nested object comes back as JSON text.
                if(key.startsWith("Lokuser")){
                    value = jsonObject.get(key).toString();
                    list.add(value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  list;
    }

    public static ArrayList<String> json2List(String json, String key){
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<?> keys = jsonObject.keys();
            while(keys.hasNext()){
                String key1 = keys.next().toString();
                String value = "";
                // Same filter as above with a caller-supplied prefix; an empty prefix matches
                // every key.
                if(key1.startsWith(key)){
                    value = jsonObject.get(key1).toString();
                    list.add(value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  list;
    }

    public static String json2String(String json, String name){
        String value = "";
        // Null is returned for empty json, a null name, malformed text or a missing key (both
        // throw JSONException below), and an empty value, so an empty string never comes back.
        if(TextUtils.isEmpty(json) || name == null){
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            value = jsonObject.getString(name);
            if(value == null || TextUtils.isEmpty(value)){
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return  null;
        }
        return value;
    }
}
