/*
 * ImageAnalysis analyzer kept as one shared instance behind a private constructor; each frame it
 * receives is passed straight to SMHomeCameraFragment's static analyzeFrame.
 */
package app.camera.analyzer.home;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.xw.camera.appreciatebeauty.ui.camera.SMHomeCameraFragment;

public final  class HomeFragmentCameraAnalyzer implements ImageAnalysis.Analyzer {
    public static final HomeFragmentCameraAnalyzer INSTANCE=new HomeFragmentCameraAnalyzer();

    private HomeFragmentCameraAnalyzer() {}

    @Override
    public final void analyze(ImageProxy it) {
        SMHomeCameraFragment.analyzeFrame(it);
    }
}
