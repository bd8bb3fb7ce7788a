/*
 * ImageAnalysis analyzer kept as one shared instance behind a private constructor; each frame it
 * receives is passed straight to SMHomeCameraActivity's static analyzeFrame.
 */
package app.camera.analyzer.home;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.xw.camera.appreciatebeauty.ui.camera.SMHomeCameraActivity;

public final  class HomeActivityCameraAnalyzer implements ImageAnalysis.Analyzer {
    public static final HomeActivityCameraAnalyzer INSTANCE=new HomeActivityCameraAnalyzer();

    private HomeActivityCameraAnalyzer() {}

    @Override
    public final void analyze(ImageProxy it) {
        SMHomeCameraActivity.analyzeFrame(it);
    }
}
