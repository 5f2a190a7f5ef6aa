package com.gauravk.audiovisualizer.utils;

import android.graphics.PointF;

/**
 * Computes the control points of a smooth cubic Bezier curve through a set of knot points.
 */
public class BezierSpline {
    
    // first control point of each segment
    private final PointF[] firstControlPoints;
    // second control point of each segment
    private final PointF[] secondControlPoints;
    // number of segments (knot points - 1)
    private final int segmentCount;
  
    /**
     * Allocates one control-point pair per segment. knotPointsSize must be at least 2, and later
     * calls must pass exactly that many knots; otherwise indexing fails or old entries remain.
     */
    public BezierSpline(int knotPointsSize) {
        segmentCount = knotPointsSize - 1;
        firstControlPoints = new PointF[segmentCount];
        secondControlPoints = new PointF[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            firstControlPoints[i] = new PointF();
            secondControlPoints[i] = new PointF();
        }
    }
  
    public void updateCurveControlPoints(PointF[] knotPoints) {
        
        if (knotPoints == null || knotPoints.length < 2) {
            throw new IllegalArgumentException("At least two knot points are required");
        }
        
        int n = knotPoints.length - 1;
        
        // With two knots the control points sit at thirds of the line. For P0=(0,0) and P1=(3,6),
        // this gives (1,2) and (2,4).
        if (n == 1) { // Special case: Bezier curve should be a straight line.
            
            // first control point = (2 * P0 + P1) / 3
            firstControlPoints[0].x = (2 * knotPoints[0].x + knotPoints[1].x) / 3;
            firstControlPoints[0].y = (2 * knotPoints[0].y + knotPoints[1].y) / 3;
  
            // second control point = 2 * first control point - P0
            secondControlPoints[0].x = 2 * firstControlPoints[0].x - knotPoints[0].x;
            secondControlPoints[0].y = 2 * firstControlPoints[0].y - knotPoints[0].y;
            return;
        }
  
        // Calculate first Bezier control points
        // Right hand side vector
        float[] rhs = new float[n];
        
        // Set right hand side X values
        for (int i = 1; i < n - 1; i++) {
            rhs[i] = 4 * knotPoints[i].x + 2 * knotPoints[i + 1].x;
        }
        rhs[0] = knotPoints[0].x + 2 * knotPoints[1].x;
        // The last row is halved to match the 3.5 diagonal in the solver. Row 0 matches the
        // starting divisor 2.
        rhs[n - 1] = (8 * knotPoints[n - 1].x + knotPoints[n].x) / 2.0f;
        
        // Get first control points X-values
        float[] x = solveFirstControlPoints(rhs);
        
        // Set right hand side Y values
        for (int i = 1; i < n - 1; ++i) {
            rhs[i] = 4 * knotPoints[i].y + 2 * knotPoints[i + 1].y;
        }
        rhs[0] = knotPoints[0].y + 2 * knotPoints[1].y;
        rhs[n - 1] = (8 * knotPoints[n - 1].y + knotPoints[n].y) / 2.0f;
        
        // Get first control points Y-values
        float[] y = solveFirstControlPoints(rhs);
  
        // Fill output arrays.
        for (int i = 0; i < n; i++) {
            // First control point
            firstControlPoints[i].x = x[i];
            firstControlPoints[i].y = y[i];
            
            // Second control point
            if (i < n - 1) {
                // Mirrors the next segment's first control point around the shared knot, so the
                // tangent stays continuous there.
                secondControlPoints[i].x = 2 * knotPoints[i + 1].x - x[i + 1];
                secondControlPoints[i].y = 2 * knotPoints[i + 1].y - y[i + 1];
            } else {
                // The final second control point is the midpoint of the end knot and the last
                // first control point.
                secondControlPoints[i].x = (knotPoints[n].x + x[n - 1]) / 2.0f;
                secondControlPoints[i].y = (knotPoints[n].y + y[n - 1]) / 2.0f;
            }
        }
    }
  
    // Solves the tridiagonal system for the first control points.
    private float[] solveFirstControlPoints(float[] d) {
        float[] x = new float[d.length];
        float[] tmp = new float[d.length];
        float b = 2.0f;
        x[0] = d[0] / b;
        
        /* decomposition and forward substitution */
        for (int i = 1; i < x.length; i++) {
            tmp[i] = 1 / b;
            // Thomas algorithm for diagonals 2, 4…4, 3.5 with off-diagonals 1. The rhs array can
            // be reused because a new result array is returned.
            b = (i < x.length - 1 ? 4.0f : 3.5f) - tmp[i];
            x[i] = (d[i] - x[i - 1]) / b;
        }
        
        /* back substitution */
        for (int i = 1; i < x.length; i++) {
            x[x.length - i - 1] -= tmp[x.length - i] * x[x.length - i];
        }
        return x;
    }
  
    // first control points
    public PointF[] getFirstControlPoints() {
        // Returns the internal array, which is overwritten by the next call.
        return firstControlPoints;
    }
  
    // second control points
    public PointF[] getSecondControlPoints() {
        return secondControlPoints;
    }
}
