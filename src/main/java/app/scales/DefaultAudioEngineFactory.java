package app.scales;

import app.audio.AudioOutput;
import app.audio.DefaultAudioOutput;
import app.audio.SampleGenerator;

class DefaultAudioEngineFactory extends AudioEngineFactory {
    @Override
    public AudioOutput createEngine(int frequency, SampleGenerator generator) {
        // Always passes 44100, whatever frequency the caller gives.
        return DefaultAudioOutput.create(44100, generator);
    }
}
