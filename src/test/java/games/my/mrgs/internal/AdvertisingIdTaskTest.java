/*
 * Runs AdvertisingIdTask on its own thread with an IdClient whose getInfo throws
 * NoClassDefFoundError. After joining that thread and idling the main looper, exactly one failure
 * must have reached the callback. It must be a ClassNotFoundException carrying the missing class's
 * name as its message.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.internal.identifier.IdClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTaskTest {

    /** Without Play services the id client throws NoClassDefFoundError; the caller gets a failure on the UI thread. */
    @Test
    public void missingPlayServicesFailsOnTheUiThread() throws Exception {
        // isAvailable answers true, and getInfo then throws the Error.
        IdClient noServices = new IdClient() {
            public String getId() { return null; }
            public Info getInfo(Context context) { throw new NoClassDefFoundError("com/google/android/gms/ads/identifier/AdvertisingIdClient"); }
            public boolean hasId() { return false; }
            public boolean isAvailable(Context context) { return true; }
        };
        List<Exception> failures = new ArrayList<>();
        MRGSDevice.AdvertisingIdCallback callback = new MRGSDevice.AdvertisingIdCallback() {
            // Any success report fails the test with the id it received.
            public void onSuccess(String advertisingId) { throw new AssertionError(advertisingId); }
            public void onFailure(Exception exception) { failures.add(exception); }
        };
        Thread background = new Thread(new AdvertisingIdTask(noServices, RuntimeEnvironment.getApplication(), callback));
        background.start();
        // Joining first guarantees the task has posted its result before the main looper is idled;
        // without the idle, failures would stay empty.
        background.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        // The Error reaches the caller converted to a checked exception with the same message.
        assertTrue(failures.get(0) instanceof ClassNotFoundException);
        assertEquals("com/google/android/gms/ads/identifier/AdvertisingIdClient", failures.get(0).getMessage());
    }
}
