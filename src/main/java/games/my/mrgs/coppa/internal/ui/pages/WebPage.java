/*
 * Builds the HTML for one page of a consent dialog. It reads the page from the app's assets,
 * falling back to a default asset when the first read gives nothing, then swaps each `$...$` token
 * for text from the `Localization` it was built with. Subclasses choose which tokens they fill
 * through `getSupportedHolders`, handle links through `process`, and may name a previous page.
 * `getContent` is the entry point; it runs `readContent` and then `onLocalizeContent`, which calls
 * `findTranslation` for each token present.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.coppa.internal.data.Localization;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.InputStream;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class WebPage {

    private static final String TAG = "MRGSCoppaDialog";

    /**
     * Literal tokens that page assets may contain, in groups per page. Each constant pairs with
     * exactly one `Localization` getter in `findTranslation`.
     */
    public enum PlaceHolder {

        BIRTHDAY_TITLE("$COPPA_BIRTHDAY_TITLE$"),
        BIRTHDAY_BODY("$COPPA_BIRTHDAY_BODY$"),
        BIRTHDAY_BTN_POSITIVE("$COPPA_BIRTHDAY_BTN_POSITIVE$"),
        BIRTHDAY_BTN_NEGATIVE("$COPPA_BIRTHDAY_BTN_NEGATIVE$"),

        CHECK_TITLE("$COPPA_CHECK_TITLE$"),
        CHECK_BODY("$COPPA_CHECK_BODY$"),
        CHECK_CHANGE_EMAIL("$COPPA_CHECK_CHANGE_EMAIL$"),
        CHECK_SEND_EMAIL_AGAIN("$COPPA_CHECK_SEND_EMAIL_AGAIN$"),
        CHECK_BTN("$COPPA_CHECK_BTN$"),

        EMAIL_TITLE("$COPPA_EMAIL_TITLE$"),
        EMAIL_BODY("$COPPA_EMAIL_BODY$"),
        EMAIL_INPUT_HINT("$COPPA_EMAIL_INPUT_HINT$"),
        EMAIL_BTN_SUBMIT("$COPPA_EMAIL_BTN_SUBMIT$"),
        EMAIL_BTN_BACK("$COPPA_EMAIL_BTN_BACK$"),

        RESTRICT_TITLE("$COPPA_RESTRICT_TITLE$"),
        RESTRICT_BODY("$COPPA_RESTRICT_BODY$"),
        RESTRICT_BTN_BACK("$COPPA_RESTRICT_BTN_BACK$");

        /**
         * Matched with `String.contains` and `String.replace`, so the `$` signs are taken
         * literally, not as regex anchors.
         */
        @NonNull
        final String placeholder;

        PlaceHolder(@NonNull String placeholder) {
            this.placeholder = placeholder;
        }
    }

    /**
     * Asset path tried first; `defaultPageFile` is read only when this one yields null or an empty
     * string.
     */
    @NonNull
    private final String pageFile;
    @NonNull
    private final String defaultPageFile;
    @NonNull
    private final Localization localization;

    public WebPage(@NonNull String pageFile,
                   @NonNull String defaultPageFile,
                   @NonNull Localization localization) {
        this.pageFile = pageFile;
        this.defaultPageFile = defaultPageFile;
        this.localization = localization;
    }

    @NonNull
    public final String getContent(@NonNull Context context) throws AssertionError {
        String content = readContent(context, pageFile);

        // One check covers both a failed read (null) and an empty file. The default file's result
        // is used as it is, with no second check.
        if (MRGSStringUtils.isEmpty(content)) {
            content = readContent(context, defaultPageFile);
        }
        return onLocalizeContent(context, content);
    }

    @NonNull
    @SuppressWarnings("WeakerAccess")
    public abstract List<PlaceHolder> getSupportedHolders();

    /**
     * Only tokens in `getSupportedHolders` are replaced; any other `$...$` token stays in the
     * output unchanged. For example, `<h1>$COPPA_BIRTHDAY_TITLE$</h1>` with the title "Hi\nthere"
     * becomes `<h1>Hi<br>there</h1>`.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public String onLocalizeContent(@NonNull Context context, @NonNull String content) {
        for (PlaceHolder holder : getSupportedHolders()) {
            // Skips the localization lookup for tokens the page lacks. `replace` then swaps every
            // occurrence, not just the first.
            if (content.contains(holder.placeholder)) {
                String translation = findTranslation(holder);
                // Turns line breaks in the translation into HTML breaks so they show in the page.
                // `replaceAll` reads the separator as a regex, which on Android is "\n".
                translation = translation.replaceAll(System.lineSeparator(), "<br>");
                content = content.replace(holder.placeholder, translation);
            }
        }
        return content;
    }

    /**
     * Called with a link taken from the page, so the subclass can act on it through `host`.
     */
    public abstract void process(@NonNull PageHost host, @NonNull String link);

    /**
     * The default of null means no previous page; `hasPreviousPage` is derived only from this
     * value.
     */
    @Nullable
    @SuppressWarnings("WeakerAccess")
    public Class<?> getPreviousPage() {
        return null;
    }

    public boolean hasPreviousPage() {
        return getPreviousPage() != null;
    }

    /**
     * One case per constant. The default branch can't be reached with the constants shown, but it
     * throws if a constant is added without a matching case.
     */
    @NonNull
    private String findTranslation(@NonNull PlaceHolder holder) {
        switch (holder) {
            case BIRTHDAY_TITLE:
                return localization.getBirthdayTitle();
            case BIRTHDAY_BODY:
                return localization.getBirthdayBody();
            case BIRTHDAY_BTN_POSITIVE:
                return localization.getBirthdayBtnPositive();
            case BIRTHDAY_BTN_NEGATIVE:
                return localization.getBirthdayBtnNegative();

            case CHECK_TITLE:
                return localization.getCheckTitle();
            case CHECK_BODY:
                return localization.getCheckBody();
            case CHECK_CHANGE_EMAIL:
                return localization.getCheckChangeEmail();
            case CHECK_SEND_EMAIL_AGAIN:
                return localization.getCheckSendEmailAgain();
            case CHECK_BTN:
                return localization.getCheckBtn();

            case EMAIL_TITLE:
                return localization.getEmailTitle();
            case EMAIL_BODY:
                return localization.getEmailBody();
            case EMAIL_INPUT_HINT:
                return localization.getEmailInputHint();
            case EMAIL_BTN_SUBMIT:
                return localization.getEmailBtnSubmit();
            case EMAIL_BTN_BACK:
                return localization.getEmailBtnBack();

            case RESTRICT_TITLE:
                return localization.getRestrictTitle();
            case RESTRICT_BODY:
                return localization.getRestrictBody();
            case RESTRICT_BTN_BACK:
                return localization.getRestrictBtnBack();

            default:
                throw new IllegalStateException("Unknown placeholder: " + holder.placeholder);
        }
    }

    /**
     * Opens the asset through the context's `AssetManager` and reads it to a string. Any exception
     * is logged and turned into null, which lets `getContent` fall back to the default file.
     */
    @Nullable
    private String readContent(@NonNull Context context, @NonNull String page) {
        try {
            InputStream inputStream = context.getAssets().open(page);
            return MRGSStreamUtils.streamToString(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "Could not open COPPA file: " + pageFile, e);
        }
        return null;
    }

}
