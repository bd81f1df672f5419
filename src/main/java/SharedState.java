/**
 * Holds one static short that any class can read or write; nothing here sets it.
 */
public final class SharedState {
	public static short sharedValue;
}
