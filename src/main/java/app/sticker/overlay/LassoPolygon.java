package app.sticker.overlay;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;

public class LassoPolygon {

    public float [] xs;
    public float[] ys;
    public int count;

    /**
     * Coordinates are copied, so later edits to the PointFs leave the polygon unchanged; an empty
     * list yields a polygon containing nothing.
     */
    public LassoPolygon(List<PointF> points){
        count = points.size();
        xs = new float[count];
        ys = new float[count];
        for(int i=0; i< count;i++){
            xs[i] = points.get(i).x;
            ys[i] = points.get(i).y;
        }
        Log.d("lasso","lasso size:"+count);
    }

    // a point is in a polygon if a line from the point to infinity crosses the polygon an odd number of times
    public boolean contains(float x, float y) {
        // start with the last vertex as the previous one
        int pointCount = count - 1;
        // let's count the number of times the line from the point crosses the polygon
        boolean isInside = false;
        int i,j;
        for (i = 0, j = pointCount; i < count; j = i++) {
            // The half-open test counts a vertex exactly at y only once and guarantees ys[i] !=
            // ys[j] for the division below.
            if (((ys[i] < y) && (ys[j] >= y)) || ((ys[j] < y) && (ys[i] >= y))) {
                if ((xs[i] + (y - ys[i]) / (ys[j] - ys[i]) * (xs[j] - xs[i]) < x)) {
                    // toggle the boolean flag
                    isInside = !isInside;
                }
            }
        }
        return isInside;
    }
}
