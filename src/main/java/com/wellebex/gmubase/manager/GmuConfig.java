/*
 * Wraps one gmu JSON configuration tree and gives typed reads and a few writes over its sections
 * without throwing to the caller. Section getters and the typed value getters go through getByKey,
 * which returns null instead of throwing, so a missing or wrongly typed field falls back to a
 * sentinel: null, NaN, Integer.MIN_VALUE or false. Colour getters parse "#" strings directly and
 * resolve "@name" references against the style.standard section of the main config held by
 * GmuManager. The whole tree crosses Parcel boundaries as a single JSON string.
 */
package com.wellebex.gmubase.manager;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the tree by reference, so changes made through the setters, or made by callers on objects
 * returned from the getters, show up in later reads and in what writeToParcel writes.
 */
public class GmuConfig implements Parcelable {
    /**
     * Root of the tree. It is null when the constructor gets null or when createFromParcel fails
     * to parse. Readers then return their sentinels, and setValue creates an empty root on first
     * write.
     */
    private JSONObject mGmuConfig;

    public GmuConfig(JSONObject config) {
        mGmuConfig = config;
    }

    /**
     * Like the other section getters, this returns null when the key is absent or holds a
     * non-object, for example a "config" given as a string.
     */
    public JSONObject getConfig() {
        return getByKey(GmuKeys.JSON_KEY_CONFIG);
    }

    public JSONObject getStyle() {
        return getByKey(GmuKeys.JSON_KEY_STYLE);
    }

    public JSONObject getInputParams() {
        return getByKey(GmuKeys.JSON_KEY_INPUT_PARAMS);
    }

    public JSONObject getNavigationBar() {
        return getByKey(GmuKeys.JSON_KEY_NAVIGATION_BAR);
    }

    public JSONObject getMenus() {
        return getByKey(GmuKeys.JSON_KEY_MENU);
    }

    public JSONArray getMainMenus(){
    	JSONArray jsonArray = null;
        if (mGmuConfig != null) {
            try {
                // Reads the array under the literal key "menus", not the "menu" object that
                // getMenus reads. A missing key or a non-array value logs a stack trace and yields
                // null.
                jsonArray = mGmuConfig.getJSONArray("menus");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }
    
    public JSONArray getJSONArrayByKey(String key) {
        JSONArray jsonArray = null;
        // The has check keeps an absent key silent; only a present non-array value reaches the
        // catch and logs.
        if (mGmuConfig != null && mGmuConfig.has(key)) {
            try {
                jsonArray = mGmuConfig.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public JSONObject getByKey(String key) {
        JSONObject jsonObject = null;
        if (mGmuConfig != null) {
            try {
                // A missing key and a non-object value both land in the empty catch, so this
                // getter logs nothing and returns null.
                jsonObject = mGmuConfig.getJSONObject(key);
            } catch (JSONException e) {
            	
            }
        }
        return jsonObject;
    }
    
    public JSONObject getJsonValue(String key, String subKey) {
        JSONObject jsonObject = getByKey(key);
        if (jsonObject != null && jsonObject.has(subKey)) {
            // optJSONObject gives null when the field holds anything other than an object.
            return jsonObject.optJSONObject(subKey);
        }
        return null;
    }

    public String getStringValue(String key, String subKey) {
        JSONObject jsonObject = getByKey(key);
        String value = null;
        if (jsonObject != null && jsonObject.has(subKey)) {
            try {
                value = jsonObject.getString(subKey);
            } catch (JSONException e) {
                //没有配置，使用默认样式
                e.printStackTrace();
            }
        }
        return value;
    }

    public double getDoubleValue(String key, String subKey) {
        JSONObject jsonObject = getByKey(key);
        // NaN marks a field that is not configured. Callers must test it with Double.isNaN, since
        // NaN never equals itself.
        double value = Double.NaN;
        if (jsonObject != null && jsonObject.has(subKey)) {
            try {
                value = jsonObject.getDouble(subKey);
            } catch (JSONException e) {
                //没有配置，使用默认样式
                e.printStackTrace();
            }
        }
        return value;
    }

    public int getIntValue(String key, String subKey) {
        JSONObject jsonObject = getByKey(key);
        // Integer.MIN_VALUE marks a field that is not configured, the same sentinel the colour
        // getters use.
        int value = Integer.MIN_VALUE;
        if (jsonObject != null && jsonObject.has(subKey)) {
            try {
                // getInt converts numeric values, so a configured 12.9 comes back as 12.
                value = jsonObject.getInt(subKey);
            } catch (JSONException e) {
                //没有配置，使用默认样式
                e.printStackTrace();
            }
        }
        return value;
    }

    public boolean getBoolValue(String key, String subKey) {
        JSONObject jsonObject = getByKey(key);
        // false is both the default and a configured false; use hasValue to tell them apart.
        boolean value = false;
        if (jsonObject != null && jsonObject.has(subKey)) {
            try {
                value = jsonObject.getBoolean(subKey);
            } catch (JSONException e) {
                //没有配置，使用默认样式
                e.printStackTrace();
            }
        }
        return value;
    }

    public int getStyleColor(String key) {
        // Defaulting to Integer.MIN_VALUE lets the caller detect an unset or unparseable colour.
        return getStyleColor(key, Integer.MIN_VALUE);
    }

    public int getStyleColor(String key, int defaultValue) {
        // Example: style {"titleColor":"#FF0000"} gives Color.parseColor's value, and style
        // {"titleColor":"@red"} looks up "red" in the main config's style.standard. Any other
        // non-empty string leaves defaultValue.
        String colorString = getStringValue(GmuKeys.JSON_KEY_STYLE, key);
        int resultValue = defaultValue;
        if (!TextUtils.isEmpty(colorString)) {
            try {
                if (colorString.startsWith("#")) {
                    // Color.parseColor rejects malformed strings such as "#12" with an exception
                    // caught below, so the result stays defaultValue.
                    resultValue = Color.parseColor(colorString);
                } else if (colorString.startsWith("@")) {
                	// replace strips every '@', not only the leading one, before the lookup, and
                	// the lookup falls back to the same defaultValue.
                	resultValue = getMainStandardStyle(colorString.replace("@", ""), defaultValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultValue;
    }
    
    /**
     * Reads style.key.subKey, a colour nested one level deeper than the one getStyleColor(key,
     * defaultValue) reads.
     */
    public int getStyleColor(String key, String subKey) {
        int resultValue = Integer.MIN_VALUE;
        try {
        	JSONObject jsonObject = getStyle();
            if (jsonObject != null && jsonObject.has(key)) {
               // If style.key is not an object, optJSONObject returns null and the chained call
               // throws, which the broad catch turns into Integer.MIN_VALUE. optString yields an
               // empty string for a missing subKey, which leaves the sentinel.
               String menuStyle  = jsonObject.optJSONObject(key).optString(subKey);
               if(!TextUtils.isEmpty(menuStyle)){
            	   if(menuStyle.startsWith("#")){
            		   resultValue = Color.parseColor(menuStyle);
            	   } else if (menuStyle.startsWith("@")) {
            		   resultValue = getMainStandardStyle(menuStyle.replace("@", ""), Integer.MIN_VALUE);
            	   }
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultValue;
    }
    
    public int getMainStandardStyle(String key, int defaultValue){
    	// Resolves against the main config from GmuManager, not this instance, so a reference in
    	// any config's style points into the main config's style.standard.
    	GmuConfig config = GmuManager.getInstance().getMainGmuConfig();
    	int resultValue = defaultValue;
		try {
			// A null main config, or a missing style or standard section, throws a
			// NullPointerException that is caught below, giving defaultValue. The standard value
			// is parsed directly, so an '@' inside it is not followed further.
			JSONObject standardStyle = config.getStyle().optJSONObject(GmuKeys.JSON_KEY_STANDARD);
			String colorString = standardStyle.optString(key);
			if(!TextUtils.isEmpty(colorString)){
				resultValue = Color.parseColor(colorString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultValue;
    }

    public boolean hasValue(String key, String subKey) {
        JSONObject jsonObject = getByKey(key);
        return jsonObject != null && jsonObject.has(subKey);
    }


    public void setStringValue(String key, String subKey, String value) {
        JSONObject jsonObject = getByKey(key);
        // Writes only into an existing section. If key is absent or not an object the call does
        // nothing, unlike setValue, which creates the root.
        if (jsonObject != null) {
            try {
                // Putting into the section object that getByKey returned changes the tree itself,
                // because it is the same instance stored under mGmuConfig.
                jsonObject.put(subKey, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setNonGmuStyleParams(HashMap<String,String> param){
    	// Does nothing when the root is null.
    	if (mGmuConfig != null) {
            try {
                JSONObject gmuStyle = getByKey(GmuKeys.JSON_KEY_STYLE);
                if(gmuStyle!= null){
                	// An existing style section gets its nongmustyle entry replaced wholesale; old
                	// entries are dropped, not merged.
                	gmuStyle.put(GmuKeys.JSON_KEY_NONGMUSTYLE, new JSONObject(param));
                }else{
                	// Without a style section, a new one is built and attached to the root so the
                	// params are kept.
                	gmuStyle = new JSONObject();
                	gmuStyle.put(GmuKeys.JSON_KEY_NONGMUSTYLE, new JSONObject(param));
                	mGmuConfig.put(GmuKeys.JSON_KEY_STYLE, gmuStyle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reverses setNonGmuStyleParams. It returns null when style is null or has no nongmustyle
     * entry, and an empty map when that entry is an empty object.
     */
    public static HashMap<String, String> getNonGmuStyleParams(JSONObject gmustyle){
        HashMap<String, String> param = null;
        if (gmustyle != null) {
            try {
                if(gmustyle.has(GmuKeys.JSON_KEY_NONGMUSTYLE)){
                	// 以JSON对象保存，经Parcel传递后仍可读出
                	JSONObject nonGmuStyle = gmustyle.getJSONObject(GmuKeys.JSON_KEY_NONGMUSTYLE);
                	param = new HashMap<String, String>();
                	Iterator<String> keys = nonGmuStyle.keys();
                	while (keys.hasNext()) {
                		String key = keys.next();
                		param.put(key, nonGmuStyle.getString(key));
                	}
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    	return param;
    } 

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mGmuConfig != null) {
            // The whole tree goes across as one JSON string; flags are ignored.
            dest.writeString(mGmuConfig.toString());
        } else {
            // A null root is written as "{}", so it comes back as an empty, non-null tree.
            dest.writeString("{}");
        }
    }

    public static final Creator<GmuConfig> CREATOR = new Creator<GmuConfig>() {
        @Override
        public GmuConfig createFromParcel(Parcel source) {
            JSONObject jsonObject = null;
            try {
                // A string that fails to parse is logged and yields a GmuConfig with a null root.
                jsonObject = new JSONObject(source.readString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new GmuConfig(jsonObject);
        }

        @Override
        public GmuConfig[] newArray(int size) {
            return new GmuConfig[size];
        }
    };

    public void setValue(String key, JSONObject jsonObject) {
        if (mGmuConfig == null) {
            // Creating the root on first write lets setValue work on a config built with null.
            mGmuConfig = new JSONObject();
        }
        try {
            // put replaces any earlier value under key; with org.json, a null jsonObject removes
            // the key instead.
            mGmuConfig.put(key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live root, not a copy, so edits through it change this config.
     */
    public JSONObject getRawValue(){
        return mGmuConfig;
    }
    
    /**
     * Static variant for a style object the caller already holds. It handles only literal colours,
     * with no '@' lookup. The value must be a string that Color.parseColor accepts, since only
     * JSON errors are caught here.
     */
    public static int getGmuStyleColorValue(JSONObject style, String key) {
    	int resultValue = Integer.MIN_VALUE;
		if (style != null) {
			try {
				if (style.has(key)) {
					String sbgColor = style.getString(key);
					if (TextUtils.isEmpty(sbgColor))
						resultValue = Integer.MIN_VALUE;
					else {
						resultValue = Color.parseColor(sbgColor);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultValue;
	}
}
