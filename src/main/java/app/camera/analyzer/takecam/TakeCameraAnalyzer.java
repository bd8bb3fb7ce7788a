/*
 * Single shared ImageAnalysis analyzer with a private constructor; every frame it receives is
 * handed directly to SMTakeCamBaseActivity's static analyzeFrame.
 */
package app.camera.analyzer.takecam;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.xw.camera.appreciatebeauty.ui.camera.SMTakeCamBaseActivity;

public final  class TakeCameraAnalyzer implements ImageAnalysis.Analyzer {
    public static final TakeCameraAnalyzer INSTANCE=new TakeCameraAnalyzer();

    private TakeCameraAnalyzer() {}

    @Override
    public final void analyze(ImageProxy it) {
        SMTakeCamBaseActivity.analyzeFrame(it);
    }
}
