/*
 * Holds a ScanData with an Integer count in public fields, both null until set.
 */
package unnamed;

public final class CountedScanData {

  public ScanData scanData;
  public Integer count;

}
