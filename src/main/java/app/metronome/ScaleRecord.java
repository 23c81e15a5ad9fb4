/*
 * Carries a scale's name and database id, and converts both to and from an Android Bundle under
 * the keys "NAME" and "DB_ID".
 */
package app.metronome;

import android.os.Bundle;

public class ScaleRecord {
  /**
   * A bundle without DB_ID gives id -1.
   */
  public static ScaleRecord fromBundle(Bundle dbi) {
    if (dbi.containsKey("DB_ID")) {
      return new ScaleRecord(dbi.getString("NAME"), dbi.getLong("DB_ID"));
    }
    return new ScaleRecord(dbi.getString("NAME"), -1);
  }

  private final long databaseId;
  private final String name;

  public ScaleRecord(String name, long databaseId) {
    this.name = name;
    this.databaseId = databaseId;
  }

  public long getDatabaseId() {
    return databaseId;
  }

  /**
   * DB_ID is always written, so a record with id -1 reads back as -1 through the first branch.
   */
  public Bundle toBundle() {
    Bundle result = new Bundle();
    result.putLong("DB_ID", databaseId);
    result.putString("NAME", name);
    return result;
  }

  public String getName() {
    return name;
  }
}
