package widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

// *************************************************************************
//
// public class ContextWidget extends BaseWidget
//
// *************************************************************************
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@Deprecated
public class ContextWidget extends org.altbeacon.beacon.powersave.BackgroundPowerSaverInternal {
	/**
	 * The flag is ignored; this is the same as the one-argument constructor.
	 */
	@Deprecated
	public ContextWidget(Context context, boolean flag) {
		this(context);
	}

	public ContextWidget(Context context) {
		super(context);
	}
}
