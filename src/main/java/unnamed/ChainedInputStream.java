package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the contents of consecutive entries of an {@link ObjectStreamParser}
 * as one continuous stream.
 */
public final class ChainedInputStream extends InputStream {

	public final ObjectStreamParser source;
	public InputStream current;
	/**
	 * True until the first entry is opened. After that, a null current means every entry has been
	 * used up, so reads return -1 without touching source.
	 */
	public boolean pending = true;

	/**
	 * Create a new {@code ChainedInputStream} from a parser that we can read the entries from.
	 * 
	 * @param in
	 *            The {@link ObjectStreamParser} to read from.
	 */
	public ChainedInputStream(ObjectStreamParser in) {
		this.source = in;
	}

	/** @return the next entry, or null. */
	public final OctetSource nextEntry() throws IOException {
		// A negative tag means the underlying input is exhausted.
		int tag = source.input.read();
		EncodedObject data;
		if (tag < 0)
			data = null;
		else
			data = source.readObject(tag);
		if (data == null)
			return null;
		// Only OctetSource entries are read; any other object goes to ExhaustiveWhenThrower.
		if (data instanceof OctetSource) {
			return (OctetSource) data;
		} else {
			ExhaustiveWhenThrower.throwFor(data.getClass(), "unknown object encountered: ");
			return null;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (current == null) {
			if (!pending)
				return -1;
			OctetSource e = nextEntry();
			if (e == null)
				return -1;
			pending = false;
			current = e.openStream();
		}

		int n = 0;
		// Reads across entry boundaries until len bytes are filled. For example, len 10 with 4
		// bytes left in one entry takes the other 6 from the next entry.
		for (;;) {
			int rc = current.read(b, off + n, len - n);
			if (rc < 0) {
				OctetSource e = nextEntry();
				if (e == null) {
					current = null;
					if (n < 1) {
						// No data read. Return failure.
						return -1;
					} else {
						// Return short read and wait for the next request
						// to report failure.
						return n;
					}
				}
				current = e.openStream();
			} else {
				n += rc;
				// With len 0, the first pass returns 0 without advancing to another entry.
				if (n == len) {
					return n;
				}
			}
		}
	}

	@Override
	public int read() throws IOException {
		int rc;
		if (current == null) {
			if (!pending)
				return -1;
			OctetSource e = nextEntry();
			if (e == null)
				return -1;
			pending = false;
			current = e.openStream();
		}

		// Empty entries are skipped; reading moves on until a byte is found or no entries remain.
		for (;;) {
			rc = current.read();
			if (rc < 0) {
				OctetSource e = nextEntry();
				if (e == null) {
					current = null;
					return -1;
				}
				current = e.openStream();
			} else {
				return rc;
			}
		}
	}
}
