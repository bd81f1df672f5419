/*
 * Maps a point through an AffineTrans whose 3x3 part uses 4096 for 1.0, and adds the translation
 * column unscaled.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class CameraMath
{
    // applies the affine transform in 12-bit fixed point and stores the result in vector3D2
    public static Vector3D transform(final AffineTrans affineTrans, final Vector3D vector3D, final Vector3D vector3D2) {
        // All three results are held in locals before any store, so one vector can be both input
        // and output. For example, x=100 with m00=4096, m03=5 and the other terms zero gives 105.
        final long x = ((long)(vector3D.x * affineTrans.m00) >> 12) + ((long)(vector3D.y * affineTrans.m01) >> 12) + ((long)(vector3D.z * affineTrans.m02) >> 12) + affineTrans.m03;
        final long y = ((long)(vector3D.x * affineTrans.m10) >> 12) + ((long)(vector3D.y * affineTrans.m11) >> 12) + ((long)(vector3D.z * affineTrans.m12) >> 12) + affineTrans.m13;
        final long z = ((long)(vector3D.x * affineTrans.m20) >> 12) + ((long)(vector3D.y * affineTrans.m21) >> 12) + ((long)(vector3D.z * affineTrans.m22) >> 12) + affineTrans.m23;
        vector3D2.x = (int)x;
        vector3D2.y = (int)y;
        vector3D2.z = (int)z;
        return vector3D2;
    }
}
