/*
 * Stores and reads the barcode scanner's configuration as named system settings, and declares the
 * setting keys, broadcast actions and numeric codes that the scanner service and its clients
 * share. Each getter and setter passes one key to BarcodeUtils, which reads or writes
 * Settings.System, so instances built on different Contexts see the same values. On/off options
 * are stored as the ints SCANNERCONFIG_ON or SCANNERCONFIG_OFF and read back by comparing with the
 * on value. Some setters also reach outside the settings table: turning the scanner on and
 * announcing a parameter change send broadcasts, and the volume is mirrored into the ring stream.
 */
package com.branofen.barcode;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

public class BarcodeConfig {
    /**
     * Used only by the debug logs that LOGD gates.
     */
    private static final String TAG = "BarcodeConfig";
    /**
     * Every settings read and write, the audio service lookup and each broadcast go through this
     * context.
     */
    private Context mContext;
    public static final String ACTION_SCANNER_ENABLE = "android.intent.action.ACTION_SCANNER_ENABLE";
    public static final String PARAMS_I25_LENGTH_ONE = "PARAMS_I25_LENGTH_ONE";
    public static final String PARAMS_I25_LENGTH_TWO = "PARAMS_I25_LENGTH_TWO";
    /**
     * Extra key in the SCANNERSERVICE_ON_OFF broadcast; setScanner(true) puts SCANNERCONFIG_ON
     * under it.
     */
    public static final String SCANNER_ON_OFF = "scanneronoff";
    /**
     * Broadcast action that setScanner(true) sends after the power setting has been stored.
     */
    public static final String SCANNERSERVICE_ON_OFF = "com.android.server.scannerservice.onoff";
    /**
     * Action broadcast by setScannerParamsChange, carrying SCANNER_SUPPORT_BARCODE_SETTING_CHANGER
     * set to 1.
     */
    public static final String SCANNER_SETTING_CHANGEED = "com.android.server.scannerservice.settingchange";
    public static final String SCANNER_SUPPORT_BARCODE_SETTING_CHANGER = "SCANNER_SUPPORT_BARCODE_SETTING_CHANGER";
    /**
     * Setting key holding one of the TRANSMIT_CODE_ID_* values, read by getTransmitCodeId and
     * written by setTransmitCodeId.
     */
    public static final String SCANNER_TRANSMIT_CODE_ID = "SCANNER_CODE_ID";
    /**
     * Setting key for the supported code type string, written by setSupportCodeType and by both
     * setBarcodeAll overloads.
     */
    public static final String SCANNER_SUPPORT_CODE_TYPE = "SCANNER_CODE_TYPE";
    public static final String SCANNER_DECODE_AIMING_PATTERN = "SCANNER_DECODE_AIMING_PATTERN";
    public static final String SCANNER_DECODEING_ILLUMINIATION = "SCANNER_DECODEING_ILLUMINIATION";

    public static final String REQUEST_STOP_SCANNERSERVICE_FROM_CAMERA = "android.intent.server.STOP_FROM_CAMERA";

    ///////机器类型的信息///////////////////////
    public static final String SCANNER_HARDWARE_TPYE = "SCANNER_HARDWARE_TPYE";
    //SE955 型号的机器
    public static final String SCANNER_HARDWARE_SE955_72E = "SCANNER_HARDWARE_SE955_72E";
    //SE4500 型号的机器
    public static final String SCANNER_HARDWARE_SE4500_72E = "SCANNER_HARDWARE_SE4500_72E";
    //N5600 型号的机器
    public static final String SCANNER_HARDWARE_HSM_N5600 = "SCANNER_HARDWARE_HSM_N5600";
    //EM 1395 型号的机器
    public static final String SCANNER_HARDWARE_I2D_EM1395 = "SCANNER_HARDWARE_I2D_EM1395";
    //SUPPERMAX Z5112 型号的机器
    public static final String SCANNER_HARDWARE_SUPPERMAX_Z5112 = "SCANNER_HARDWARE_SUPMAX_Z5112";
    //AS3993 型号的机器
    public static final String SCANNER_HARDWARE_AS3993 = "SCANNER_HARDWARE_AS3993";

    //N4300 型号的机器
    public static final String SCANNER_HARDWARE_HSM_N4300 = "SCANNER_HARDWARE_HSM_N4300";
    //EM 4100 型号的机器
    public static final String SCANNER_HARDWARE_I2D_EM4100 = "SCANNER_HARDWARE_I2D_EM4100";

    /**
     * String forms of the no-hardware and unknown-hardware types; setHardwareTpye stores any
     * string as given, so nothing here limits the stored value to these names.
     */
    public static final String SCANNER_HARDWARE_NONE = "SCANNER_HARDWARE_NONE";
    public static final String SCANNER_HARDWARE_UNKNOWN = "SCANNER_HARDWARE_UNKNOWN";
    
    /**
     * Message codes 10 to 17 are spread across this block and SCANNER_STOP_FROM_CAMERA,
     * SCANNER_SETTING_UPDATE_DONE and SCANNER_WEAKUP_SERVICE_START below; each value is distinct,
     * so a new code should take a free value.
     */
    public static final int SCANNER_DISABLE = 10;
    public static final int SCANNER_ENABLE = 11;
    
    
    public static final int SCANNER_START_DEVICE_TYPE_ERROR = 17;
    
    public static final int SCANNER_BUTTON_START = 12;
    public static final int SCANNER_BUTTON_STOP = 13;
    
    /**
     * Setting key whose values are PHONE_STATE_IDLE (0) and PHONE_STATE_HOOK (1).
     */
    public static final String SCANNER_DEVICE_PHONE_STATE = "SCANNER_DEVICE_PHONE_STATE";
    public static final int PHONE_STATE_IDLE = 0;
    public static final int PHONE_STATE_HOOK = 1;
    
    //MOBILE MOTO SE955 类型机器
    public static final int SCANNER_HARDWARE_TYPE_MOTO_SE955 = 1000;
    //MOBILE MOTO SE4500 机器
    public static final int SCANNER_HARDWARE_TYPE_MOTO_SE4500 = 1001;
        //SUPPERMAX Z5112 类型
    public static final int SCANNER_HARDWARE_TYPE_SUPPERMAX_Z5112 = 1002;
    
    //EM1395 类型
    public static final int SCANNER_HARDWARE_TYPE_I2D_EM1395 = 1003;
    /**
     * Hardware type codes run consecutively from 1000 to 1007, while the no-hardware and unknown
     * codes sit apart at 2001 and 2000.
     */
    public static final int SCANNER_HARDWARE_TYPE_HSM_N5600 = 1004;
    public static final int SCANNER_HARDWARE_TYPE_AS3993 = 1005;
    public static final int SCANNER_HARDWARE_TYPE_I2D_EM4100 = 1006;
    
    public static final int SCANNER_HARDWARE_TYPE_HSM_N4300 = 1007;
    
    //无扫描硬件
    public static final int SCANNER_HARDWARE_TYPE_NONE= 2001;
    // 未知硬件
    public static final int SCANNER_HARDWARE_TYPE_UNKNOWN = 2000;
    
    
    //输出前缀
    public static final String SCANNER_PREFIX = "SCANNER_PREFIX";
    /**
     * Stored as a string like the prefix; getSuffix returns null until a value has been written.
     */
    public static final String SCANNER_SUFFIX = "SCANNER_SUFFIX";
    //声音和震动
    public static final String SCANNER_TONE = "SCANNER_TONE";
    public static final String SCANNER_VIBRATE = "SCANNER_VIBRATE";
    /**
     * Key for the notification mode read by getNotifyMode and written by setNotify, meant to hold
     * a PLAYTONE_MODE_* value.
     */
    public static final String SCANNER_PLAYTONE_MODE = "SCANNER_PLAYTONE_MODE";
    public static final String SCANNER_DATA = "scannerdata";
    
    /*
     * 通知类型
     * 单响（0）/单震（1）/单响加振（2）/无操作（3）
     */
    public static final int PLAYTONE_MODE_ONLY_SOUND = 0;
    public static final int PLAYTONE_MODE_ONLY_VIBRATE = 1;
    public static final int PLAYTONE_MODE_SOUND_AND_VIBRATE = 2;
    public static final int PLAYTONE_MODE_NONE = 3;
    
    //扫描Config off/on
    public static final int SCANNERCONFIG_OFF = 0;
    /**
     * Value written for every on/off option. isScannerOn, isToneEnable and isVibrateEnable compare
     * against it, while the illumination, aiming and cell display checks compare with the literal
     * 1, which is the same value.
     */
    public static final int SCANNERCONFIG_ON = 1;
    
    //扫描按键广播
    public static final String SCANNER_BUTTON_UP = "android.intent.action.SCANNER_BUTTON_UP";
    public static final String SCANNER_BUTTON_DOWN = "android.intent.action.SCANNER_BUTTON_DOWN";
    
    
    
    public static final String SCANNER_BUTTON_GET_BARCODE = "android.intent.action.SCANNER_BUTTON_GET_BARCODE";
    
 
    

    /*
     * 从Camera停止扫码
     */
    public static final int SCANNER_STOP_FROM_CAMERA = 14;    
   //扫码设置更新完成
    public static final int SCANNER_SETTING_UPDATE_DONE = 15;
    //唤醒服务启动
    public static final int SCANNER_WEAKUP_SERVICE_START = 16; 
    
    public static final String SCANNERSERVICE_BROADCAST = "com.android.server.scannerservice.broadcast";
    
    
    
    /**
     * transmit id type state
     * 0.none
     * 1.symbolcode id
     */
    
    public static final int TRANSMIT_CODE_ID_NONE = 0;
    public static final int TRANSMIT_CODE_ID_SYMBOLCODE_ID = 1;
    
    /**
     * Key for the scanner power state; setScanner writes it, and isScannerOn and getScanner read
     * it.
     */
    public static final String SCANNER_POWER_ON = "SCANNER_POWER_ON";
    public static final String SCANNER_POWER_ON_CAMERA = "SCANNER_POWER_ON_CAMERA";
    public static final String SCANNER_ENTER_MODE = "SCANNER_ENTER_MODE";
    public static final String SCANNER_OUTPUT_MODE = "SCANNER_OUTPUT_MODE";
    public static final String SCANNER_TERMINAL_CHAR = "SCANNER_TERMINAL_CHAR";
    public static final String SCANNER_ACTION_TYPE = "scannertype";
    
    public static final String SCANNER_NOTIFICATION_STATE = "state";
    
    /**
     * Key for the stored copy of the ring stream volume, kept in step by getVolume and setVolume.
     */
    public static final String SCANNER_VOLUME = "SCANNER_VOLUME";
    
    public static final String SCANNER_DEVICE_SERVICE_LOGD = "SCANNER_DEVICE_SERVICE_LOGD";
    public static final String SCANNER_RECEIVE_LOGD = "SCANNER_RECEIVE_LOGD";
    public static final String SCANNER_SERVICE_LOGD = "SCANNER_SERVICE_LOGD";
    public static final String SCANNER_ENGINE_LOGD = "SCANNER_ENGINE_LOGD";
    public static final String SCANNER_PREFIX_REMOVE_NUMBER = "SCANNER_PREFIX_REMOVE_NUMBER";
    public static final String SCANNER_SUFFIX_REMOVE_NUMBER = "SCANNER_SUFFIX_REMOVE_NUMBER";
    public static final String SCANNER_CELL_DISPLAY_MODE = "SCANNER_CELL_DISPLAY_MODE";
    public static final String SCANNER_POWER_ON_FROM_CAMER_STATE = "SCANNER_POWER_ON_FROM_CAMER_STATE";
    public static final String SCANNER_RESULT_DISPLAY_ALL_FOCUS = "SCANNER_RESULT_DISPLAY_ALL_FOCUS";
    
    /**
     * Per-instance debug switch that gates only this class's Log.d calls, separate from
     * BarcodeUtils.LOGD. It is not stored in settings, so each new instance starts with logging
     * off.
     */
    private boolean LOGD = false;
    
    public BarcodeConfig(Context context){
        mContext = context;
        
    }
    
    /**
     * True only when the stored value equals SCANNERCONFIG_ON; an unset key reads as -1 and so
     * counts as off.
     */
    public boolean isScannerOn(){
        if(SCANNERCONFIG_ON == BarcodeUtils.getSettingInt(mContext, SCANNER_POWER_ON)){
            return true;
        }else{
            return false;
        }
    }

    public boolean getSDKLogState(){
        return LOGD;
    }

    /**
     * Returns the raw stored power value, which is -1 when the setting has never been written,
     * whereas isScannerOn folds that case into false.
     */
    public int getScanner(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_POWER_ON);
    }
    
    public int getOutPutMode(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_OUTPUT_MODE);
    }
    
    public int getEnterMode(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_ENTER_MODE);
    }
    
    public int getTerminalChar(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_TERMINAL_CHAR);
    }
    
    /**
     * Returns null when no prefix has been stored, because this lookup has no default.
     */
    public String getPrefix(){
        return BarcodeUtils.getSettingString(mContext, SCANNER_PREFIX);
    }
    
    public String getSuffix(){
        return BarcodeUtils.getSettingString(mContext, SCANNER_SUFFIX);
    }
    
    public int getPrefixRemoveNumber(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_PREFIX_REMOVE_NUMBER);
    }
    
    public int getSuffixRemoveNumber(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_SUFFIX_REMOVE_NUMBER);
    }
    
    /**
     * Treats the ring stream's current volume as authoritative. When the stored copy differs, the
     * method returns the stream volume and writes it back through setVolume. For example, stored 5
     * and ring 3 returns 3 and stores 3. An unset key reads -1, so it always differs from the
     * stream and gets synced on the first call. A ring volume of 0 is returned but not stored,
     * because setVolume ignores values at or below zero.
     */
    public int getVolume(){
        int volume = BarcodeUtils.getSettingInt(mContext, SCANNER_VOLUME);
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int m1 = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        if(volume != m1){
            volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            setVolume(volume);
        }
        return volume; 
    }

    /**
     * Raw stored tone flag, -1 if unset; isToneEnable reduces it to a boolean.
     */
    public int getToneState(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_TONE);
    }
    
    public boolean isToneEnable(){
        if(SCANNERCONFIG_ON == BarcodeUtils.getSettingInt(mContext, SCANNER_TONE)){
            return true;
        }else{
            return false;
        }
    }

    public int getVibrateState(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_VIBRATE);
    }

    public boolean isVibrateEnable(){
        if(SCANNERCONFIG_ON == BarcodeUtils.getSettingInt(mContext, SCANNER_VIBRATE)){
            return true;
        }else{
            return false;
        }
    }
    
    public int getNotifyMode(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_PLAYTONE_MODE);
    }


    /**
     * Returns the string stored by setSupportCodeType or by either setBarcodeAll overload, or null
     * if none has been stored; setScannerParamsChange relies on that null to decide whether to
     * broadcast.
     */
    public String getSupportCodeTpye(){
        return BarcodeUtils.getSettingString(mContext, SCANNER_SUPPORT_CODE_TYPE);
    }
    
    public int getTransmitCodeId(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_TRANSMIT_CODE_ID);
    }

    public int getDecodeingIlluminiation(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_DECODEING_ILLUMINIATION);
    }
    
    /**
     * True only for a stored 1; an unset key (-1) and 0 both give false.
     */
    public boolean isDecodeingIlluminiation(){
        return (getDecodeingIlluminiation() == 1)?true:false;
    }
    
    public int getDecodeAimIlluminiation(){
        return BarcodeUtils.getSettingInt(mContext, SCANNER_DECODE_AIMING_PATTERN);
    }
    
    public boolean isDecodeAimIlluminiation(){
        return (getDecodeAimIlluminiation() == 1)?true:false;
    }
    
    public int getI25CodeParamsOne(){
        return BarcodeUtils.getSettingInt(mContext, PARAMS_I25_LENGTH_ONE);
    }
    
    public int getI25CodeParamsTwo(){
        return BarcodeUtils.getSettingInt(mContext, PARAMS_I25_LENGTH_TWO);
    }
    
    /**
     * Returns null if setHardwareTpye has never stored a value.
     */
    public String getHardwareTpye(){
        return BarcodeUtils.getSettingString(mContext, SCANNER_HARDWARE_TPYE);
    }
    
    public int getCellDisplayMode(){
        return BarcodeUtils.getSettingInt(mContext,SCANNER_CELL_DISPLAY_MODE);
    }
    
    public boolean isCellDisplayMode(){
        return (getCellDisplayMode() == 1)?true:false;
    }
    
    
    
    
    
    
        
    /**
     * Both branches end with LOGD equal to state.
     */
    public void setSDKLogState(boolean state){
        if(state == true){
            LOGD = state;
        }else{
            LOGD = false;
        }
    }
        
    /**
     * Turning on stores the setting first and then broadcasts SCANNERSERVICE_ON_OFF with
     * SCANNER_ON_OFF = SCANNERCONFIG_ON, so a receiver that reads SCANNER_POWER_ON already sees
     * on. Turning off only writes the setting and sends no broadcast.
     */
    public void setScanner(boolean status){
        if(status){
            BarcodeUtils.setSetting(mContext, SCANNER_POWER_ON, SCANNERCONFIG_ON);
            //send on/off msg
            Intent intent = new Intent(SCANNERSERVICE_ON_OFF);
            intent.putExtra(SCANNER_ON_OFF, SCANNERCONFIG_ON);
            mContext.sendBroadcast(intent);
        }else{
            BarcodeUtils.setSetting(mContext, SCANNER_POWER_ON, SCANNERCONFIG_OFF);
        }
    
    }


    /**
     * The mode is stored as given, with no range check.
     */
    public void setOutputMode(int mode){
        BarcodeUtils.setSetting(mContext, SCANNER_OUTPUT_MODE, mode);
    }
    
    public void setEnterMode(int mode){
        BarcodeUtils.setSetting(mContext, SCANNER_ENTER_MODE, mode);
    }
    
    public void setTerminalChar(int value){
        BarcodeUtils.setSetting(mContext, SCANNER_TERMINAL_CHAR, value);
    }
    
    public void setPrefix(String str){
        BarcodeUtils.setSetting(mContext, SCANNER_PREFIX, str);
    }

    public void setSuffix(String str){
        BarcodeUtils.setSetting(mContext, SCANNER_SUFFIX, str);
    }
    
    public void setPrefixRemoveNumber(int value){
        BarcodeUtils.setSetting(mContext, SCANNER_PREFIX_REMOVE_NUMBER, value);
    }
    
    public void setSuffixRemoveNumber(int value){
        BarcodeUtils.setSetting(mContext, SCANNER_SUFFIX_REMOVE_NUMBER, value);
    }
    
    /**
     * Ignores zero and negative values and clamps the rest to the ring stream's maximum. It then
     * sets the ring stream and stores the same value. For example, with a maximum of 7, a request
     * of 10 sets and stores 7. The flags argument 0 asks AudioManager to show no UI and play no
     * sound for the change.
     */
    public void setVolume(int value){
        if(value <= 0){
            return;
        }
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxV = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        if(value > maxV){
            value = maxV;
        }
        
        audioManager.setStreamVolume(AudioManager.STREAM_RING, value, 0);
        BarcodeUtils.setSetting(mContext, SCANNER_VOLUME, value);
    }
    

    /**
     * Stores SCANNERCONFIG_ON or SCANNERCONFIG_OFF, which isVibrateEnable reads back.
     */
    public void setVibrateOn(boolean state){
        if(state){
            BarcodeUtils.setSetting(mContext, SCANNER_VIBRATE, SCANNERCONFIG_ON);
        }else{
            BarcodeUtils.setSetting(mContext, SCANNER_VIBRATE, SCANNERCONFIG_OFF);
        }
    }


    public void setToneOn(boolean state){
        if(state){
            BarcodeUtils.setSetting(mContext, SCANNER_TONE, SCANNERCONFIG_ON);
        }else{
            BarcodeUtils.setSetting(mContext, SCANNER_TONE, SCANNERCONFIG_OFF);
        }
    }
    
    /**
     * The mode is stored unchecked; the PLAYTONE_MODE_* constants define the values 0 to 3.
     */
    public void setNotify(int mode){
       BarcodeUtils.setSetting(mContext, SCANNER_PLAYTONE_MODE, mode);
    }

    /**
     * The log handles a null type by printing length 0; a null type is still passed through to the
     * setting write unchanged.
     */
    public void setSupportCodeType(String type){
        if(LOGD){
            Log.d(TAG, "---->>heww setSupportCodeType() type = "+type+",type.length = "+(type == null ? 0 : type.length()));
        }
        BarcodeUtils.setSetting(mContext, SCANNER_SUPPORT_CODE_TYPE, type);
    }
    
    public void setTransmitCodeId(int type){
        BarcodeUtils.setSetting(mContext, SCANNER_TRANSMIT_CODE_ID, type);
    }
    
    /**
     * Stored as SCANNERCONFIG_ON or SCANNERCONFIG_OFF, so isDecodeingIlluminiation reads true only
     * after this was called with true.
     */
    public void setDecodeingIlluminiation(boolean value){
        if(value == true){
            BarcodeUtils.setSetting(mContext, SCANNER_DECODEING_ILLUMINIATION, SCANNERCONFIG_ON);
        }else{
            BarcodeUtils.setSetting(mContext, SCANNER_DECODEING_ILLUMINIATION, SCANNERCONFIG_OFF);
        }
    }
    
    public void setDecodeAimIlluminiation(boolean value){
        if(value == true){
            BarcodeUtils.setSetting(mContext, SCANNER_DECODE_AIMING_PATTERN, SCANNERCONFIG_ON);
        }else{
            BarcodeUtils.setSetting(mContext, SCANNER_DECODE_AIMING_PATTERN, SCANNERCONFIG_OFF);
        }
    }

    public void setI25ParamsOne(int value){
        BarcodeUtils.setSetting(mContext, PARAMS_I25_LENGTH_ONE, value);
    }

    public void setI25ParamsTwo(int value){
        BarcodeUtils.setSetting(mContext, PARAMS_I25_LENGTH_TWO, value);
    }

    public void setHardwareTpye(String type){
        if(LOGD){
            Log.d(TAG, "---->>heww setHardwareTpye() type = "+type);
        }
        BarcodeUtils.setSetting(mContext, SCANNER_HARDWARE_TPYE, type);
    }
    
    /**
     * The int form stores the mode as given; isCellDisplayMode treats only 1 as enabled.
     */
    public void setCellDisplayMode(int mode){
        if(LOGD){
            Log.d(TAG, "---->>heww setCellDisplayMode() mode = "+mode);
        }
        BarcodeUtils.setSetting(mContext, SCANNER_CELL_DISPLAY_MODE, mode);
    }
    
    /**
     * Maps the flag to 1 or 0 through the int overload, so when LOGD is set one call writes two
     * log lines.
     */
    public void setCellDisplayMode(boolean enable){
        if(LOGD){
            Log.d(TAG, "---->>heww setCellDisplayMode() state = "+enable);
        }
        if(enable){
            setCellDisplayMode(1);
        }else{
            setCellDisplayMode(0);
        }
    }

    /**
     * Converts the array with bytesToString and stores the result as the support code type; a null
     * or empty array stores null.
     */
    public void setBarcodeAll(byte[] codeTpye){
        String str = bytesToString(codeTpye);
        if(LOGD){
            Log.d(TAG, "---->>heww setBarcodeAll() param = "+str+",param.length = "+(str == null ? 0 : str.length()));
        }
        setSupportCodeType(str);
    }
    
    /**
     * Stores the string unchanged as the support code type.
     */
    public void setBarcodeAll(String codeTpye){
        if(LOGD){
            Log.d(TAG, "---->>heww setBarcodeAll() param = "+codeTpye+",param.length = "+codeTpye.length());
        }
        setSupportCodeType(codeTpye);
    }
    
    /**
     * Builds a string by appending each byte's signed decimal value with no separator, rather than
     * decoding characters. For example, {1, 0, 12} gives "1012" and {-1} gives "-1". Null or empty
     * input gives null.
     */
    private String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        } else {
            String str = "";
            for (int i = 0; i < bytes.length; i++) {
                str += bytes[i];
            }
            return str;
        }
    }

    /**
     * Broadcasts SCANNER_SETTING_CHANGEED with SCANNER_SUPPORT_BARCODE_SETTING_CHANGER = 1 only
     * when a support code type string is stored; with none stored, it sends nothing. Store the new
     * values before calling it, because the check reads the stored code type.
     */
    public void setScannerParamsChange(){
        if(LOGD){
            Log.d(TAG, "---->>heww setScannerParamsChange()");
        }
        if(getSupportCodeTpye() != null){
            Intent intent = new Intent(SCANNER_SETTING_CHANGEED);
            intent.putExtra(SCANNER_SUPPORT_BARCODE_SETTING_CHANGER, 1);
            mContext.sendBroadcast(intent);
        }
    }
}
