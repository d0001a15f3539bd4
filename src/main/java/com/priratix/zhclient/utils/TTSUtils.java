/*
 * Speaks text through one shared TextToSpeech engine, created on the first getInstance with the
 * application context. Texts passed to speak before onInit reports success are kept in pending. On
 * success the language is set and the kept texts are queued in arrival order; on any other status
 * they are dropped. Both methods are synchronized, so speak can't run halfway through the flush.
 */
package com.priratix.zhclient.utils;

import android.speech.tts.TextToSpeech;

import com.priratix.zhclient.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报(Android TextToSpeech)，引擎初始化完成前的文字在完成后播报
 */
public class TTSUtils implements TextToSpeech.OnInitListener {
    private static TTSUtils instance;
    private final TextToSpeech tts;
    private final List<String> pending = new ArrayList<>();
    private boolean ready = false;

    private TTSUtils() {
        tts = new TextToSpeech(MyApplication.getContext(), this);
    }

    public static synchronized TTSUtils getInstance() {
        if (instance == null) {
            instance = new TTSUtils();
        }
        return instance;
    }

    @Override
    public synchronized void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.CHINA);
            ready = true;
            for (String text : pending) {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        }
        pending.clear();
    }

    public synchronized void speak(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        } else {
            pending.add(text);
        }
    }
}
