package audio;

/**
 * Hears the marks set on an AudioOutput, in order, as the frames written after each are played.
 */
public interface TickListener {
    /**
     * time is the mark's position in milliseconds from the start of the output.
     */
    void onTick(long time, Object metadata);
}
