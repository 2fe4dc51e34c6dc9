/*
 * Stand-in for ML Kit's TextRecognizer (com.google.mlkit:text-recognition; its recogniser is Android-only native code
 * started by the library's provider, and neither loads on this host). It hands the work to Debian's tesseract program
 * (packages tesseract-ocr and tesseract-ocr-eng): the picture, turned upright, is written to a temporary PNG and read
 * off the main thread. The task succeeds with the text tesseract printed, or fails with its error, a missing program
 * included. Listeners run on the main thread, as ML Kit's do.
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {

    private final String language;

    TextRecognizer(String language) {
        this.language = language;
    }

    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> result = new TaskCompletionSource<>();
        Thread worker = new Thread(() -> {
            try {
                result.setResult(new Text(read(image)));
            } catch (Exception e) {
                result.setException(e);
            }
        }, "TextRecognizer");
        worker.setDaemon(true);
        worker.start();
        return result.getTask();
    }

    /** Releases the recogniser: this one holds nothing between calls, as each read starts its own tesseract. */
    public void close() {
    }

    private String read(InputImage image) throws IOException, InterruptedException {
        Bitmap bitmap = image.getBitmap();
        if (image.getRotation() != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(image.getRotation());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
        }
        File png = File.createTempFile("ocr", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("the picture could not be written");
            }
            ProcessBuilder command = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", language);
            // one thread: tesseract's OpenMP threads spin on a busy machine, a small page then takes seconds, not a fraction
            command.environment().put("OMP_THREAD_LIMIT", "1");
            Process tesseract = command.start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String errors = new String(tesseract.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) throw new IOException("tesseract failed: " + errors.trim());
            // tesseract ends the page with line breaks and a form feed
            return text.trim();
        } finally {
            png.delete();
        }
    }
}
