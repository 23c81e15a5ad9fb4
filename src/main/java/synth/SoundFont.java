/*
 * Holds one array of 16-bit samples shared by every zone, and presets whose zones already carry
 * the combined preset and instrument settings. ClickSource asks for a preset by program number and
 * then for the first zone that covers a key and velocity.
 */
package synth;

import java.util.ArrayList;
import java.util.List;

/**
 * The playable content of a SoundFont 2 file: its 16-bit sample data and, per preset, the zones
 * that map keys and velocities to samples.
 */
public class SoundFont {
    /**
     * One sample as a preset plays it over a key and velocity range: preset and instrument zones
     * already combined.
     */
    static class Zone {
        /**
         * The ranges start as the full 0 to 127 so that SoundFontLoader can narrow them by
         * intersection.
         */
        int keyLow = 0;
        int keyHigh = 127;
        int velocityLow = 0;
        int velocityHigh = 127;
        /**
         * start, end and the loop bounds are indices into the shared samples array, not offsets
         * within one sample.
         */
        int start;
        int end;
        int loopStart;
        int loopEnd;
        int sampleRate;
        int rootKey;
        /**
         * Cents added to the pitch: the zone's coarse and fine tuning and the sample's correction.
         */
        int tuneCents;
        /**
         * Centibels of attenuation.
         */
        int attenuation;
        boolean looping;

        boolean contains(int key, int velocity) {
            return key >= keyLow && key <= keyHigh && velocity >= velocityLow && velocity <= velocityHigh;
        }
    }

    static class Preset {
        final int bank;
        final int program;
        /**
         * Zones are kept in loading order, which decides findZone's result where ranges overlap.
         */
        final List<Zone> zones = new ArrayList<>();

        Preset(int bank, int program) {
            this.bank = bank;
            this.program = program;
        }

        /**
         * Returns the first zone that covers the key and velocity, or null when none does; callers
         * then render silence.
         */
        Zone findZone(int key, int velocity) {
            for (Zone zone : zones) {
                if (zone.contains(key, velocity)) {
                    return zone;
                }
            }
            return null;
        }
    }

    /**
     * Read in place by ClickSource through the zone indices and never copied per zone.
     */
    final short[] samples;
    final List<Preset> presets;

    SoundFont(short[] samples, List<Preset> presets) {
        this.samples = samples;
        this.presets = presets;
    }

    /**
     * The melodic (bank 0) preset with this General MIDI program number, else the first preset.
     */
    Preset findPreset(int program) {
        for (Preset preset : presets) {
            if (preset.bank == 0 && preset.program == program) {
                return preset;
            }
        }
        // SoundFontLoader throws when no presets load, so this fallback always has a first element
        // to return.
        return presets.get(0);
    }
}
