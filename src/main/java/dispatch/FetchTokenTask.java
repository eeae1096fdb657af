package dispatch;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Fetches the push token of the given FirebaseMessaging instance and completes the source with it,
 * or with the fetch's failure. The kind is the caller's job number (29: the token fetch).
 */
public class FetchTokenTask implements Runnable
{
    private final FirebaseMessaging messaging;
    private final TaskCompletionSource<String> source;

    public FetchTokenTask(int kind, FirebaseMessaging messaging, TaskCompletionSource<String> source)
    {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run()
    {
        messaging.getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful())
                source.setResult(task.getResult());
            else
                source.setException(task.getException());
        });
    }
}
