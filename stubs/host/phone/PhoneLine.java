package phone;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The test host's phone line (stands in for the device's telephony service): the hidden
 * TelephonyManager.getITelephony() answers an ITelephony whose endCall() hangs up the ringing call
 * and counts it in {@link #ended}. Everything else is Robolectric's ShadowTelephonyManager.
 */
@Implements(TelephonyManager.class)
public class PhoneLine extends ShadowTelephonyManager {

	/** Calls ended through endCall() since the test began. */
	public static int ended;

	private static final ITelephony LINE = new ITelephony() {
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	};

	@Implementation
	protected static ITelephony getITelephony() {
		return LINE;
	}
}
