/*
 * Resolves resources by name at runtime and loads PNG images from a folder on external storage.
 * Each getXxxId method passes a resource type string to getResourcesIdByName, which looks the name
 * up in the calling context's package and returns 0 when nothing matches. The image methods go
 * through getBitmap and wrap its bitmap as a plain or nine-patch drawable, returning null when no
 * image was loaded.
 */
package com.welbedex.center.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * @Description 资源文件读取工具类
 */

public final class ResourcesUtil {
   
    // DRAWABLE
    public static final String DRAWABLE = "drawable";
    // LAYOUT
    public static final String LAYOUT = "layout";
    // ID
    public static final String ID = "id";
    // COLOR
    public static final String COLOR = "color";
    // DIMEN  
    public static final String DIMEN = "dimen";  
    // STRING 
    public static final String STRING = "string"; 
    // STYLE
    public static final String STYLE = "style";
    // ANIM
    public static final String ANIM = "anim";

    /**
     * 内部根据资源名返回资源ID
     *
     * @param context
     * @param resStyle
     * @param resourcesName
     * @return
     */
    private static int getResourcesIdByName(Context context, String resStyle, String resourcesName) {
        Resources resources = context.getResources();
        // 获取资源ID --> ID，在android工程下形如: 0x7f06002a (int)
        int id = resources.getIdentifier(resourcesName, resStyle, context.getPackageName());
        // 0 is never a valid resource id, so it is the not-found result; callers get 0 back after
        // the error log rather than an exception.
        if (id == 0) {
            Log.e("com.cx.sdk",resourcesName + "资源文件读取不到！");
        }
        return id;
    }

    public static int getAnimId(Context context, String animName) {
        return getResourcesIdByName(context, ANIM, animName);
    }

    public static int getDrawableId(Context context, String drawableName) {
        return getResourcesIdByName(context, DRAWABLE, drawableName);
    }

    public static int getLayoutId(Context context, String layoutName) {
        return getResourcesIdByName(context, LAYOUT, layoutName);
    }

    public static int getViewID(Context context,String viewId){
    	return getResourcesIdByName(context, ID, viewId);
    }

    public static int getColorId(Context context, String colorName) {
        return getResourcesIdByName(context, COLOR, colorName);
    }

    public static int getDimenId(Context context, String dimenName) {
        return getResourcesIdByName(context, DIMEN, dimenName);
    }

    public static int getStringId(Context context, String stringName) {
        return getResourcesIdByName(context, STRING, stringName);
    }
    
    public static String getStringFromResource(Context context, String stringName){
    	// A missing name gives id 0, and Resources.getString(0) throws
    	// Resources.NotFoundException, so unlike the id lookups this method throws instead of
    	// returning 0.
    	return context.getResources().getString(getResourcesIdByName(context, STRING, stringName));
    }

    public static int getStyleId(Context context, String styleName) {
        return getResourcesIdByName(context, STYLE, styleName);
    }

    public static NinePatchDrawable getNinePatchDrawable(Context context, String name) {
        Bitmap mBitmap = getBitmap(name);

        if(mBitmap != null) {
            // The chunk is read from the decoded bitmap and is null when the image carries no
            // nine-patch data; the empty Rect gives zero padding.
            byte[] chunk = mBitmap.getNinePatchChunk();
            return  new NinePatchDrawable(context.getResources(), mBitmap,
                    chunk, new Rect(), null);
        }

        return null;
    }

    public static Drawable getDrawable(String name) {
        Bitmap mBitmap = getBitmap(name);

        if(mBitmap != null) {
            return new BitmapDrawable(mBitmap);
        }

        return null;
    }

    /**
     * The name is given without extension. "btn" reads <external storage>/welbedex/resource/btn.png.
     * Returns null if storage is not mounted, the file is missing or decoding fails.
     */
    public static Bitmap getBitmap(String name) {
        // Only the fully mounted state counts, so read-only or absent storage returns null before
        // any path is built.
        boolean sdCardMounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!sdCardMounted) {
            return null;
        }

        StringBuilder filePath = new StringBuilder();
        filePath.append(Environment.getExternalStorageDirectory()
                .getAbsolutePath()).append(File.separator);
        filePath.append("welbedex").append(File.separator);
        filePath.append("resource").append(File.separator);

        filePath.append(name);
        filePath.append(".png");
        File file = new File(filePath.toString());
        if (file.exists()) {
            return BitmapFactory
                    .decodeFile(filePath.toString());
        }

        return null;
    }
}
