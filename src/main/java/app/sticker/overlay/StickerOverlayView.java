/*
 * StickerOverlay subclass that adds no fields and overrides no methods.
 */
package app.sticker.overlay;

import android.graphics.Paint;

public class StickerOverlayView extends StickerOverlay{

    public StickerOverlayView(){
        new Paint();
    }
}
