/*
 * Wraps a ScaleTable behind a process-wide instance that is created on first use with
 * BuiltInScales and can be replaced with setInstance. Lookups of generators, octave counts and
 * scale names are all delegated to the table.
 */
package app.metronome;

import com.melvario.scales.ScaleTable;

import java.util.List;

/** Provides access to pre-defined scales */
public class ScaleRegistry {
  /**
   * Stays null until getInstance or setInstance runs; setInstance(null) makes the next getInstance
   * build a fresh default.
   */
  static ScaleRegistry instance;

  final ScaleTable store;

  public ScaleRegistry(ScaleTable store) {
    this.store = store;
  }

  public static ScaleRegistry getInstance() {
    if (instance == null) {
      // The default uses BuiltInScales, so ExtendedScales appears only if an instance built with
      // it is set.
      instance = new ScaleRegistry(new ScaleTable(new BuiltInScales()));
    }
    return instance;
  }

  public static void setInstance(ScaleRegistry instance) {
    ScaleRegistry.instance = instance;
  }

  public ScaleGenerator getGenerator(String s) {
    return store.findScale(s);
  }

  public String[] getOctaveCounts() {
    return store.getOctaveCounts();
  }

  public List<String> getScales() {
    return store.getScales();
  }
}
