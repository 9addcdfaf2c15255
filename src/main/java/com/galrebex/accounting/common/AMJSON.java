/*
 * Wraps a value that is either parsed JSON object text, parsed JSON array text or a raw scalar,
 * and offers lookups and typed conversions over it. The constructor picks the form from the first
 * non-blank character of the input's string form. key and index return new wrappers of children,
 * and every conversion reads through value(), which falls back to the serialized object or array.
 */
package com.galrebex.accounting.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMJSON{
    private JSONObject jsObj;
    private JSONArray jsArr;
    private Object value;


    /**
     * If parsing fails, the trace is printed and all three fields stay null, so value() later
     * returns null and count() returns 0.
     */
    public AMJSON(Object json) {
        if (json.toString().trim().startsWith("{")) {
            try {
                jsObj = new JSONObject(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (json.toString().trim().startsWith("[")) {
            try {
                jsArr = new JSONArray(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            value = json;
        }
    }

    public String toString(){
        return value().toString();
    }

    public int count(){
        if (jsObj != null){
            return jsObj.length();
        }
        if (jsArr != null){
            return jsArr.length();
        }
        return 0;
    }

    /**
     * A nested object or array child is turned into text and re-parsed by the constructor, so the
     * returned wrapper holds a copy and changes to it do not reach this object. A missing key
     * makes get throw, which yields null.
     */
    public AMJSON key(String key){
        if (jsObj == null) return null;
        try {
            Object obj = jsObj.get(key);
            if (obj != null){
                return new AMJSON(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AMJSON index(int index){
        if (jsArr == null) return null;
        try {
            return new AMJSON(jsArr.get(index));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String stringValue(){
        if (value() == null) return null;
        return String.valueOf(value());
    }

    /**
     * Returns -1 when there is no value; a non-integer text such as "2.5" throws
     * NumberFormatException.
     */
    public int intValue(){
        if (value() == null) return -1;
        return Integer.valueOf(value().toString());
    }

    public Double doubleValue(){
        if (value() == null) return null;
        return Double.valueOf(value().toString());
    }

    public boolean booleanValue(){
        if (value() == null) return false;
        return stringValue().equals("true");

    }

    public Object value(){
        if (value != null) return value;
        if (jsObj != null) return jsObj.toString();
        if (jsArr != null) return jsArr.toString();
        return null;
    }

    public JSONObject getJsonObject(){
        return jsObj;
    }

    public JSONArray getJsonArray(){
        return jsArr;
    }

    /**
     * Stores the child's value(), so a wrapped object is added as its JSON string rather than as a
     * nested object; putOpt skips the entry when key or value is null.
     */
    public void addWithKey(String key, AMJSON json){
        JSONObject obj = getJsonObject();
        if (obj == null) return;
        try {
            obj.putOpt(key, json.value());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsObj = obj;
    }

    public void add(AMJSON json){
        if (json == null) return;
        JSONArray arr = getJsonArray();
        if (arr == null) return;
        arr.put(json.getJsonObject());
        jsArr = arr;
    }


    public static AMJSON create(Object dic){
        return new AMJSON(dic.toString());
    }

    /**
     * Reads the arguments as alternating keys and values, e.g. dic("a", 1, "b", 2) gives
     * {"a":1,"b":2}. Keys must be Strings, a repeated key keeps its last value, and an odd count
     * throws ArrayIndexOutOfBoundsException at the last key.
     */
    public static JSONObject dic(Object ... objects){
        JSONObject object = new JSONObject();
        for (int i = 0; i < objects.length; i += 2) {
            try {
                object.put((String) objects[i], objects[i+1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static JSONArray array(Object ... objects){
        JSONArray array = new JSONArray();
        for (Object object : objects){
            array.put(object);
        }
        return array;
    }

}
