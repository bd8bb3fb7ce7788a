/*
 * ImageAnalysis analyzer kept as one shared instance behind a private constructor; each frame it
 * receives goes straight to SMTakeCamBaseActivity's static analyzeFrame.
 */
package app.camera.analyzer.home;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.xw.camera.appreciatebeauty.ui.camera.SMTakeCamBaseActivity;

public final  class HomeTakeCameraAnalyzer implements ImageAnalysis.Analyzer {
    public static final HomeTakeCameraAnalyzer INSTANCE=new HomeTakeCameraAnalyzer();

    private HomeTakeCameraAnalyzer() {}

    @Override
    public final void analyze(ImageProxy it) {
        SMTakeCamBaseActivity.analyzeFrame(it);
    }
}
