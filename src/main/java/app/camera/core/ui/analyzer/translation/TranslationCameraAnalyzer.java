/*
 * ImageAnalysis analyzer kept as one shared instance behind a private constructor; each frame it
 * receives is passed straight to SMTranslationFragment's static analyzeFrame.
 */
package app.camera.core.ui.analyzer.translation;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.xw.camera.appreciatebeauty.ui.translation.SMTranslationFragment;

public final  class TranslationCameraAnalyzer implements ImageAnalysis.Analyzer {
    public static final TranslationCameraAnalyzer INSTANCE=new TranslationCameraAnalyzer();

    private TranslationCameraAnalyzer() {}

    @Override
    public final void analyze(ImageProxy it) {
        SMTranslationFragment.analyzeFrame(it);
    }
}
