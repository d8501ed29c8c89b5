/*
 * Static helpers that read and write named Settings.System entries, convert between strings and
 * byte arrays, and send broadcasts that carry only an action. BarcodeConfig does all of its
 * storage through the setting helpers here.
 */
package com.branofen.barcode;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import java.io.UnsupportedEncodingException;

public class BarcodeUtils {
    private static final String TAG = "BarcodeUtils";
    private static final boolean LOGD = false;
    
    public static void setSetting(Context cxt,String key,int value){
        Settings.System.putInt(cxt.getContentResolver(), key, value);
    }
    
    public static void setSetting(Context cxt,String key,String vaule){
        Settings.System.putString(cxt.getContentResolver(), key, vaule);
    }
    
    /**
     * Returns -1 when the key is absent or its value is not an integer, since
     * Settings.System.getInt throws SettingNotFoundException in both cases.
     */
    public static int getSettingInt(Context cxt,String key){
        int id = -1;

        try {
            id = Settings.System.getInt(cxt.getContentResolver(), key);
        } catch (SettingNotFoundException e) { 
           id = -1;
        }
        
        return id;
    }
    
    /**
     * The platform returns def for a missing or non-integer value, so nothing is thrown and the
     * starting -1 is always overwritten.
     */
    public static int getSettingInt(Context cxt,String key, int def){
        int id = -1;
        id = Settings.System.getInt(cxt.getContentResolver(), key, def);
        return id;
    }
    

    public static String getSettingString(Context cxt,String key){
        return Settings.System.getString(cxt.getContentResolver(), key);
    }
    

    /**
     * A null from Settings, meaning the key is absent, is replaced by def.
     */
    public static String getSettingString(Context cxt,String key, String def){
        String id = "";
        id = Settings.System.getString(cxt.getContentResolver(), key);
        if(id == null){
            id = def;
        }
        return id;
    }
    /**
     * Null or empty input gives null; otherwise the string is encoded with the platform default
     * charset.
     */
    public static byte[] stringToByte(String str){
        byte[] bytes = null;
        if(str != null && str.length() != 0){
            bytes = str.getBytes();
        }
        return bytes;
    }
    
    /**
     * Gives null for null or empty input, and also when enc is not a supported charset name, after
     * printing the stack trace.
     */
    public static String byteToString(byte[] bytes, String enc){
        String str = null;
        if(bytes != null && bytes.length != 0){
            try {
                str = new String(bytes, enc);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
       return str; 
    }

    /**
     * Gives null for null or empty input; otherwise the bytes are decoded with the platform
     * default charset.
     */
    public static String byteToString(byte[] bytes){
        String str = null;
        if(bytes != null && bytes.length != 0){
            str = new String(bytes);
        }
       return str; 
    }

    /**
     * Sends a broadcast that carries only the action, with no extras.
     */
    public static void sendStaticBroadcast(Context ctx,String action){
        Intent intent = new Intent();
        intent.setAction(action);
        ctx.sendBroadcast(intent);
    }
}
