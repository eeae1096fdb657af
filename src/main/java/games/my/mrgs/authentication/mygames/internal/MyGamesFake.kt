/*
 * Implements MRGSMyGames for the state before the real implementation is set up: every call logs
 * the function name and a "wasn't initialized" message and otherwise does nothing. Most callbacks
 * are never invoked, so callers waiting on them get no answer. Only isSubscribed, the subscribe
 * overloads that take a callback, and isLoggedIn with a callback reply. The one remembered value
 * is the hide-brand flag, which its setter stores and its getter returns.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSAvatarCallback
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesFake : MRGSMyGames() {

    /**
     * Defaults to false and is the only setting this class keeps; setIgnoreCachedSession and the
     * other setters store nothing.
     */
    private var shouldHideBrandOccurrences = false

    private fun printInitializationProblem() {
        MRGSLog.d("MRGSMyGames wasn't initialized.")
    }

    /**
     * The callback is not invoked, so no token or error reaches the caller.
     */
    override fun getAccessToken(callback: BiConsumer<MRGSAccessToken, MRGSError?>) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun getCurrentUser(callback: MRGSAuthentication.UserCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * Returns the fixed ID "mygames" even though nothing is initialized.
     */
    override fun getSocialId(): String {
        MRGSLog.function()
        printInitializationProblem()
        return "mygames"
    }

    override fun getUserAvatar(info: MRGSUser, callback: MRGSAvatarCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * Always false here, and isLoggedIn(callback) relies on this value.
     */
    override fun isLoggedIn(): Boolean {
        MRGSLog.function()
        printInitializationProblem()
        return false
    }

    /**
     * Replies at once with false and an API error, before the message is logged.
     */
    override fun isSubscribed(callback: BiConsumer<Boolean, MRGSError?>) {
        MRGSLog.function()
        callback.accept(false, AuthErrors.apiError("MRGSMyGames wasn't initialized."))
        printInitializationProblem()
    }

    @Deprecated("Deprecated in Java")
    override fun login(callback: MRGSLoginCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun logout() {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun openHub() {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun setExcludedNetworks(socials: List<String>?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * Stored even without initialization, so shouldHideBrandOccurrences returns whatever was last
     * set here.
     */
    override fun setHideBrandOccurrences(shouldHide: Boolean) {
        MRGSLog.function()
        this.shouldHideBrandOccurrences = shouldHide
        printInitializationProblem()
    }

    override fun setIgnoreCachedSession(ignore: Boolean) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun setOnExternalLogoutListener(listener: MRGSAuthentication.OnExternalLogoutListener?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun setOnSubscriptionListener(listener: OnSubscriptionListener?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun setPrimaryNetwork(social: String?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun shouldHideBrandOccurrences(): Boolean {
        MRGSLog.function()
        printInitializationProblem()
        return shouldHideBrandOccurrences
    }

    /**
     * Always false, because setIgnoreCachedSession does not store its argument.
     */
    override fun shouldIgnoreCachedSession(): Boolean {
        MRGSLog.function()
        printInitializationProblem()
        return false
    }

    override fun subscribe(activity: Activity) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun getUserAvatar(info: MRGSUser, width: Int, height: Int, callback: MRGSAvatarCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * Reuses isLoggedIn(), which does the logging, and reports false with a null error, unlike
     * isSubscribed, which sends an error.
     */
    override fun isLoggedIn(callback: BiConsumer<Boolean, MRGSError?>) {
        callback.accept(isLoggedIn(), null)
    }

    @Deprecated("Deprecated in Java")
    override fun login(scopes: List<String?>?, callback: MRGSLoginCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun openHub(page: MRGSMyGamesHubPage?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * The ?. operator skips a null callback, leaving only the log; otherwise the callback receives
     * an API error.
     */
    override fun subscribe(activity: Activity, callback: Consumer<MRGSError?>?) {
        MRGSLog.function()
        callback?.accept(AuthErrors.apiError("MRGSMyGames wasn't initialized."))
        printInitializationProblem()
    }

    override fun login(activity: Activity, callback: MRGSLoginCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun subscribe(activity: Activity, email: String?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun login(activity: Activity, scopes: List<String?>?, callback: MRGSLoginCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * Behaves like the two-argument callback overload; the email is ignored.
     */
    override fun subscribe(activity: Activity, email: String?, callback: Consumer<MRGSError?>?) {
        MRGSLog.function()
        callback?.accept(AuthErrors.apiError("MRGSMyGames wasn't initialized."))
        printInitializationProblem()
    }

}
