package firebase;

import com.google.firebase.FirebaseApp;

/** Gives the default Firebase app, the one the FirebaseInitProvider (or the start) initialised. */
public class FirebaseAppHolder
{
    public static FirebaseApp getDefaultApp()
    {
        return FirebaseApp.getInstance();
    }
}
