package engine;

import playback.PlaybackViewModel;

/**
 * The main screen's playback view model; all it does is PlaybackViewModel's.
 */
public class PlayerViewModel extends PlaybackViewModel {
}
