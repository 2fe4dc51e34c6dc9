/*
 * Stand-in for ML Kit's Latin-script TextRecognizerOptions (com.google.mlkit:text-recognition; see TextRecognizer):
 * the default options read English, the language Debian's tesseract-ocr-eng gives tesseract.
 */
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions("eng");

    private final String language;

    private TextRecognizerOptions(String language) {
        this.language = language;
    }

    /** The tesseract language (-l) that reads this script. */
    public String getLanguage() {
        return language;
    }
}
