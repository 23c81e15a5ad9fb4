/*
 * Creates a DefaultAudioOutput with the fixed value 44100, not the frequency argument, and hands
 * it the tick listener.
 */
package app.scales;

import audio.AudioOutput;
import app.audio.DefaultAudioOutput;
import audio.TickListener;

class DefaultAudioEngineFactory extends AudioEngineFactory {
    @Override
    public AudioOutput createEngine(int frequency, TickListener generator) {
        return DefaultAudioOutput.create(44100, generator);
    }
}
