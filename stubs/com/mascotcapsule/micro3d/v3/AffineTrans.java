// Stand-in for MascotCapsule Micro3D v3 (not served by any registry): a row-major 3x4 matrix,
// the 3x3 part in fixed point (4096 = 1.0), the translation m03/m13/m23 in plain units.
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public final void setIdentity() {
        set(4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0);
    }

    public final void set(AffineTrans a) {
        set(a.m00, a.m01, a.m02, a.m03, a.m10, a.m11, a.m12, a.m13, a.m20, a.m21, a.m22, a.m23);
    }

    public final void set(int m00, int m01, int m02, int m03, int m10, int m11, int m12, int m13,
            int m20, int m21, int m22, int m23) {
        this.m00 = m00; this.m01 = m01; this.m02 = m02; this.m03 = m03;
        this.m10 = m10; this.m11 = m11; this.m12 = m12; this.m13 = m13;
        this.m20 = m20; this.m21 = m21; this.m22 = m22; this.m23 = m23;
    }

    /** this = this * a */
    public final void mul(AffineTrans a) {
        mul(this, a);
    }

    /** this = a * b; safe when this is a or b. */
    public final void mul(AffineTrans a, AffineTrans b) {
        set(dot(a.m00, a.m01, a.m02, b.m00, b.m10, b.m20), dot(a.m00, a.m01, a.m02, b.m01, b.m11, b.m21),
            dot(a.m00, a.m01, a.m02, b.m02, b.m12, b.m22), dot(a.m00, a.m01, a.m02, b.m03, b.m13, b.m23) + a.m03,
            dot(a.m10, a.m11, a.m12, b.m00, b.m10, b.m20), dot(a.m10, a.m11, a.m12, b.m01, b.m11, b.m21),
            dot(a.m10, a.m11, a.m12, b.m02, b.m12, b.m22), dot(a.m10, a.m11, a.m12, b.m03, b.m13, b.m23) + a.m13,
            dot(a.m20, a.m21, a.m22, b.m00, b.m10, b.m20), dot(a.m20, a.m21, a.m22, b.m01, b.m11, b.m21),
            dot(a.m20, a.m21, a.m22, b.m02, b.m12, b.m22), dot(a.m20, a.m21, a.m22, b.m03, b.m13, b.m23) + a.m23);
    }

    private static int dot(int r0, int r1, int r2, int c0, int c1, int c2) {
        return (int) (((long) r0 * c0 + (long) r1 * c1 + (long) r2 * c2) >> 12);
    }

    public final void rotationX(int angle) {
        int c = Util3D.cos(angle), s = Util3D.sin(angle);
        setRotation(4096, 0, 0, 0, c, -s, 0, s, c);
    }

    public final void rotationY(int angle) {
        int c = Util3D.cos(angle), s = Util3D.sin(angle);
        setRotation(c, 0, s, 0, 4096, 0, -s, 0, c);
    }

    public final void rotationZ(int angle) {
        int c = Util3D.cos(angle), s = Util3D.sin(angle);
        setRotation(c, -s, 0, s, c, 0, 0, 0, 4096);
    }

    public final void setRotationX(int angle) {
        rotationX(angle);
    }

    public final void setRotationY(int angle) {
        rotationY(angle);
    }

    private void setRotation(int a, int b, int c, int d, int e, int f, int g, int h, int i) {
        set(a, b, c, m03, d, e, f, m13, g, h, i, m23);
    }

    /** World-to-view matrix for an eye looking along dir (not a point) with the given up. */
    public final void lookAt(Vector3D eye, Vector3D dir, Vector3D up) {
        double[] z = unit(dir.x, dir.y, dir.z);
        if (z == null) {
            z = new double[] {0, 0, 1};
        }
        double[] x = unit(z[1] * up.z - z[2] * up.y, z[2] * up.x - z[0] * up.z, z[0] * up.y - z[1] * up.x);
        if (x == null) {
            x = unit(z[2], 0, -z[0]);
            if (x == null) {
                x = new double[] {1, 0, 0};
            }
        }
        double[] y = {z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0]};
        int[] r = new int[9];
        for (int i = 0; i < 3; i++) {
            r[i] = (int) Math.round(x[i] * 4096);
            r[3 + i] = (int) Math.round(y[i] * 4096);
            r[6 + i] = (int) Math.round(z[i] * 4096);
        }
        set(r[0], r[1], r[2], -(int) ((long) r[0] * eye.x + (long) r[1] * eye.y + (long) r[2] * eye.z >> 12),
            r[3], r[4], r[5], -(int) ((long) r[3] * eye.x + (long) r[4] * eye.y + (long) r[5] * eye.z >> 12),
            r[6], r[7], r[8], -(int) ((long) r[6] * eye.x + (long) r[7] * eye.y + (long) r[8] * eye.z >> 12));
    }

    private static double[] unit(double x, double y, double z) {
        double length = Math.sqrt(x * x + y * y + z * z);
        return length == 0 ? null : new double[] {x / length, y / length, z / length};
    }
}
