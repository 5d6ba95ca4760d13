package phone;

import android.Manifest;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The test host's phone line (stands in for the device's telephony service): the hidden
 * TelephonyManager.getITelephony() answers an ITelephony whose endCall() hangs up the ringing call
 * and counts it in {@link #ended}, or, as on a device, throws when the app lacks CALL_PHONE.
 * Everything else is Robolectric's ShadowTelephonyManager.
 */
@Implements(TelephonyManager.class)
public class PhoneLine extends ShadowTelephonyManager {

	/** Calls ended through endCall() since the test began. */
	public static int ended;

	private static final ITelephony LINE = new ITelephony() {
		@Override
		public boolean endCall() {
			if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("endCall needs " + Manifest.permission.CALL_PHONE);
			}
			// Answers true even with no ringing call, where the device's endCall answers false
			// when nothing was hung up.
			ended++;
			return true;
		}
	};

	@Implementation
	protected static ITelephony getITelephony() {
		return LINE;
	}
}
