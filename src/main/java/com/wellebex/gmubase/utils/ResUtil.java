/*
 * Resolves Android resource ids from names at runtime and hands out generated ids. Each typed
 * getter passes a ResType to getResourceId, which queries Resources.getIdentifier in the app's own
 * package, tries fallback spellings, and returns 0 when nothing matches. Value getters then load
 * the resource or return a default. Strings in "@type/name" or "R.type.name" form are first split
 * into a ResType and a name. Styleable entries are read by reflection from the generated R class.
 * Generated ids combine HYBRID's value, a type value and a per-type counter kept in a static map
 * guarded by synchronization.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 资源工具类
 */
public class ResUtil {

    /**
     * 工具类，私有化构造函数
     */
    private ResUtil() {

    }

    /**
     * 各种资源资源种子
     */
    private static Map<ResType, Short> resSeed = new HashMap<ResType, Short>();
    /**
     * DENSITY 是屏幕密度对应的资源目录后缀数组，通过索引访问。
     */
    public static final String[] DENSITY = new String[] {"", "", "-ldpi", "-mdpi", "", "-hdpi", "", "-xhdpi"};

    /**
     * 生成一个id
     * @return id
     */
    public static int generateId() {
        // Each call returns a new id in the ID type's range; generateRes builds the value.
        return generateRes(ResType.ID);
    }

    /**
     * synchronized so that the read, increment and write of a type's seed in resSeed cannot
     * interleave between threads.
     */
    private static synchronized int generateRes(ResType resType) {
        // HYBRID is refused because its value already fills the top byte of every generated id.
        if (resType == null || resType == ResType.HYBRID) {
            return 0;
        }
        Short seed = resSeed.get(resType);
        // The first id for a type uses seed 0, and later calls count up from there.
        if (seed == null) {
            seed = 0;
        } else {
            seed++;
        }
        resSeed.put(resType, seed);
        // Bits 24 to 31 hold HYBRID's 0x7E, bits 16 to 23 the type value, and the low 16 bits the
        // seed. For ID (0x08) the first call gives 0x7E080000 and the second 0x7E080001.
        return (0 | (ResType.HYBRID.getValue()) << 24) | (resType.getValue() << 16) | seed;
    }

    public static int getDimensionId(Context context, String name) {
        return getResourceId(context, ResType.DIMEN, name);
    }

    public static int getAttrId(Context context, String name) {
        return getResourceId(context, ResType.ATTR, name);
    }

    public static int getStyleableId(Context context, String name) {
        try {
            // Looks for a field named name inside the nested class "styleable" of the app's
            // generated <package>.R. Because the field is static, the int[] argument to getInt is
            // ignored. Returns 0 when the class or field is missing or cannot be read.
            Class<?> klass = Class.forName(context.getPackageName() + ".R");
            Class[] cs = klass.getDeclaredClasses();
            for (Class cls : cs) {
                if (cls.getSimpleName().equals("styleable")) {
                    for (Field f : cls.getDeclaredFields()) {
                        if (f.getName().equals(name)) {
                            try {
                                return f.getInt(new int[0]);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int[] getStyleableIds(Context context, String name) {
        try {
            // Same reflective search as getStyleableId, but returns the field's value as an int[]
            // attribute array, or null when it is not found.
            Class<?> klass = Class.forName(context.getPackageName() + ".R");
            Class[] cs = klass.getDeclaredClasses();
            for (Class cls : cs) {
                if (cls.getSimpleName().equals("styleable")) {
                    for (Field f : cls.getDeclaredFields()) {
                        if (f.getName().equals(name)) {
                            try {
                                return (int[]) f.get(new int[0]);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param context Context
     * @param resType ResType
     * @param name  looked up as R.type.name, then R.type.name_, then R.type.hl_name_
     *          (the hl_ prefix is only added when name does not already start with it)
     * @return resource id
     */
    public static int getResourceId(Context context, ResType resType, String name) {
        // HYBRID is refused because its type string is empty and names no resource kind.
        if (context == null || resType == null || resType == ResType.HYBRID) {
            return 0;// parameter has problem ,return
        }
        int resId = 0;
        // Each getIdentifier attempt swallows any Throwable, so a 0 result is the only failure
        // signal callers ever see.
        try {
            resId = context.getResources().getIdentifier(name, resType.getType(), context.getPackageName());
        } catch (Throwable e) {
        }
        if (resId == 0) {
            try {
                resId = context.getResources().getIdentifier(name + "_", resType.getType(), context.getPackageName());
            } catch (Throwable e) {
            }
            if (resId == 0) {
                // Example: "title" tries title, then title_, then hl_title_. "hl_title" tries
                // hl_title, then hl_title_, and repeats hl_title_ as the third attempt.
                if (!name.startsWith("hl_")) {
                    name = "hl_" + name;
                }
                try {
                    resId =
                            context.getResources().getIdentifier(name + "_", resType.getType(), context.getPackageName());
                } catch (Throwable e) {
                }
            }
        }
        return resId;

    }

    public static int getResourceId(Context context, String resource) {
        if (context == null || resource == null) {
            return 0;
        }
        int resId = 0;
        resource = formatResource(resource);
        // Only a three-part R.type.name resolves: "@drawable/icon" becomes R.drawable.icon and is
        // looked up as DRAWABLE with name icon. A name containing extra dots, or a type string
        // fromType does not know (which yields null), gives 0.
        String[] rs = resource.split("\\.");
        if (rs.length == 3 && "R".equals(rs[0])) {
            resId = getResourceId(context, ResType.fromType(rs[1]), rs[2]);
        }
        return resId;
    }

    /**
     * 获取 dimension 资源
     * @param context Context
     * @return
     */
    public static float getDimension(Context context, String name) {
        int resid = getResourceId(context, ResType.DIMEN, name);
        // A missing resource and a dimension whose value is 0 both return 0.
        if (resid == 0) {
            return 0;
        } else {
            // 获取dimen.xml中的数值
            return context.getResources().getDimension(resid);
        }
    }

    public static int getInteger(Context context, String name) {
        // Uses -1 as the result when no integer resource matches.
        return getInteger(context, name, -1);
    }

    public static int getInteger(Context context, String name, int defaultValue) {
        int resid = getResourceId(context, ResType.INTEGER, name);
        if (resid != 0) {
            return context.getResources().getInteger(resid);
        } else {
            return defaultValue;
        }
    }

    public static Drawable getMipmap(Context context, String name) {
        int resid = getMipmapId(context, name);
        // Returns null when no mipmap matches any of the tried spellings.
        if (resid == 0) {
            return null;
        } else {
            // 获取mipmap资源
            return context.getResources().getDrawable(resid);
        }
    }

    public static int getMipmapId(Context context, String name) {
        return getResourceId(context, ResType.MIPMAP, name);
    }

    /**
     * 获取 Drawable 资源
     * @param context Context
     * @param name name of resource, see getResourceId method for the lookup order
     * @return
     */
    public static Drawable getDrawable(Context context, String name) {
        int resid = getDrawableId(context, name);
        // Returns null when no drawable matches any of the tried spellings.
        if (resid == 0) {
            return null;
        } else {
            // 获取drawable资源
            return context.getResources().getDrawable(resid);
        }
    }

    public static int getDrawableId(Context context, String drawableName) {
        return getResourceId(context, ResType.DRAWABLE, drawableName);
    }

    public static int getLayout(Context context, String name) {
        return getResourceId(context, ResType.LAYOUT, name);
    }

    public static int getID(Context context, String name) {
        return getResourceId(context, ResType.ID, name);
    }

    public static int getColor(Context context, String name) {
        int resid = getResourceId(context, ResType.COLOR, name);
        // A missing color returns 0, the same int as fully transparent black.
        if (resid == 0) {
            return 0;
        } else {
            return context.getResources().getColor(resid);
        }
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, ResType.COLOR, name);
    }

    public static String getString(Context context, String name) {
        int resid = getStringId(context, name);
        if (resid == 0) {
            // Returns null, not an empty string, when no string resource matches.
            return null;
        } else {
            // 获取string.xml中的内容
            return context.getResources().getString(resid);
        }
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, ResType.STRING, name);
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, ResType.STYLE, name);
    }

    /**
     * 获取动画资源
     * @param context Context
     * @param name name of resource, see getResourceId method for the lookup order
     * @return
     */
    public static int getAnimId(Context context, String name) {
        return getResourceId(context, ResType.ANIM, name);
    }

    /**
     * Each constant's value fills bits 16 to 23 of generated ids. Its type is the resource-kind
     * string passed to getIdentifier and matched by fromType.
     */
    public static enum ResType {

        ATTR(0x01, "attr"), DRAWABLE(0x02, "drawable"), LAYOUT(0x03, "layout"), ANIM(0x04, "anim"), RAW(0x05, "raw"), COLOR(
                0x06, "color"), DIMEN(0x07, "dimen"), ID(0x08, "id"), STRING(0x09, "string"), STYLE(0x0A, "style"), XML(
                0x0B, "xml"), INTEGER(0x0C, "integer"), STYLEABLE(0x0d, "styleable"), MIPMAP(0x0e, "mipmap"), HYBRID(
                0x7E, "");

        private ResType(int value, String type) {
            this.value = value;
            this.type = type;
        }

        private int value;

        private String type;

        public int getValue() {
            return value;
        }

        public String getType() {
            return type;
        }

        /**
         * Maps type strings to constants. It is created on the first fromType call with non-empty
         * input and filled on lookup misses.
         */
        private static Map<String, ResType> instances = null;

        /**
         * @param  resource resource type name like "dimen", "drawable", etc.
         * @return ResType like DIMEN,DRAWABLE
         */
        public static ResType fromType(String resource) {
            ResType result = null;
            // Null or empty input returns null without creating or reading the cache.
            if (resource != null && !"".equals(resource)) {
                if (instances == null) {
                    instances = new HashMap<String, ResType>();
                }
                result = instances.get(resource);
                if (result == null) {
                    // On a cache miss the loop stores every constant under its type string,
                    // including HYBRID under the empty string, and keeps the first match. A string
                    // that no constant has still returns null and repeats the loop on every call.
                    for (ResType value : ResType.values()) {
                        if (result == null && value.getType().equals(resource)) {
                            result = value;
                        }
                        instances.put(value.getType(), value);
                    }
                }
            }
            return result;
        }
    }

    /**
     * 把 @type/name 形式的资源名转换为 R.type.name 形式
     * @param resource Resource
     * @return e.g. @drawable/icon is transformed to R.drawable.icon; other input is returned unchanged
     */
    private static String formatResource(String resource) {
        if (resource == null) {
            return "";
        }
        if (resource.startsWith("@")) {
            int index = resource.indexOf("/");
            // index > 1 requires at least one type character between "@" and "/", and the length
            // check requires a name after the slash. "@drawable/icon" becomes R.drawable.icon,
            // while "@/icon" and "@drawable/" come back unchanged.
            if (index > 1 && resource.length() > index + 1) {
                resource = "R." + resource.substring(1, index) + "." + resource.substring(index + 1);
            }
        }
        return resource;
    }
}
