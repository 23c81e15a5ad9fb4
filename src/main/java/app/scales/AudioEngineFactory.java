package app.scales;

import app.audio.AudioOutput;
import app.audio.SampleGenerator;

public abstract class AudioEngineFactory {
    /**
     * Created lazily with the default factory. Package access lets same-package code set another
     * one.
     */
    static AudioEngineFactory instance;

    public abstract AudioOutput createEngine(int frequency, SampleGenerator generator);

    public static AudioEngineFactory getInstance() {
        if (instance == null) {
            instance = new DefaultAudioEngineFactory();
        }
        return instance;
    }
}
