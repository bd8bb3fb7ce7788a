/*
 * Holds one sticker bitmap placed by a centre offset, uniform scale, rotation in degrees and
 * mirror flags, and draws it with four corner handles. updateRadiusAngle turns the scaled size
 * into a half-diagonal radius and angle, and getPointAtAngle places corners on that circle around
 * offset; drawHandles, containsPoint and isTouchingHandle all use these corners. radius is 0 until
 * move or setScale runs, so until then every corner is offset.
 */
package app.sticker.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public  class StickerOverlay {

    /**
     * Half-diagonal angle to the x axis in degrees, from updateRadiusAngle; the sticker's turn is
     * rotation.
     */
    public float angle = 0.0f;

    public Bitmap image;

    public Bitmap handleLeft;
    public Bitmap handleRight;
    public Bitmap handleTop;
    public Bitmap handleBottom;

    /**
     * Sticker centre in canvas coordinates; draw and every corner point start from it.
     */
    public Point offset = new Point();

    public boolean selected;

    public boolean locked;

    public float scale = 1.0f;

    public Paint paint;

    public boolean flipX;
    public boolean flipY;

    public float rotation;

    public float radius;

    public StickerOverlay(){
        paint = new Paint();
    }

    public void draw(Canvas canvas){
        // The outer save, restored after the catch, undoes translate and scale even if drawing
        // throws; the inner one undoes rotation and flip.
        int state = canvas.save();
        try {
            canvas.translate(offset.x, offset.y);
            canvas.scale(scale,scale);
            int rotateState = canvas.save();
            canvas.rotate(rotation);
            canvas.scale(flipX ? -1 : 1,flipY ? -1 : 1);
            // Minus half the size centres the bitmap on the origin, so rotation and flips turn it
            // about offset.
            canvas.drawBitmap(image, -getWidth()/2, -getHeight()/2, paint);
            canvas.restoreToCount(rotateState);
        }catch (Exception e){
            e.printStackTrace();
        }
        canvas.restoreToCount(state);
    }

    public void drawHandles(Canvas canvas){
        // At rotation 0 getRightPoint, getLeftPoint, getTopPoint and getBottomPoint are the
        // top-left, top-right, bottom-left and bottom-right corners; each handle is drawn beside
        // its corner, on the outside.
        PointF pointF_RightTopPoint = getRightPoint();
        canvas.drawBitmap(handleLeft,
                pointF_RightTopPoint.x-handleLeft.getWidth(),
                pointF_RightTopPoint.y-handleLeft.getHeight(),paint);

        PointF pointF_LeftTopPoint = getLeftPoint();
        canvas.drawBitmap(handleRight,
                pointF_LeftTopPoint.x,
                pointF_LeftTopPoint.y-handleRight.getHeight(),paint);

        PointF pointF_TopPoint = getTopPoint();
        canvas.drawBitmap(handleTop,pointF_TopPoint.x-handleTop.getWidth(),pointF_TopPoint.y,paint);

        PointF pointF_BottomPoint = getBottomPoint();
        canvas.drawBitmap(handleBottom,pointF_BottomPoint.x,pointF_BottomPoint.y,paint);

        // four line segments connecting the handles
        float[] lines = new float[]{pointF_RightTopPoint.x,pointF_RightTopPoint.y-handleLeft.getHeight()/2,
                                                   pointF_LeftTopPoint.x,pointF_LeftTopPoint.y-handleRight.getHeight()/2,
                                                    pointF_RightTopPoint.x-handleLeft.getWidth()/2,pointF_RightTopPoint.y,
                                                   pointF_TopPoint.x-handleTop.getWidth()/2,pointF_TopPoint.y+handleTop.getHeight()/2,
                                                   pointF_TopPoint.x,pointF_TopPoint.y+handleTop.getHeight()/2,
                                                    pointF_BottomPoint.x+handleBottom.getWidth()/2,pointF_BottomPoint.y+handleBottom.getHeight()/2,
                                                   pointF_LeftTopPoint.x+handleRight.getWidth()/2,pointF_LeftTopPoint.y,
                                                   pointF_BottomPoint.x+handleBottom.getWidth()/2,pointF_BottomPoint.y+handleBottom.getHeight()/2
        };

        // Each four floats are one segment, ending half a handle from the corners so it meets the
        // handle bitmaps; colour and stroke width stay on the shared paint for later draws.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        canvas.drawLines(lines,paint);
    }

    public void move(int deltaX, int deltaY){
        offset.x += deltaX;
        offset.y += deltaY;
        updateRadiusAngle();
    }

    public boolean isSelected() {
        return selected;
    }

    public void mirror() {
        Matrix m = new Matrix();
        m.postScale(-1, 1);
        // Flips the bitmap itself, unlike flipX which flips only when drawing; the size is
        // unchanged.
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean containsPoint(float x, float y){
        List<PointF> areaPoints = new ArrayList<>();
        // This order traces the corners around the edge; another order would give crossing edges
        // and a wrong even-odd result.
        areaPoints.add(getRightPoint());
        areaPoints.add(getLeftPoint());
        areaPoints.add(getBottomPoint());
        areaPoints.add(getTopPoint());
        LassoPolygon lassoPolygon = new LassoPolygon(areaPoints);
        return lassoPolygon.contains(x,y);
    }

    /**
     * Point at radius from offset, direction rotation plus angle degrees; y points down, so angles
     * grow clockwise. E.g. a 200x100 image at scale 1 gives radius about 111.8 and angle about
     * 26.57, so getBottomPoint at rotation 0 is offset plus (100, 50).
     */
    public final PointF getPointAtAngle(float angle){
        PointF pointF = new PointF();
        float rotatedAngle = rotation + angle;
        double angleToRadians = rotatedAngle * Math.PI / 180;
        pointF.x = getOffset().x + (float)(radius * Math.cos(angleToRadians));
        pointF.y = getOffset().y + (float)(radius * Math.sin(angleToRadians));
        return pointF;
    }

    public PointF getRightPoint(){
        return getPointAtAngle(angle-180);
    }

    public PointF getLeftPoint(){
        return getPointAtAngle(-angle);
    }

    public PointF getTopPoint(){
        return getPointAtAngle(-angle+180);
    }

    public PointF getBottomPoint(){
        return getPointAtAngle(angle);
    }

    /**
     * Handles 1 to 4 are handleLeft, handleRight, handleBottom and handleTop; each branch measures
     * from the touch to that handle's drawn centre, with a 50 pixel reach. Any other number leaves
     * x and y at 0 and returns true.
     */
    public boolean isTouchingHandle(float touchX, float touchY, int handleNo){
        float x = 0;
        float y = 0;
        if(1 == handleNo){
            PointF pointF_RightTopPoint = getRightPoint();
            x = touchX - (pointF_RightTopPoint.x-handleLeft.getWidth()/2);
            y = touchY - (pointF_RightTopPoint.y-handleLeft.getHeight()/2);
        }

        if(2 == handleNo){
            PointF pointF_LeftTopPoint = getLeftPoint();
            x = pointF_LeftTopPoint.x-(touchX-handleRight.getWidth()/2);
            y = touchY - (pointF_LeftTopPoint.y-handleRight.getHeight()/2);
        }

        if(3 == handleNo){
            PointF pointF_BottomPoint = getBottomPoint();
            x = touchX - (pointF_BottomPoint.x+handleBottom.getWidth()/2);
            y = touchY - (pointF_BottomPoint.y+handleBottom.getHeight()/2);
        }

        if(4 == handleNo){
            PointF pointF_TopPoint = getTopPoint();
            x = touchX - (pointF_TopPoint.x-handleTop.getWidth()/2);
            y = pointF_TopPoint.y - (touchY - handleTop.getHeight()/2);
        }

        float disFingerToBtn = Math.abs((float)Math.sqrt(x*x + y*y));
        return disFingerToBtn <= 50.0f;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setScale(float scale){
        // Rejects a scale that makes either side under 25 pixels: a 100x50 image at 0.4 gives
        // 40x20, so scale and radius stay. With no image every scale is rejected.
        if(getWidth()*scale >= 25.0f && getHeight()*scale >= 25.0f) {
            this.scale = scale;
            updateRadiusAngle();
        }
    }

    public void updateRadiusAngle(){
        // half of the diagonal of the scaled image
        float newW = getWidth()*scale;
        float newH = getHeight()*scale;
        double disHalf = newW/2;
        double disVertical = newH/2;
        radius = (float)Math.sqrt(disHalf*disHalf+disVertical*disVertical);
        //angle to x
        angle = (float)Math.toDegrees(Math.atan(disVertical/disHalf));
    }

    /**
     * Returns the live Point, not a copy, as does getOffsetPoint.
     */
    public Point getOffset() {
        return offset;
    }

    public Point getOffsetPoint() {
        return offset;
    }

    public float getScale() {
        return scale;
    }

    public int getWidth(){
        if(image!=null){
            return image.getWidth();
        }
        return 0;
    }

    public int getHeight(){
        if(image!=null){
            return image.getHeight();
        }
        return 0;
    }

}
