/*
 * Stand-in for ML Kit's TextRecognition (com.google.mlkit:text-recognition; see TextRecognizer): hands out a
 * recogniser for the script the options name.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer(options.getLanguage());
    }
}
