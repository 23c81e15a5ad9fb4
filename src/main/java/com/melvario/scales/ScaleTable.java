/*
 * Holds the name-to-generator map, the ordered name list and the octave count strings that a
 * ScaleDataSource provides when the table is built. After that it only serves lookups from them.
 */
package com.melvario.scales;

import app.metronome.ScaleGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScaleTable {

  final private Map scalesByName;

  final private List scaleList;

  private String[] octaveCounts;

  public interface ScaleDataSource {
    /**
     * out and list are passed in empty, and whatever the source adds becomes the table's fixed
     * contents.
     */
    void fill(Map<String, ScaleGenerator> out, List<String> list);

    String[] getOctaveCounts();
  }

  public ScaleTable(ScaleDataSource dataSource) {
    final Map tempMap = new HashMap<>();
    final List tempList = new ArrayList<>();

    dataSource.fill(tempMap, tempList);
    octaveCounts = dataSource.getOctaveCounts();

    // The map and list are exposed only as read-only views. The octave counts are kept as the
    // source returned them.
    this.scalesByName = Collections.unmodifiableMap(tempMap);
    this.scaleList = Collections.unmodifiableList(tempList);
  }

  public ScaleGenerator findScale(String scaleName) {
    // Returns null for a name the source did not add.
    return (ScaleGenerator)scalesByName.get(scaleName);
  }

  public String[] getOctaveCounts() {
    // The same array instance is returned on every call, so a change made by one caller is seen by
    // all.
    return octaveCounts;
  }

  public List getScales() {
    return scaleList;
  }
}
