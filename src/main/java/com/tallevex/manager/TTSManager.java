/*
 * A lazily created singleton wrapping one TextToSpeech engine. The engine starts up
 * asynchronously. onInit sets isReady only if startup succeeded and the engine accepts
 * Locale.CHINA, and speak quietly drops text until then. release shuts the engine down and clears
 * the singleton, so the next getInstance builds a new one.
 */
package com.tallevex.manager;

import android.speech.tts.TextToSpeech;

import com.tallevex.TallevexApp;
import com.tallevex.util.LogUtils;

import java.util.Locale;

/**
 * 语音朗读管理器（中文）
 */
public class TTSManager implements TextToSpeech.OnInitListener {

    private static TTSManager instance;

    private TextToSpeech mTts;
    /** 引擎初始化成功且支持中文后才朗读 */
    private boolean isReady = false;

    public synchronized static TTSManager getInstance() {
        if (instance == null) {
            instance = new TTSManager();
        }
        return instance;
    }

    private TTSManager() {
        mTts = new TextToSpeech(TallevexApp.getInstance(), this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int ret = mTts.setLanguage(Locale.CHINA);
            isReady = ret != TextToSpeech.LANG_MISSING_DATA && ret != TextToSpeech.LANG_NOT_SUPPORTED;
        }
        LogUtils.v(TTSManager.class, "TTS初始化：" + status + "，可用：" + isReady);
    }

    /**
     * 朗读文本，打断正在朗读的内容
     */
    public void speak(String text) {
        if (isReady) {
            // QUEUE_FLUSH discards anything that is queued or still playing.
            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * 释放朗读引擎，之后getInstance会重新创建
     */
    public void release() {
        // Locks the same class monitor as the synchronized static getInstance. Clearing instance
        // therefore cannot interleave with another thread creating it.
        synchronized (TTSManager.class) {
            mTts.stop();
            mTts.shutdown();
            isReady = false;
            instance = null;
        }
    }
}
