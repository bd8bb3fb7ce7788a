// Stand-in for CameraX's ImageAnalysis (androidx.camera.core), which no registry reachable here
// serves: there is no camera device, so only the frame-handler interface the analyzers implement.
package androidx.camera.core;

public interface ImageAnalysis {

    /** Receives one camera frame; the receiver must close it when done. */
    interface Analyzer {
        void analyze(ImageProxy image);
    }
}
