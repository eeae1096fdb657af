/*
 * Builds MRGSAdvertisingActivity with Robolectric from the Intent extras the advertising module
 * uses. Given a campaign as JSON and a payload, the activity must stay open, parse the campaign id
 * and show the close button. A click must finish it and send exactly one local broadcast carrying
 * the payload, the campaign id and a clicked flag of false. Built with no extras, create alone
 * must already finish it.
 */
package games.my.mrgs.advertising.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.internal.MRGSInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The static advert screen started as the advertising module's Intent starts it: it shows the
 * campaign with its close button, which reports the outcome with the payload to local receivers
 * and closes the screen; started without a campaign it finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSAdvertisingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsCampaignAndReportsClose() {
        final ProviderInfo info = new ProviderInfo();
        info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
        new MRGSInitProvider().attachInfo(app, info);
        final List<Intent> callbacks = new ArrayList<>();
        // Registered before the activity starts so the close broadcast cannot be missed; every
        // callback Intent is kept so the test can check there is exactly one.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callbacks.add(intent);
            }
        }, new IntentFilter("games.my.mrgs.advertising.callback"));

        // The campaign travels as JSON text and the payload as an opaque string that must come
        // back unchanged on close.
        final Intent intent = new Intent(app, MRGSAdvertisingActivity.class)
                .putExtra("campaign", "{\"id\":\"7\",\"url\":\"https://example.com/ad\"}")
                .putExtra("payload", "level-3");
        final MRGSAdvertisingActivity activity =
                Robolectric.buildActivity(MRGSAdvertisingActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals("7", activity.campaign.id);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close_button).getVisibility());
        activity.findViewById(R.id.close_button).performClick();
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the callbacks are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(1, callbacks.size());
        assertEquals("level-3", callbacks.get(0).getStringExtra("games.my.mrgs.advertising.callback.payload"));
        assertEquals("7", callbacks.get(0).getStringExtra("campaign_id"));
        // The default of true means this passes only if the extra is present and false, as a close
        // is not a click.
        assertFalse(callbacks.get(0).getBooleanExtra("games.my.mrgs.advertising.callback.clicked", true));
    }

    @Test
    public void withoutACampaignItFinishes() {
        // Only create is run, so the activity must finish from within onCreate.
        final MRGSAdvertisingActivity activity = Robolectric.buildActivity(MRGSAdvertisingActivity.class,
                new Intent(app, MRGSAdvertisingActivity.class)).create().get();
        assertTrue(activity.isFinishing());
    }
}
