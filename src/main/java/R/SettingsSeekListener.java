/*
 * Forwards seek bar progress changes to the settings activity so it can refresh its interface,
 * once the activity reports it is initialized; touch start and stop are ignored.
 */
package R;

import android.widget.SeekBar;

import com.alnefen.livewidget.SettingsActivity;

public final class SettingsSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final SettingsActivity settingsActivity;

    public SettingsSeekListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int progress,
                                        final boolean fromUser) {

        // Changes that arrive while initialized is false are dropped, and fromUser is not checked,
        // so progress set from code triggers updateUi just as a drag does.
        if (settingsActivity.initialized) {
            settingsActivity.updateUi();
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
