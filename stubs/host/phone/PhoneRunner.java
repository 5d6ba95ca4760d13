package phone;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * The phone the app runs on, for the start and every test (stands in for a device): Robolectric
 * with the app's own ITelephony, the line of {@link PhoneLine}, the contacts and call log of
 * {@link PhoneContacts}, and named, connected WIFI and MOBILE networks, all in place before a test
 * body runs.
 */
public class PhoneRunner extends RobolectricTestRunner {

	public PhoneRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		return new Class<?>[] { PhoneLine.class };
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Phone.class;
	}

	/** Sets the phone up inside the test's sandbox, once the application exists. */
	public static class Phone extends DefaultTestLifecycle {
		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			PhoneLine.ended = 0;
			Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
			Robolectric.setupContentProvider(PhoneContacts.class, CallLog.AUTHORITY);
			// Every requested permission is granted here, even any that a device grants only to
			// system or platform-signed apps.
			Application app = RuntimeEnvironment.getApplication();
			// Installed with targetSdkVersion 22, the app holds every permission its manifest asks for.
			Shadows.shadowOf(app).grantPermissions(requested(app));
			ShadowConnectivityManager net = Shadows.shadowOf(
					(ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
			net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI"));
			net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		}

		private static String[] requested(Context app) {
			try {
				return app.getPackageManager().getPackageInfo(app.getPackageName(),
						PackageManager.GET_PERMISSIONS).requestedPermissions;
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}

		private static NetworkInfo network(int type, String name) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
					true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", name);
			return info;
		}
	}
}
