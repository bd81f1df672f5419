/**
 * Holds two optional byte payloads; each getter returns null unless its has-flag is set, whatever
 * the array holds.
 */
public abstract class DataBlock
{
    public boolean ready = false;
    protected boolean loaded = false;
    protected byte[] dataA;
    /** Set by the race screen each frame and read by the link's thread as it waits for it. */
    protected volatile byte[] source;
    protected byte[] dataB;
    protected boolean hasDataA = false;
    protected boolean hasDataB = false;

    public DataBlock()
    {
        this.source = null;
        this.dataA = null;
        this.dataB = null;
    }

    /**
     * The array itself is returned, not a copy.
     */
    public final byte[] getDataA()
    {
        if (this.hasDataA)
        {
            return this.dataA;
        }
        return null;
    }

    public final byte[] getDataB()
    {
        if (this.hasDataB)
        {
            return this.dataB;
        }
        return null;
    }

    public final void setSource(byte[] source)
    {
        this.source = source;
    }

    public final boolean isLoaded()
    {
        return this.loaded;
    }
}
