/*
 * ImageAnalysis analyzer kept as one shared instance behind a private constructor; each frame it
 * receives goes to SMTranslationFragment's static analyzeAltFrame, not analyzeFrame.
 */
package app.camera.core.ui.analyzer.translation;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.xw.camera.appreciatebeauty.ui.translation.SMTranslationFragment;

public final class TranslationCameraAltAnalyzer implements ImageAnalysis.Analyzer {
    public static final TranslationCameraAltAnalyzer INSTANCE=new TranslationCameraAltAnalyzer();

    private TranslationCameraAltAnalyzer() {}

    @Override
    public void analyze(ImageProxy it) {
        SMTranslationFragment.analyzeAltFrame(it);    }
}
