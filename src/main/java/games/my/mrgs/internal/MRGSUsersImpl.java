/*
 * Keeps the signed-in user for the SDK as a record map holding userId, loginTime and registerTime.
 * The record lives in memory, is read lazily from an encrypted archive file on first access, and
 * is rewritten whenever setUserId succeeds. After a successful setUserId it queues a userLogin
 * request, reports the authorization, and sends any email that setEmail held back while no user
 * existed. Other calls build GET/POST maps for MRGSTransferManager's sending buffer, while email
 * goes out as a JSON HTTP request through TransferManager. The object's own monitor guards
 * loading, replacing and clearing the record.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUser;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.integration.IntegrationLocator;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.util.UUID;

import kotlin.Unit;

import kotlinx.coroutines.flow.SharedFlow;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSUsersImpl extends MRGSUsers {
    /**
     * Suffix appended to the fixed file name in getUserInfoPath, giving mrgsuser.properties.
     */
    private static final String _extension = ".properties";
    /**
     * Empty means either no user or not loaded yet, so getCurrentUserInfoOptional tries the file
     * again on every call while it stays empty.
     */
    @NonNull
    private Optional<MRGSMap> currentUserInfo = Optional.empty();
    /**
     * Held only in memory: it is never written to the user file, and logout clears it.
     */
    @Nullable
    private String nickname;

    /**
     * Email given to setEmail while no user id existed; setUserId sends it after a successful
     * login and then clears it, and only the latest such email is kept.
     */
    private String currentEmail = null;

    private final MRGSUsersKt userEvents = new MRGSUsersKt();

    /**
     * Fallback for getCurrentUserId: logs the missing user and supplies null, so the nullable
     * getter returns null rather than an empty Optional.
     */
    private static String logMissingUserId() {
        MRGSLog.d("MRGSUsers#getCurrentUserId user is null");

        return null;
    }

    /**
     * Refreshes loginTime in place on an existing record; registerTime keeps the value it was
     * first given.
     */
    private static void updateLoginTime(MRGSMap userInfo) {
        userInfo.setObject("loginTime", MRGS.timeUnix());
    }

    /**
     * Builds a fresh record for a new id with loginTime and registerTime both from
     * MRGS.timeUnix(); the two are separate calls, so the values can differ if the clock ticks
     * between them.
     */
    @NonNull
    private MRGSMap createUserEntry(String user_id) {
        MRGSLog.function();

        MRGSMap newUser = new MRGSMap();
        newUser.addObject("userId", user_id);

        newUser.addObject("loginTime", MRGS.timeUnix());
        newUser.addObject("registerTime", MRGS.timeUnix());

        return newUser;
    }

    /**
     * Unchecked cast: the userId value must be a String, as createUserEntry stores it.
     */
    private static String extractUserId(MRGSMap userInfo) {
        return (String) userInfo.get("userId");
    }

    /**
     * Loads from file at most once while loading keeps finding a record; the second check inside
     * the lock stops two threads that both saw it empty from loading twice.
     */
    @NonNull
    private Optional<MRGSMap> getCurrentUserInfoOptional() {
        if (!currentUserInfo.isPresent()) {
            synchronized (this) {
                if (!currentUserInfo.isPresent()) {
                    currentUserInfo = loadUserInfo();
                }
            }
        }

        return currentUserInfo;
    }

    /**
     * Deletes the user file and returns false if nothing was deleted; logout ignores the result.
     */
    private boolean resetUserInfo() {
        return new File(getUserInfoPath()).delete();
    }

    /**
     * Does nothing for a null or empty email. Otherwise the request is built inside the OpenUDID
     * callback, so the user id is read when the device id arrives, not when this method was
     * called.
     */
    private void sendEmail(String email) {
        if (MRGSStringUtils.isEmpty(email)) {
            return;
        }

        MRGSLog.vp( "Sending user email");

        MRGSDevice.getInstance().getOpenUDID(deviceId -> {
            try {
                final JSONObject postInfo = new JSONObject();
                postInfo.put("email", email);
                postInfo.put("userId", getCurrentUserId());
                postInfo.put("deviceId", deviceId);

                String path = "email/add/";
                // Endpoint is the service host combined with the application id and the fixed
                // email/add/ path.
                String url = ((MRGServiceImpl) MRGService.getInstance())
                        .getHost()
                        .makeEndpoint(MRGSApplication.getInstance().getAppId(), path);
                HttpRequest request = new HttpRequest.Builder()
                        .url(url)
                        .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, postInfo.toString()))
                        .build();
                // Queued rather than sent directly; a JSONException while filling the body only
                // logs and drops the email.
                TransferManager.addRequestToBuffer(request);
            } catch (JSONException e) {
                MRGSLog.d("MRGSUsers can't send email: " + e.getMessage());
            }
        });
    }

    /**
     * Queues a userLogin action whose POST body carries the whole record under user, then asks
     * MRGSServerData to load its data.
     */
    private void sendUserInfo(MRGSMap userInfo) {
        MRGSLog.function();

        MRGSMap transferInfo = new MRGSMap();
        transferInfo.addObject("GET", new MRGSMap("action", "userLogin"));

        MRGSMap postInfo = new MRGSMap();
        postInfo.addObject("user", userInfo);

        transferInfo.addObject("POST", postInfo);

        MRGSTransferManager.addToSendingBuffer(transferInfo);

        MRGSServerData.getInstance().loadData();
    }

    /**
     * Returns MRGS.md5 of a random UUID's text, so each call gives a new value unrelated to any
     * stored user.
     */
    @Override
    public String generateUserIdentifier() {
        final UUID random = UUID.randomUUID();
        final String result = random.toString();

        return MRGS.md5(result);
    }

    /**
     * Returns the current user built from the user info, which is loaded from file
     * on first access.
     *
     * @return current user or {@code null} if there is none
     */
    @Nullable
    @Override
    public MRGSUser getCurrentUser() {
        MRGSMap userInfo = getCurrentUserInfoOptional().orElse(null);
        if (userInfo == null) {
            MRGSLog.d("MRGSUsers#getCurrentUser user is null");

            return null;
        }

        return MRGSUserImpl.from(userInfo);
    }

    @Nullable
    @Override
    public String getCurrentUserId() {
        return getCurrentUserIdOptional().orElseGet(MRGSUsersImpl::logMissingUserId);
    }

    /**
     * Maps the record to its userId; empty when no record exists or its file could not be read.
     */
    @NonNull
    @Override
    public Optional<String> getCurrentUserIdOptional() {
        return getCurrentUserInfoOptional().map(MRGSUsersImpl::extractUserId);
    }

    @Nullable
    @Override
    public String getNickname() {
        return nickname;
    }

    @NonNull
    public SharedFlow<Unit> getOnUserChangedEvent() {
        return userEvents.getOnUserChangedEvent();
    }

    /**
     * The file name is appended directly to getPastboardPath's result, so any path separator has
     * to come from that method.
     */
    @VisibleForTesting
    public String getUserInfoPath() {
        String pastboardPath = MRGSFileManager.getPastboardPath();
        return pastboardPath + "mrgsuser" + _extension;
    }

    /**
     * Reads the file, decrypts it with MRGS.decode and the MRGSDefine key, then unarchives an
     * MRGSMap. A missing file, a null decryption, a null archived object or a logged exception all
     * give an empty Optional. saveUsersInfo writes this format.
     */
    @NonNull
    @VisibleForTesting
    public Optional<MRGSMap> loadUserInfo() {
        try {
            final byte[] cryptedInfoBytes = MRGSFileManager.readFile(getUserInfoPath());
            if (cryptedInfoBytes == null) {
                return Optional.empty();
            }

            final String encryptionKeyString = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS);
            final byte[] decryptedInfoBytes = MRGS.decode(cryptedInfoBytes, encryptionKeyString.getBytes());
            if (decryptedInfoBytes != null) {
                final MRGSArchive archive = MRGSArchive.archiveWithData(decryptedInfoBytes);
                // The cast throws ClassCastException if the archive holds another type, and the
                // catch turns that into an empty result.
                return Optional.ofNullable((MRGSMap) archive.decodeObject());
            }
        } catch (Exception e) {
            MRGSLog.error("MRGSUsers loadUsersInfo error decoding userinfo", e);
        }

        return Optional.empty();
    }

    @Override
    public void logoutCurrentUser() {
        // Clears the nickname, the in-memory record and the file while holding the lock that
        // loading takes; a deferred email in currentEmail is left as it is.
        synchronized (this) {
            nickname = null;
            currentUserInfo = Optional.empty();
            resetUserInfo();
        }
    }

    @Override
    public void markUserAsCheater(int want, int have) {
        markUserAsCheater(want, have, null);
    }

    /**
     * Reverse of loadUserInfo: archive, encrypt with the same key, then write. Returns false for
     * an empty Optional or any exception, and otherwise the result of MRGSFileManager.writeFile.
     */
    @VisibleForTesting
    public synchronized boolean saveUsersInfo(Optional<MRGSMap> usersInfo) {
        if (!usersInfo.isPresent()) {
            MRGSLog.error("can`t save, usersInfo is null");
            return false;
        }

        try {
            final MRGSArchive archive = MRGSArchive.archiveWithObject(usersInfo.get());
            final byte[] dataBytes = archive.encodeObject();
            final String encryptionKey = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS);
            final byte[] cryptedData = MRGS.encode(dataBytes, encryptionKey.getBytes());

            return MRGSFileManager.writeFile(cryptedData, getUserInfoPath());
        } catch (Exception e) {
            MRGSLog.error("can`t save, usersInfo is null " + e.getMessage(), e);

            return false;
        }
    }

    /**
     * Ignores null or empty data. With no user, userId is sent as an empty string rather than the
     * request being skipped; the POST key is jsonDada as written.
     */
    @Override
    public void sendUserJsonData(String jsonDada) {
        if (!MRGSStringUtils.isEmpty(jsonDada)) {
            MRGSMap transferInfo = new MRGSMap();
            MRGSMap dataInfo = new MRGSMap();

            String userId = getCurrentUserIdOptional().orElse("");
            dataInfo.addObject("userId", userId);
            dataInfo.addObject("jsonDada", jsonDada);

            transferInfo.put("GET", new MRGSMap("action", "userJsonData"));
            transferInfo.put("POST", dataInfo);

            MRGSTransferManager.addToSendingBuffer(transferInfo);
        }
    }

    @Override
    public void setEmail(String email) {
        if (MRGSStringUtils.isEmpty(email)) {
            return;
        }

        // getCurrentUserId may load the record from file first; a missing or empty id defers the
        // email.
        if (MRGSStringUtils.isNotEmpty(getCurrentUserId())) {
            sendEmail(email);
        } else {
            //save email until user is authentificated
            MRGSLog.vp("User email saved to send after login");
            currentEmail = email;
        }
    }

    @Override
    public void setNickname(@Nullable String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        // The lock covers the whole login, so the record replaced by setUserIdInternal is the one
        // sent. currentUserInfo.get() cannot fail here, because success requires that a present
        // record was saved.
        synchronized (this) {
            boolean success = setUserIdInternal(userId);
            if (success) {
                sendUserInfo(currentUserInfo.get());
                IntegrationLocator.getInstance().userAuthorized = true;

                // sendEmail ignores null or empty input, so this does nothing when no email was
                // deferred.
                sendEmail(currentEmail);
                currentEmail = null;
            } else {
                MRGSLog.d("MRGSUsers#setUserId returned false");
            }
        }
    }

    /**
     * Rejects null or empty ids with no side effects. Otherwise the change event, the tracking
     * dispatch and the service's customer id all fire before the comparison, so they fire even
     * when the same id is set again.
     */
    @VisibleForTesting
    public boolean setUserIdInternal(@Nullable String userId) {
        MRGSLog.d("MRGSUsers.setUserId: " + userId);

        if (MRGSStringUtils.isEmpty(userId)) {
            MRGSLog.error("userId must not be null or empty");
            return false;
        }

        userEvents.notifyUserChanged();

        MRGSMobTrackingDispatcher.dispatchUserId(userId);

        ((MRGServiceImpl) MRGService.getInstance()).setCustomerUserId(userId);

        // Compares against the stored id, loading it from file if needed. Example: stored abc and
        // abc set again keeps registerTime and refreshes loginTime, while xyz replaces the record
        // with fresh times.
        String userIdOld = getCurrentUserIdOptional().orElse("");
        if (userIdOld.equals(userId)) {
            // update data
            currentUserInfo.ifPresent(MRGSUsersImpl::updateLoginTime);
        } else {
            currentUserInfo = Optional.of(createUserEntry(userId));
        }

        // The in-memory record has already changed even if this write fails; the return value only
        // says whether the file was written.
        boolean success = saveUsersInfo(currentUserInfo);

        return success;
    }

    /**
     * Queues a userCheater action with want and have under params. The comment key is added only
     * for a non-null comment, and the two-argument overload passes null.
     */
    @Override
    public void markUserAsCheater(int want, int have, String comment) {
        MRGSMap transferInfo = new MRGSMap();
        MRGSMap dataParams = new MRGSMap();

        dataParams.addObject("want", want);
        dataParams.addObject("have", have);

        if (comment != null) {
            dataParams.addObject("comment", comment);
        }

        transferInfo.put("GET", new MRGSMap("action", "userCheater"));
        transferInfo.put("POST", new MRGSMap("params", dataParams));

        MRGSTransferManager.addToSendingBuffer(transferInfo);
    }
}
