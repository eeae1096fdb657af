/*
 * Receives the account-chooser result started by DeviceImpl.getGoogleAccountAsync and forwards the
 * chosen account name to the listener once, then drops out of the service's listener set.
 */
package games.my.mrgs.internal;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;

public final class GoogleAccountResultListener implements ActivityResultListener {

    /**
     * Must match the code passed to startActivityForResult; results carrying other codes are
     * ignored, and the listener stays registered.
     */
    static final int REQUEST_CODE = 10012;

    public final MRGServiceImpl service;
    public final MRGSDevice.MRGSGoogleAccountListener listener;

    public GoogleAccountResultListener(MRGServiceImpl service, MRGSDevice.MRGSGoogleAccountListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //  handle Google Account background activity result

        if (requestCode != REQUEST_CODE) {
            return;
        }

        // Unregistered before handling, so one request notifies the listener at most once.
        service.unregisterResultListener(this);

        // OK with data gives the account name (null if the extra is absent), and cancel gives an
        // empty string. Any other result code notifies nothing.
        if (resultCode == Activity.RESULT_OK && null != data) {
            data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            listener.onGoogleAccountReceived(accountName);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onGoogleAccountReceived("");
            MRGSLog.d("getGoogleAccountAsync user canceled account choosing");
        }
    }
}
