/*
 * Loads app preferences into LiveData holders at construction and keeps them current through a
 * change listener. The setters only write preferences; the listener then updates the holders and,
 * for the pitch, Click's reference frequency. getTuning and getPitch fall back to concert pitch
 * and 440 while unset. The pitch is held in countIn, which getPitchData exposes, while the
 * count-in switch is held in countInData.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import music.Click;
import music.Config;

public class SettingsRepository {
    private final MutableLiveData<Integer> countIn = new MutableLiveData<>();
    private final MutableLiveData<Config> tuning = new MutableLiveData<>();
    private final MutableLiveData<Integer> instrument = new MutableLiveData<>();
    private final MutableLiveData<Boolean> countInData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loop = new MutableLiveData<>();
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so a lambda
     * referenced nowhere else could be collected and stop receiving changes.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener;
    private final Context context;

    public SettingsRepository(Context context) {
        // The application context is kept so that no activity is held; the setters use it to reach
        // the preferences.
        this.context = context.getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int pitch = settings.getInt("pref_tuning_pitch", 440);
        countIn.setValue(pitch);
        // Click.setReferenceFrequency gets the pitch both on load and on every change, keeping it in
        // step with the stored value.
        Click.setReferenceFrequency(pitch);
        tuning.setValue(Config.parse(settings.getString("prefInstrumentTuning", "C4")));
        countInData.setValue(settings.getBoolean("prefCountin", true));
        String instrumentValue = settings.getString("prefInstrument", "0");
        // The instrument is stored as a numeric string, so "3" becomes 3. A non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        instrument.setValue(instrumentValue != null ? Integer.valueOf(instrumentValue) : 0);
        loop.setValue(settings.getBoolean("prefLoop", false));
        listener = (p, v) -> onPreferenceChanged(settings, p, v);
        settings.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Runs after each preference write and ignores keys it does not list. The preferences argument
     * and settings are the same default preferences object, since the listener is registered on
     * settings.
     */
    private void onPreferenceChanged(SharedPreferences settings, SharedPreferences preferences, String key) {
        if ("pref_tuning_pitch".equals(key)) {
            int pitch = preferences.getInt("pref_tuning_pitch", 440);
            Click.setReferenceFrequency(pitch);
            // postValue hands the value to the main thread later. The setValue calls in the other
            // branches update at once and must run on the main thread.
            countIn.postValue(pitch);
        } else if ("prefInstrumentTuning".equals(key)) {
            String tuning = settings.getString("prefInstrumentTuning", "C4");
            this.tuning.postValue(Config.parse(tuning));
        } else if ("prefInstrument".equals(key)) {
            String instrumentValue = settings.getString("prefInstrument", "0");
            instrument.setValue(instrumentValue != null ? Integer.valueOf(instrumentValue) : 0);
        } else if ("prefCountin".equals(key)) {
            countInData.setValue(settings.getBoolean("prefCountin", true));
        } else if ("prefLoop".equals(key)) {
            loop.setValue(settings.getBoolean("prefLoop", false));
        }
    }

    public LiveData<Boolean> getCountInData() {
        return countInData;
    }

    /**
     * Falls back to Config.CONCERT_PITCH until a tuning is set.
     */
    public Config getTuning() {
        Config config = this.tuning.getValue();
        if (config != null) {
            return config;
        }
        return Config.CONCERT_PITCH;
    }

    public int getPitch() {
        Integer pitch = countIn.getValue();
        return pitch != null ? pitch : 440;
    }

    public LiveData<Config> getTuningData() {
        return tuning;
    }

    public LiveData<Boolean> getLoopData() {
        return loop;
    }

    public void setTuning(Config config) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only writes the preference; the tuning holder updates through the listener. Stored with
        // toString and read back by Config.parse, so the two must round-trip.
        defaultSharedPreferences.edit().putString("prefInstrumentTuning", config.toString()).apply();
    }

    public void setPitch(int pitch) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Like setTuning, this only stores the value; the listener then updates Click's reference
        // frequency and the pitch holder.
        defaultSharedPreferences.edit().putInt("pref_tuning_pitch", pitch).apply();
    }

    public LiveData<Integer> getInstrumentData() {
        return instrument;
    }

    public LiveData<Integer> getPitchData() {
        return countIn;
    }
}
