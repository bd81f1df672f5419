/*
 * Builds a smooth 3D path through points added in order and turns a position along it into a
 * placement transform. Each interior point gets a tangent of half the difference of its
 * neighbours, both ends get zero tangents, and each span is a cubic Hermite segment.
 * computeParameterization must run after the last addPoint and before evaluateTransform: it fills
 * tangents, estimates each segment's arc length and stores cumulative fractions, which
 * evaluateTransform uses to map t from 0 to 1 evenly by distance. reset only clears the count;
 * after release no other method may be called.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;

public final class SplinePath {

    /**
     * Flat x, y, z triples; 3000 floats hold at most 1000 points.
     */
    private float[] points;
    private float[] tangents;
    private int pointCount;
    private float totalLength;
    /**
     * Arc length of each segment, indexed by its start point.
     */
    private float[] segmentLengths;
    /**
     * Fraction of totalLength reached at the end of each segment; the last entry is 1 up to
     * rounding.
     */
    private float[] cumulativeLengths;
    /**
     * Scratch arrays reused on every call; interpolate returns sample itself, so each interpolate
     * call overwrites the previous result.
     */
    private float[] sample;
    private float[] tangent;
    private float[] normal;
    private float[] binormal;
    private float[] lastPoint;

    public SplinePath() {
        points = new float[3000];
        tangents = new float[3000];
        segmentLengths = new float[3000];
        cumulativeLengths = new float[3000];
        sample = new float[6];
        tangent = new float[3];
        normal = new float[3];
        binormal = new float[3];
        lastPoint = new float[3];
        pointCount = 0;
    }

    public final void release() {
        points = null;
        tangents = null;
        segmentLengths = null;
        cumulativeLengths = null;
        sample = null;
        tangent = null;
        normal = null;
        binormal = null;
        lastPoint = null;
    }

    public final void reset() {
        // Old points stay in the arrays and are overwritten by later addPoint calls;
        // computeParameterization must run again.
        pointCount = 0;
    }

    public final void computeParameterization() {
        float deltaLength;
        float prevSegmentLength;
        int subdivisions;

        if (pointCount > 1) {
            tangents[0] = 0.0f;
            tangents[1] = 0.0f;
            tangents[2] = 0.0f;
            tangents[(pointCount - 1) * 3] = 0.0f;
            tangents[(pointCount - 1) * 3 + 1] = 0.0f;
            tangents[(pointCount - 1) * 3 + 2] = 0.0f;
            // An interior tangent is half the chord between its neighbours: x values 0, 10 and 30
            // give the middle point a tangent x of 15.
            for (int i = 1; i < pointCount - 1; i++) {
                tangents[i * 3] = 0.5f * (points[(i + 1) * 3] - points[(i - 1) * 3]);
                tangents[i * 3 + 1] = 0.5f * (points[(i + 1) * 3 + 1] - points[(i - 1) * 3 + 1]);
                tangents[i * 3 + 2] = 0.5f * (points[(i + 1) * 3 + 2] - points[(i - 1) * 3 + 2]);
            }
        }

        if (pointCount <= 1) {
            totalLength = 0.0f;
            return;
        }

        // Estimate each segment's arc length by doubling the subdivisions until the length converges
        totalLength = 0.0f;
        for (int seg = 0; seg < pointCount - 1; seg++) {
            prevSegmentLength = 0.0f;
            subdivisions = 1;
            deltaLength = 1.0f;
            // A pass stops once the sum changes by at most 0.1 percent of itself. For a straight
            // segment of length 10 with zero end tangents, one chord gives 10 and two chords give
            // 10 again, so the change is 0 and the second pass ends the loop. Equal consecutive
            // points give 0 / 0, a NaN that fails the test and ends the loop with length 0.
            while (deltaLength > 0.001) {
                float stepSize = 1.0f / subdivisions;
                lastPoint[0] = points[seg * 3];
                lastPoint[1] = points[seg * 3 + 1];
                lastPoint[2] = points[seg * 3 + 2];
                segmentLengths[seg] = 0.0f;
                for (int k = 1; k <= subdivisions; k++) {
                    sample = interpolate(k * stepSize, seg);
                    segmentLengths[seg] += Math.sqrt(
                            (sample[0] - lastPoint[0]) * (sample[0] - lastPoint[0]) +
                            (sample[1] - lastPoint[1]) * (sample[1] - lastPoint[1]) +
                            (sample[2] - lastPoint[2]) * (sample[2] - lastPoint[2]));
                    lastPoint[0] = sample[0];
                    lastPoint[1] = sample[1];
                    lastPoint[2] = sample[2];
                }
                deltaLength = (segmentLengths[seg] - prevSegmentLength) / segmentLengths[seg];
                prevSegmentLength = segmentLengths[seg];
                subdivisions <<= 1;
            }
            totalLength += segmentLengths[seg];
        }

        // Lengths 2, 3 and 5, total 10, give the ends 0.2, 0.5 and 1.0 that evaluateTransform
        // searches.
        for (int i = 0; i < pointCount - 1; i++) {
            if (i == 0) {
                cumulativeLengths[i] = segmentLengths[i] / totalLength;
            } else {
                cumulativeLengths[i] = cumulativeLengths[i - 1] + segmentLengths[i] / totalLength;
            }
        }
    }

    public final int getPointCount() {
        return pointCount;
    }

    public final float getCoord(int index, int axis) {
        // An index at or past the count, or an axis above 2, returns 0 instead of stale array
        // data.
        return (index < pointCount && axis < 3) ? points[index * 3 + axis] : 0.0f;
    }

    public final void addPoint(float x, float y, float z) {
        points[pointCount * 3] = x;
        points[pointCount * 3 + 1] = y;
        points[pointCount * 3 + 2] = z;
        pointCount++;
    }

    public final float getLength() {
        return pointCount <= 1 ? 0.0f : totalLength;
    }

    public final AffineTrans evaluateTransform(float t, AffineTrans result) {
        // Fewer than two points leave result untouched.
        if (pointCount < 2) {
            return result;
        }

        if (pointCount >= 2) {
            // With one segment, t is used directly without the arc-length table.
            if (pointCount == 2) {
                sample = interpolate(t, 0);
            } else {
                for (int i = 0; i < pointCount - 1; i++) {
                    // Picks the first segment whose cumulative end reaches t and rescales t into
                    // that segment. With ends 0.2, 0.5 and 1.0, t = 0.35 picks segment 1 with
                    // localT = (0.35 - 0.2) / 0.3 = 0.5. A t past the last end, which rounding
                    // can leave just below 1, takes the end of the last segment.
                    if (cumulativeLengths[i] >= t || i == pointCount - 2) {
                        float localT;
                        if (i == 0) {
                            localT = t / cumulativeLengths[0];
                        } else {
                            localT = (t - cumulativeLengths[i - 1]) / (cumulativeLengths[i] - cumulativeLengths[i - 1]);
                        }
                        sample = interpolate(Math.min(localT, 1.0f), i);
                        break;
                    }
                }
            }
        }

        tangent[0] = sample[3];
        tangent[1] = sample[4];
        tangent[2] = sample[5];
        // The end tangents are zero, so at an end point the curve has no direction of its own;
        // the chord of the end segment gives it.
        if (tangent[0] == 0.0f && tangent[1] == 0.0f && tangent[2] == 0.0f) {
            int end = t <= 0.5f ? 0 : pointCount - 2;
            tangent[0] = points[end * 3 + 3] - points[end * 3];
            tangent[1] = points[end * 3 + 4] - points[end * 3 + 1];
            tangent[2] = points[end * 3 + 5] - points[end * 3 + 2];
        }

        // Up is fixed to +Y: normal = up × tangent, which is (tz, 0, -tx), then binormal = tangent
        // × normal. A tangent (0, 0, 1) gives normal (1, 0, 0) and binormal (0, 1, 0).
        binormal[0] = 0.0f;
        binormal[1] = 1.0f;
        binormal[2] = 0.0f;

        normal[0] = binormal[1] * tangent[2] - binormal[2] * tangent[1];
        normal[1] = binormal[2] * tangent[0] - binormal[0] * tangent[2];
        normal[2] = binormal[0] * tangent[1] - binormal[1] * tangent[0];

        binormal[0] = tangent[1] * normal[2] - tangent[2] * normal[1];
        binormal[1] = tangent[2] * normal[0] - tangent[0] * normal[2];
        binormal[2] = tangent[0] * normal[1] - tangent[1] * normal[0];

        // Each axis is normalised on its own; normal has no Y part, so the frame's X axis stays
        // horizontal.
        float len = (float) Math.sqrt(normal[0] * normal[0] + normal[1] * normal[1] + normal[2] * normal[2]);
        normal[0] /= len;
        normal[1] /= len;
        normal[2] /= len;
        len = (float) Math.sqrt(tangent[0] * tangent[0] + tangent[1] * tangent[1] + tangent[2] * tangent[2]);
        tangent[0] /= len;
        tangent[1] /= len;
        tangent[2] /= len;
        len = (float) Math.sqrt(binormal[0] * binormal[0] + binormal[1] * binormal[1] + binormal[2] * binormal[2]);
        binormal[0] /= len;
        binormal[1] /= len;
        binormal[2] /= len;

        // Columns take normal, binormal and tangent as the X, Y and Z axes, scaled so unit length
        // becomes 4096; the translation is the curve position truncated to ints.
        result.m00 = (int) (normal[0] * 4096.0f);
        result.m10 = (int) (normal[1] * 4096.0f);
        result.m20 = (int) (normal[2] * 4096.0f);
        result.m01 = (int) (binormal[0] * 4096.0f);
        result.m11 = (int) (binormal[1] * 4096.0f);
        result.m21 = (int) (binormal[2] * 4096.0f);
        result.m02 = (int) (tangent[0] * 4096.0f);
        result.m12 = (int) (tangent[1] * 4096.0f);
        result.m22 = (int) (tangent[2] * 4096.0f);
        result.m03 = (int) sample[0];
        result.m13 = (int) sample[1];
        result.m23 = (int) sample[2];

        return result;
    }

    // Cubic Hermite segment: position in sample[0..2], derivative in sample[3..5]
    private float[] interpolate(float t, int segmentIndex) {
        // h1 and h3 weight the start and end points, h2 and h4 the tangents; at t = 0 only h1 is 1
        // and at t = 1 only h3 is, so each segment starts and ends exactly on its points.
        float t2 = t * t;
        float t3 = t2 * t;
        float h1 = 2.0f * t3 - 3.0f * t2 + 1.0f;
        float h2 = t3 - 2.0f * t2 + t;
        float h3 = -2.0f * t3 + 3.0f * t2;
        float h4 = t3 - t2;
        sample[0] = h1 * points[segmentIndex * 3] + h2 * tangents[segmentIndex * 3]
                + h3 * points[(segmentIndex + 1) * 3] + h4 * tangents[(segmentIndex + 1) * 3];
        sample[1] = h1 * points[segmentIndex * 3 + 1] + h2 * tangents[segmentIndex * 3 + 1]
                + h3 * points[(segmentIndex + 1) * 3 + 1] + h4 * tangents[(segmentIndex + 1) * 3 + 1];
        sample[2] = h1 * points[segmentIndex * 3 + 2] + h2 * tangents[segmentIndex * 3 + 2]
                + h3 * points[(segmentIndex + 1) * 3 + 2] + h4 * tangents[(segmentIndex + 1) * 3 + 2];
        // These are the derivatives of h1 to h4; at t = 0 only d3 is 1, so the derivative there
        // equals the start tangent, which is zero at the first point.
        float d2 = 6.0f * t2 - 6.0f * t;
        float d3 = 3.0f * t2 - 4.0f * t + 1.0f;
        float d6 = -6.0f * t2 + 6.0f * t;
        float d7 = 3.0f * t2 - 2.0f * t;
        sample[3] = d2 * points[segmentIndex * 3] + d3 * tangents[segmentIndex * 3]
                + d6 * points[(segmentIndex + 1) * 3] + d7 * tangents[(segmentIndex + 1) * 3];
        sample[4] = d2 * points[segmentIndex * 3 + 1] + d3 * tangents[segmentIndex * 3 + 1]
                + d6 * points[(segmentIndex + 1) * 3 + 1] + d7 * tangents[(segmentIndex + 1) * 3 + 1];
        sample[5] = d2 * points[segmentIndex * 3 + 2] + d3 * tangents[segmentIndex * 3 + 2]
                + d6 * points[(segmentIndex + 1) * 3 + 2] + d7 * tangents[(segmentIndex + 1) * 3 + 2];
        return sample;
    }
}
