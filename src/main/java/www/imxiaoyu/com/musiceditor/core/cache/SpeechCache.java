/*
 * Keeps one string under a single key through the inherited preference helpers; getSpeech yields
 * null until setSpeech has stored a value, and setSpeech overwrites it.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.app.Activity;

import com.syvivel.common.base.db.BaseSharedPreferences;

/**
 * @title: 语音合成缓存
 */
public class SpeechCache extends BaseSharedPreferences {

    /** 语音合成文件路径 */
    private static final String CACHE_SPEECH_PATH = "CACHE_SPEECH";

    public String getSpeech(Activity c){
        return getString(c,CACHE_SPEECH_PATH,null);
    }

    public void setSpeech(Activity c, String path){
        setString(c,CACHE_SPEECH_PATH,path);
    }

}
