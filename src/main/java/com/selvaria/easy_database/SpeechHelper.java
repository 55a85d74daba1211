/*
 * Speaks text aloud through Android's TextToSpeech, sharing one engine in a static field through a
 * single static instance. When no engine exists, say stores the text and creates the engine, and
 * onInit speaks that text once initialisation succeeds. When an engine already exists, say speaks
 * on a new thread instead. stopTTS releases the engine and clears the field, so the next say
 * builds a fresh one.
 */
package com.selvaria.easy_database;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

public class SpeechHelper implements TextToSpeech.OnInitListener {
	/**
	 * Null means no engine yet; say uses this to choose between creating one and speaking at once.
	 */
	private static TextToSpeech mTts;
	/**
	 * Passed as the init listener, so onInit reads the text field of this same object.
	 */
	private static final SpeechHelper helper = new SpeechHelper();
	/**
	 * Set only on the creation path, where onInit speaks it once the engine is ready.
	 */
	private String text;

	public static SpeechHelper getInstance() {
		return helper;
	}

	public void say(final P p, String text, Context context) {
		p.donde("SpeechHelper (say)");

		if (mTts != null) {
			// Si yo vengo desde Home, quizá ya esté hablando?

			// Si ya hay un TTS funcionando, no lo abro otro.
			final String final_text = text;

			try {
				// The thread returns only after isSpeaking reports that speech has ended.
				new Thread() {
					@Override
					public void run() {
						D.debug(p.ci(), "", "<b>Decir directamente:</b> " + final_text);
						// QUEUE_FLUSH drops anything still queued or playing, so the newest text
						// replaces it.
						mTts.speak(final_text, TextToSpeech.QUEUE_FLUSH, null);
						while (mTts.isSpeaking()) { // Está hablando
							continue;
						}
					}
				}.start();
			} catch (Exception e) {
			}

		} else {
			// Stored before the engine is built because initialisation finishes later, in onInit.
			this.text = text;
			mTts = new TextToSpeech(A.aaa.getApplicationContext(), helper);
		}
	}

	@Override
	public void onInit(int status) {
		// On failure nothing is spoken, but mTts stays set, so later calls take the direct path.
		if (status == TextToSpeech.SUCCESS) {
			mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}

				@Override
				public void onError(String utteranceId) {
				}

				@Override
				public void onDone(String utteranceId) {
					Log.d("selvaria", "He terminado");
				}
			});

			//Read running text.
			try {
				mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e) {}
		}
	}

	public void stopTTS() {
		// Esto limpia la memoria, pero ... verá antes el usuario?
		if (mTts != null) {
			mTts.shutdown();
			mTts.stop();
			// Clearing the field makes the next say create and initialise a new engine.
			mTts = null;
		}
	}


}
