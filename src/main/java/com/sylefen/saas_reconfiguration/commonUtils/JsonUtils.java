/*
 * Parses and writes JSON through one shared Gson, plus org.json for a raw JSONObject. Every parse
 * method turns a syntax error into null rather than an exception.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON helpers over gson and org.json. Every parse gives null for empty or unparsable text.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Empty or null text gives null without trying to parse.
     */
    public static JSONObject getObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> T jsonToObject(String json, Class<T> clazz) {
        try {
            // Gson also gives null for null or empty input; JsonSyntaxException is a
            // JsonParseException, so malformed text lands in the catch.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Parses a JSON array with the array class of its elements, e.g. CourseVo[].class. */
    public static <T> List<T> json2List(String json, Class<T[]> clazz) {
        try {
            T[] array = GSON.fromJson(json, clazz);
            // The array is copied into an ArrayList, so the caller gets a list it can add to,
            // unlike the fixed-size Arrays.asList.
            return array == null ? null : new ArrayList<T>(Arrays.asList(array));
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Parses a JSON array with a list type, e.g. new TypeToken&lt;List&lt;CourseVo&gt;&gt;(){}.getType(). */
    public static <T> List<T> json2List(String json, Type type) {
        try {
            // The caller's type decides the element class; a type that is not a list type is not
            // checked here.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String listToJson(List<?> list) {
        // A null list is written as the text "null".
        return GSON.toJson(list);
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}
