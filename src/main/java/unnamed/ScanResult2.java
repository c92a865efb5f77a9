package unnamed;

public final class ScanResult2 {

  public ScanData scanData;
  public Integer count;

}
