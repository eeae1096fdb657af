/*
 * Forwards every MRGSMyGames call to a replaceable base object, which starts as MyGamesFake so
 * that calls made before setup only log. setBase swaps in another implementation. Each method
 * reads base at call time, so later calls go to the new one. The extra non-override methods reach
 * features only a MyGamesImpl has, through an as? cast that makes them no-ops or empty results for
 * any other base.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSAvatarCallback
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesWrapper : MRGSMyGames() {

    /**
     * The only state here; nothing else is held, so anything set on one base stays with that
     * object.
     */
    private var base: MRGSMyGames = MyGamesFake()

    /**
     * Returns null until base is a MyGamesImpl, because as? yields null for the fake.
     */
    fun getAccessToken(): MRGSAccessToken? {
        return (base as? MyGamesImpl)?.getAccessToken()
    }

    override fun getCurrentUser(callback: MRGSAuthentication.UserCallback) {
        base.getCurrentUser(callback)
    }

    /**
     * Returns an empty string whenever base is not a MyGamesImpl.
     */
    fun getHost(): String {
        return with(base) { if (this is MyGamesImpl) getHost() else "" }
    }

    /**
     * socialId is property syntax for getSocialId(); with the fake base this is "mygames".
     */
    override fun getSocialId(): String {
        return base.socialId
    }

    override fun getUserAvatar(info: MRGSUser, callback: MRGSAvatarCallback) {
        base.getUserAvatar(info, callback)
    }

    /**
     * Property syntax for base.isLoggedIn(), which is always false with the fake base.
     */
    override  fun isLoggedIn(): Boolean {
        return base.isLoggedIn
    }

    override fun isSubscribed(callback: BiConsumer<Boolean, MRGSError?>) {
        base.isSubscribed(callback)
    }

    @Deprecated("Deprecated in Java")
    override fun login(callback: MRGSLoginCallback) {
        base.login(callback)
    }

    override fun logout() {
        base.logout()
    }

    /**
     * Does nothing unless base is a MyGamesImpl.
     */
    fun onAppStart() {
        (base as? MyGamesImpl)?.onAppStart()
    }

    override fun openHub() {
        base.openHub()
    }

    /**
     * Assigns without any check or copying, so values set earlier, such as the fake's hide-brand
     * flag, are not carried to the new base.
     */
    fun setBase(base: MRGSMyGames) {
        this.base = base
    }

    override fun setExcludedNetworks(socials: List<String?>?) {
        base.setExcludedNetworks(socials)
    }

    override fun setHideBrandOccurrences(shouldHide: Boolean) {
        base.setHideBrandOccurrences(shouldHide)
    }

    override fun setIgnoreCachedSession(ignore: Boolean) {
        base.setIgnoreCachedSession(ignore)
    }

    /**
     * Ignored unless base is a MyGamesImpl, and the setting is not remembered for a later base.
     */
    fun setLocalisationEnabled(isEnabled: Boolean) {
        (base as? MyGamesImpl)?.setLocalisationEnabled(isEnabled)
    }

    override fun setOnExternalLogoutListener(listener: MRGSAuthentication.OnExternalLogoutListener?) {
        base.setOnExternalLogoutListener(listener)
    }

    override fun setOnSubscriptionListener(listener: OnSubscriptionListener?) {
        base.setOnSubscriptionListener(listener)
    }

    override fun setPrimaryNetwork(social: String?) {
        base.setPrimaryNetwork(social)
    }

    override fun shouldHideBrandOccurrences(): Boolean {
        return base.shouldHideBrandOccurrences()
    }

    override fun shouldIgnoreCachedSession(): Boolean {
        return base.shouldIgnoreCachedSession()
    }

    override fun subscribe(activity: Activity) {
        base.subscribe(activity)
    }

    override fun getUserAvatar(info: MRGSUser, width: Int, height: Int, callback: MRGSAvatarCallback) {
        base.getUserAvatar(info, width, height, callback)
    }

    override fun isLoggedIn(callback: BiConsumer<Boolean, MRGSError?>) {
        base.isLoggedIn(callback)
    }

    @Deprecated("Deprecated in Java")
    override fun login(scopes: List<String?>?, callback: MRGSLoginCallback) {
        base.login(scopes, callback)
    }

    override fun openHub(page: MRGSMyGamesHubPage?) {
        base.openHub(page)
    }

    override fun subscribe(activity: Activity, callback: Consumer<MRGSError?>?) {
        base.subscribe(activity, callback)
    }

    /**
     * Overrides the callback form; the no-argument getAccessToken above is a separate method that
     * returns the token directly.
     */
    override fun getAccessToken(callback: BiConsumer<MRGSAccessToken, MRGSError?>) {
        base.getAccessToken(callback)
    }

    override fun login(activity: Activity, callback: MRGSLoginCallback) {
        base.login(activity, callback)
    }

    override fun subscribe(activity: Activity, email: String?) {
        base.subscribe(activity, email)
    }

    override fun login(activity: Activity, scopes: List<String?>?, callback: MRGSLoginCallback) {
        base.login(activity, scopes, callback)
    }

    override fun subscribe(activity: Activity, email: String?, callback: Consumer<MRGSError?>?) {
        base.subscribe(activity, email, callback)
    }

}
