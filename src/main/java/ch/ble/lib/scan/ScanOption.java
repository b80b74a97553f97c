/*
 * Holds scan settings built through setters that return this, so calls can be chained.
 * BluetoothScanner reads only the type, passed to ScanSettings.setScanMode, and the duration in
 * milliseconds.
 */
package ch.ble.lib.scan;

public class ScanOption {

  private int searchType;
  private int searchDuration;
  private int searchTimes;
  /**
   * These values equal Android's ScanSettings modes: low power 0, balanced 1, low latency 2.
   */
  public final static int SCAN_MODE_BALANCED = 1;
  public final static int SCAN_MODE_LOW_LATENCY = 2;
  public final static int SCAN_MODE_LOW_POWER = 0;
  public int scanStatus;

  public ScanOption() {
    this.searchType = ScanOption.SCAN_MODE_LOW_LATENCY;
    // -1 posts no stop timer, so the scan runs until stopped.
    this.searchDuration = -1;
    this.scanStatus = 0;
  }

  public int getSearchDuration() {
    return this.searchDuration;
  }

  public int getSearchTimes() {
    return this.searchTimes;
  }

  public int getSearchType() {
    return this.searchType;
  }

  public ScanOption setSearchDuration(int searchDuration) {
    this.searchDuration = searchDuration;
    return this;
  }

  public ScanOption setSearchTimes(int searchTimes) {
    this.searchTimes = searchTimes;
    return this;
  }

  public ScanOption setSearchType(int searchType) {
    this.searchType = searchType;
    return this;
  }
}
