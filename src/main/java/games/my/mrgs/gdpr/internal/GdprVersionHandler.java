/*
 * Tracks the GDPR agreement version announced by the game config and saves it, along with the
 * agreement time, in the mrgsgdpr preferences. getAgreementVersion reads the stored version on
 * first use and caches it. onConfigLoaded raises that version when the config carries an equal or
 * newer one. On a first start where the user has already agreed to at least the current version,
 * it records that agreement and clears the first-start flag.
 */
package games.my.mrgs.gdpr.internal;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.internal.config.ConfigHolder;
import games.my.mrgs.internal.config.GameConfig;
import games.my.mrgs.utils.optional.Optional;

public final class GdprVersionHandler implements ConfigHolder.ConfigListener {

    /**
     * Empty until first read or set; empty serverVersion means the preferences have not been
     * consulted yet.
     */
    public Optional<Integer> serverVersion = (Optional<Integer>) Optional.EMPTY,
            serverTime = (Optional<Integer>) Optional.EMPTY;

    public final Context context;

    public GdprVersionHandler(Context context) {
        this.context = context;
    }

    public final int getAgreementVersion() {
        if (!serverVersion.isPresent()) {
            // The fallback constant is returned when no version was ever stored.
            int version = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE)
                                .getInt("ServerVersion", 1591736400);
            MRGSLog.vp("GDPRVersionHandler loadAgreementVersion: " + version);
            serverVersion = Optional.of(version);
        }
        return serverVersion.get();
    }

    @Override
    public final void onConfigLoaded(GameConfig config) {
        MRGSLog.vp("GDPRVersionHandler, gdpr time: " + config.gdprDate);
        int newAgreementTime = config.gdprDate;
        MRGSLog.vp("GDPRVersionHandler newAgreementTime: " + newAgreementTime);
        if (serverTime.isPresent()) {
            serverTime = Optional.of(newAgreementTime);
        }

        // The agreement time is written on every config load, whatever its value.
        SharedPreferences.Editor editor = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).edit();
        editor.putInt("ServerTime", newAgreementTime);
        editor.apply();

        MRGSLog.vp("GDPRVersionHandler, gdpr version: " + config.gdprVersion);
        // The stored version only moves forward: with 5 stored, a config version of 4 keeps 5,
        // while 6 replaces it in memory and in the preferences.
        if (config.gdprVersion >= getAgreementVersion()) {
            int newAgreementVersion = config.gdprVersion;
            MRGSLog.vp("GDPRVersionHandler newAgreementVersion: " + newAgreementVersion);
            serverVersion = Optional.of(newAgreementVersion);

            editor = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).edit();
            editor.putInt("ServerVersion", newAgreementVersion);
            editor.apply();
        }

        MRGSGDPRImpl gdpr = (MRGSGDPRImpl) MRGSGDPR.getInstance();

        MRGSLog.vp("GDPRVersionHandler isFirstStart: " + gdpr.firstStart);
        // For example, agreed version 6 against config version 5: max(5, 6) = 6 is saved as agreed
        // and first-start is cleared, so this runs at most once.
        if (gdpr.firstStart && gdpr.getAgreedVersion(context) >= gdpr.versionProvider.getAgreementVersion()) {
            int newAgreementVersion = Math.max(config.gdprVersion, gdpr.getAgreedVersion(context));
            MRGSLog.vp("GDPRVersionHandler first run, auto accept new version: " + newAgreementVersion);
            gdpr.saveAgreedVersion(context, newAgreementVersion);
            gdpr.setFirstStart(false);
        }
    }

}
