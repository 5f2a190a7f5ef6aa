package com.dralevio.offline.music.player.free;

import android.graphics.PointF;

import com.gauravk.audiovisualizer.utils.BezierSpline;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Control points of the smooth curve through given knots (plain JUnit: PointF is a plain class). */
public class BezierTest {

    @Test
    public void twoKnotsGiveTheThirdsOfTheLine() {
        BezierSpline bezier = new BezierSpline(2);
        bezier.updateCurveControlPoints(new PointF[]{new PointF(0, 0), new PointF(3, 6)});
        near(1, 2, bezier.getFirstControlPoints()[0]);
        near(2, 4, bezier.getSecondControlPoints()[0]);
    }

    /**
     * Segment i runs from knot i over first[i] and second[i] to knot i+1. At each inner knot the first and second
     * derivatives of the two segments meet; at the ends the second derivative is zero (the natural spline).
     */
    @Test
    public void moreKnotsGiveASmoothCurveThroughThem() {
        PointF[] k = {new PointF(0, 0), new PointF(1, 2), new PointF(3, 3), new PointF(4, 0), new PointF(6, 1)};
        BezierSpline bezier = new BezierSpline(k.length);
        bezier.updateCurveControlPoints(k);
        PointF[] p = bezier.getFirstControlPoints(), q = bezier.getSecondControlPoints();
        for (int i = 1; i < k.length - 1; i++) {
            near(k[i].x - q[i - 1].x, k[i].y - q[i - 1].y, new PointF(p[i].x - k[i].x, p[i].y - k[i].y));
            near(p[i - 1].x - 2 * q[i - 1].x + k[i].x, p[i - 1].y - 2 * q[i - 1].y + k[i].y,
                    new PointF(k[i].x - 2 * p[i].x + q[i].x, k[i].y - 2 * p[i].y + q[i].y));
        }
        int n = k.length - 1;
        near(0, 0, new PointF(k[0].x - 2 * p[0].x + q[0].x, k[0].y - 2 * p[0].y + q[0].y));
        near(0, 0, new PointF(p[n - 1].x - 2 * q[n - 1].x + k[n].x, p[n - 1].y - 2 * q[n - 1].y + k[n].y));
    }

    private static void near(float x, float y, PointF point) {
        assertEquals(x, point.x, 1e-4f);
        assertEquals(y, point.y, 1e-4f);
    }
}
