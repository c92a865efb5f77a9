/*
 * Mutable holder of six public fields: a timestamp, a namespace and four alert-log parts.
 */
package unnamed;

public final class FieldSet {
  public TimestampInfo timestamp;
  public AdditionalInfo alertlogAdditionalinfo;
  public AlertData alertlogData;
  public PeerInfo alertlogPeerinfo;
  public RandomIdInfo alertlogRandomid;
  public NamespaceInfo namespace;
}
