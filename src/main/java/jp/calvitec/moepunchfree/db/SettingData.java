/*
 * Keeps app-wide settings and counters in the private SharedPreferences file "setting_data",
 * reached through one eagerly created instance. initSettingDataWithContext, or setSettingData with
 * an existing SharedPreferences, must run before any getter or setter, because all of them use the
 * pref field, which starts out null. Each getter returns -1 when its key has never been written.
 * Initialization uses that -1 to write a starting value only for keys that are missing. Each
 * setter writes one key and commits it at once.
 */
package jp.calvitec.moepunchfree.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingData {

    /**
     * Created when the class loads, so every getInstance call returns the same object and shares
     * the same pref.
     */
    static private SettingData instance = new SettingData();

    static public SettingData getInstance() {
        return instance;
    }
    
    private SharedPreferences pref;
    
    /**
     * Swaps in the given preferences as they are, without the default-filling that
     * initSettingDataWithContext performs.
     */
    public void setSettingData(SharedPreferences _pref) {
        this.pref = _pref;
    }
    


    /**
     * Private so that getInstance is the only way to reach an instance.
     */
    private SettingData() {}
    
    public void initSettingDataWithContext(Context context) {
        this.pref = context.getSharedPreferences("setting_data", Context.MODE_PRIVATE);
        // Stores the same object that was just assigned above, so pref is unchanged.
        this.setSettingData(pref);
        SharedPreferences.Editor editor = pref.edit();
        

        // All keys are read before anything is written, and a value of -1 is taken to mean that
        // the key is absent.
        int versionNum = getVersionNum();
        int allowd = getAllowd();
        int isDidViewTweetInfo = getIsDidViewTweetInfo();
        int bootCount =getBootCount();
        int isDidViewTankyou = getIsDidViewTankyou();
        int level = getLevel();
        int totalHitCount = getTotalHitCount();
        float totalExperience = getTotalExperience();
        int sensorLevel = getSensorLevel();
        
        // Only missing keys get defaults. On a fresh install getLevel returns -1 and level becomes
        // 1, while a stored level of 3 is left alone. A key that was deliberately set to -1 would
        // also be reset here.
        if (versionNum == -1) {
            editor.putInt("versionNum", 1);
        }
        if (allowd == -1) {
            editor.putInt("allowd", 0);
        }
        if (isDidViewTweetInfo == -1) {
            editor.putInt("isDidViewTweetInfo", 0);
        }
        if (bootCount == -1) {
            editor.putInt("bootCount", 0);
        }
        if (isDidViewTankyou == -1) {
            editor.putInt("isDidViewTankyou", 0);
        }
        if (level == -1) {
            editor.putInt("level", 1);
        }
        if (totalHitCount == -1) {
            editor.putInt("totalHitCount", 0);
        }
        // The float -1.0 returned for a missing key equals the int -1 after numeric promotion, so
        // the same sentinel check works for this key.
        if (totalExperience == -1) {
            editor.putFloat("totalExperience", 0);
        }
        if (sensorLevel == -1) {
            editor.putInt("sensorLevel", 50);
        }
        
        // A single commit writes every default together. commit is synchronous, and its boolean
        // result is ignored.
        editor.commit();
    }
    
    /**
     * Like every getter below, returns -1 for a key that has never been written, for example
     * before initSettingDataWithContext has filled in the defaults.
     */
    public int getVersionNum() {
        return pref.getInt("versionNum", -1);
    }
    
    /**
     * Like every setter below, opens its own editor and commits right away, so each call writes to
     * disk synchronously on the calling thread.
     */
    public void setVersionNum(int versionNum){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("versionNum", versionNum);
        editor.commit();
    }
    
    
    public int getAllowd() {
        return pref.getInt("allowd", -1);
    }
    
    public void setAllowd(int allowd){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("allowd", allowd);
        editor.commit();
    }
    

    public int getIsDidViewTweetInfo() {
        return pref.getInt("isDidViewTweetInfo", -1);
    }
    
    public void setIsDidViewTweetInfo(int isDidViewTweetInfo) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("isDidViewTweetInfo", isDidViewTweetInfo);
        editor.commit();
    }
    
    public int getBootCount() {
        return pref.getInt("bootCount", -1);
    }
    
    public void setBootCount(int bootCount){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("bootCount", bootCount);
        editor.commit();
    }
    

    public int getIsDidViewTankyou() {
        return pref.getInt("isDidViewTankyou", -1);
    }
    
    public void setIsDidViewTankyou(int isDidViewTankyou) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("isDidViewTankyou", isDidViewTankyou);
        editor.commit();
    }

    
    public int getLevel() {
        return pref.getInt("level", -1);
    }
    
    public void setLevel(int level){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("level", level);
        editor.commit();
    }

    public int getTotalHitCount() {
        return pref.getInt("totalHitCount", -1);
    }
    
    public void setTotalHitCount(int totalHitCount){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("totalHitCount", totalHitCount);
        editor.commit();
    }
 

    /**
     * This value is stored as a float, so it must be read with getFloat. Reading the same key with
     * getInt would throw ClassCastException.
     */
    public float getTotalExperience() {
        return pref.getFloat("totalExperience", -1);
    }
    
    public void setTotalExperience(float totalExperience){
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("totalExperience", totalExperience);
        editor.commit();
    }
    

    /**
     * On a fresh install this reads 50, the default written by initSettingDataWithContext.
     */
    public int getSensorLevel() {
        return pref.getInt("sensorLevel", -1);
    }
    
    public void setSensorLevel(int sensorLevel){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("sensorLevel", sensorLevel);
        editor.commit();
    }
}
