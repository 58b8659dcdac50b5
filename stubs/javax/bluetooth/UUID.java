/*
 * Stand-in for JSR-82's javax.bluetooth.UUID (no radio stack here), short service UUIDs only:
 * 0x1105 is OBEX Object Push, 0x1106 OBEX File Transfer.
 */
package javax.bluetooth;

public class UUID {
	private final long mValue;

	/**
	 * There is no range check here, while JSR-82 throws IllegalArgumentException outside 0 to
	 * 2^32-1.
	 */
	public UUID(long uuidValue) {
		mValue = uuidValue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UUID && ((UUID) o).mValue == mValue;
	}

	@Override
	public int hashCode() {
		return (int) mValue;
	}
}
