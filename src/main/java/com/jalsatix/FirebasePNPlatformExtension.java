/*
 * Answers push-notification token requests for the platform extension layer. process handles only
 * the "PNGetToken" action: it fails at once when Google Play services are unavailable, otherwise
 * get_pn_token returns a JSON status string. send_token builds the same success payload but pushes
 * it through nativeResponse under the same action name instead of returning it.
 */
package com.jalsatix;

import com.DRATATIA.Log;

import org.json.JSONObject;

public class FirebasePNPlatformExtension extends PlatformExtension
{
    static final public String TAG = "PN";

    public String get_pn_token(final Activity activity)
    {
        try
        {
            String token = SBFirebaseMessangingService.getToken_2(activity);
            // A null token is reported as pending rather than failed.
            if(token == null)
            {
                return "{\"status\":\"pending\"}";
            }

            JSONObject result = new JSONObject();
            result.put("status", "success");
            result.put("token", token);
            return result.toString();
        }
        catch(Exception e)
        {
            // Any exception, including a JSON error, is logged and turned into a failed status.
            Log.e(TAG, e.toString());
            return "{\"status\":\"failed\"}";
        }
    }

    static public void send_token(final String token)
    {
        try
        {
            JSONObject result = new JSONObject();
            result.put("status", "success");
            result.put("token", token);
            PlatformExtension.nativeResponse("PNGetToken", result.toString());
        }
        catch(Exception e)
        {
            // Errors are only logged, so no response is sent for this token.
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public String process(final Activity activity, final String action, final String json)
    {
        if(action.equals("PNGetToken"))
        {
            if(!SBFirebaseMessangingService.isGooglePlayServicesAvailable(activity))
                return "{\"status\":\"failed\"}";

            return get_pn_token(activity);
        }
        // Any other action returns null.
        return null;
    }
}
