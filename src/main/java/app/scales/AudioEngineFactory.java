/*
 * On the first call to getInstance, creates a DefaultAudioEngineFactory, unless the
 * package-private instance field was already set.
 */
package app.scales;

import audio.AudioOutput;
import audio.TickListener;

public abstract class AudioEngineFactory {
    static AudioEngineFactory instance;

    public abstract AudioOutput createEngine(int frequency, TickListener generator);

    public static AudioEngineFactory getInstance() {
        if (instance == null) {
            instance = new DefaultAudioEngineFactory();
        }
        return instance;
    }
}
