/*
 * Entry strategy for ConcurrentMapImpl that holds keys and values strongly. It creates
 * StrongSegment segments and bucket-chain entries. A plain StrongEntry is used when there is no
 * next entry, and a LinkedStrongEntry when there is one.
 */
package unnamed;

public final class StrongEntryFactory implements EntryHelper {
  public static final StrongEntryFactory INSTANCE = new StrongEntryFactory();

  @Override
  public ConcurrentMapImpl.Segment newSegment(ConcurrentMapImpl map, int initialCapacity) {
    return new ConcurrentMapImpl.StrongSegment(map, initialCapacity);
  }

  @Override
  public ConcurrentMapImpl.Strength keyStrength() {
    return ConcurrentMapImpl.Strength.STRONG;
  }

  @Override
  public ConcurrentMapImpl.Strength valueStrength() {
    return ConcurrentMapImpl.Strength.STRONG;
  }

  @Override
  public InternalEntry newEntry(
      ConcurrentMapImpl.Segment segment,
      Object key,
      int hash,
      InternalEntry next) {
    // The next entry must be a StrongEntry or null; any other type throws ClassCastException.
    StrongEntry nextEntry = (StrongEntry) next;
    return nextEntry == null
        ? new StrongEntry(key, hash)
        : new LinkedStrongEntry(key, hash, nextEntry);
  }

  @Override
  public InternalEntry copyEntry(
      ConcurrentMapImpl.Segment segment,
      InternalEntry original,
      InternalEntry newNext) {
    StrongEntry entry =
        (StrongEntry) original;
    StrongEntry next = (StrongEntry) newNext;
    // Builds a new entry with the original key and hash, linked to newNext instead of the
    // original's next; the original entry is not modified.
    StrongEntry newEntry =
        next == null
            ? new StrongEntry(entry.key, entry.hash)
            : new LinkedStrongEntry(entry.key, entry.hash, next);
    // The value is set after construction because both constructors take only the key and hash.
    newEntry.value = entry.value;
    return newEntry;
  }

  /**
   * Writes the value straight into the entry's field.
   */
  @Override
  public void setValue(
      ConcurrentMapImpl.Segment segment, InternalEntry entry, Object value) {
    ((StrongEntry) entry).value = value;
  }
}
