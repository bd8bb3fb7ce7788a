// Stand-in for CameraX's ImageProxy (androidx.camera.core), which no registry reachable here
// serves: a camera frame, of which the callers only release it.
package androidx.camera.core;

public interface ImageProxy {

    /** Releases the frame back to the camera. */
    void close();
}
