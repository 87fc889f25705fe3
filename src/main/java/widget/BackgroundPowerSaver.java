/*
 * A deprecated shim that only forwards a Context to the beacon library's
 * BackgroundPowerSaverInternal; its two-argument constructor ignores the boolean flag.
 */
package widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@Deprecated
public class BackgroundPowerSaver extends org.altbeacon.beacon.powersave.BackgroundPowerSaverInternal {
	@Deprecated
	public BackgroundPowerSaver(Context context, boolean flag) {
		this(context);
	}

	public BackgroundPowerSaver(Context context) {
		super(context);
	}
}
