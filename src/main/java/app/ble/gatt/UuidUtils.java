package app.ble.gatt;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conveniences for constructing UUIDs.
 */
public class UuidUtils {
  /**
   * Template to use to generate full Bluetooth UUIDs from the short.
   */
  public static final String BASE_UUID = "0000XXXX-0000-1000-8000-00805f9b34fb";

  /**
   * Creates a new UUID. Uses the short UUID format if {@code shortUUID} is exactly 4 characters;
   * otherwise, assumes {@code shortUUID} is a fully formed UUID and uses it exactly.
   */
  public static UUID toUuid(String shortUUID) {
    // Only exactly 4 characters take the short form; anything else must be a full UUID string, or
    // fromString throws IllegalArgumentException.
    return UUID.fromString(shortUUID.length() == 4 ? BASE_UUID.replace("XXXX", shortUUID) : shortUUID);
  }

  /**
   * Returns a shortened version of {@code uuid}, in case a full Bluetooth UUID is passed. Otherwise
   * returns the full UUID we were given.
   */
  public static String toShortString(UUID uuid) {
    String uuidString = uuid.toString();
    Matcher matcher = Pattern.compile("0000(.{4})-0000-1000-8000-00805f9b34fb",
        Pattern.CASE_INSENSITIVE).matcher(uuidString);
    // The match ignores case and needs the whole string, so any non-base UUID comes back in full.
    return matcher.matches() ? matcher.group(1) : uuidString;
  }
}
