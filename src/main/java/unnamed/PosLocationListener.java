/*
 * A location callback that only stores each fix on the activity; it keeps no history and answers
 * nothing itself.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;

import com.selmerio.devoo_pos.MainActivity;

/** Keeps the activity's lastLocation at the newest fix. */
public final class PosLocationListener implements LocationListener {
    public final MainActivity activity;

    public PosLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Each callback replaces the previous fix, whatever its accuracy or provider.
        activity.lastLocation = location;
    }
}
