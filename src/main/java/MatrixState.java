/*
 * Holds a 12-float matrix, a finished flag and a progress count, and converts them to and from a
 * byte array with Data streams. The format is twelve float bit patterns, one boolean byte and one
 * int, 53 bytes big-endian. load reports success through isValid instead of throwing, and save
 * returns null on failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MatrixState
{
    public float[] matrix;
    public boolean finished;
    public int progress;
    private boolean valid;
    
    /**
     * A new instance reports invalid until load succeeds.
     */
    public MatrixState() {
        super();
        this.matrix = new float[12];
        this.finished = false;
        this.valid = false;
        this.progress = 0;
    }
    
    public final boolean isValid() {
        return this.valid;
    }
    
    public final void load(final byte[] array) {
        if (array == null) {
            this.valid = false;
            return;
        }
        try {
            // valid is set before reading, so a short array leaves it false but keeps any matrix
            // entries already overwritten.
            this.valid = true;
            final ByteArrayInputStream in = new ByteArrayInputStream(array);
            final DataInputStream inputStream = new DataInputStream(in);
            for (int i = 0; i < this.matrix.length; ++i) {
                this.matrix[i] = Float.intBitsToFloat(inputStream.readInt());
            }
            this.finished = inputStream.readBoolean();
            this.progress = inputStream.readInt();
            inputStream.close();
            in.close();
        }
        catch (Exception ex) {
            this.valid = false;
        }
    }
    
    public final byte[] save() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Field order must match load exactly, since the format has no tags or length.
            for (int i = 0; i < this.matrix.length; ++i) {
                dataOutputStream.writeInt(Float.floatToIntBits(this.matrix[i]));
            }
            dataOutputStream.writeBoolean(this.finished);
            dataOutputStream.writeInt(this.progress);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            return byteArray;
        }
        catch (Exception ex) {
            return null;
        }
    }
}
