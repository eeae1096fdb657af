/*
 * Mutable settings for the COPPA flow: whether the restrict screen is enabled, and the HTML asset
 * path for each screen.
 */
package games.my.mrgs.coppa;

public interface MRGSCOPPAParameters {

    boolean isRestrictEnabled();

    void setRestrictEnabled(boolean restrictEnabled);

    /**
     * @return path to birthday html resources with html extension.
     */
    String getBirthdayFile();

    /**
     * Each time the flow is shown, CoppaImpl replaces a path that fails its z0.o check with a
     * default file under coppa/.
     */
    void setBirthdayFile(String file);

    /**
     * @return path to check html resources with html extension.
     */
    String getCheckFile();

    void setCheckFile(String file);

    /**
     * @return path to email html resources with html extension.
     */
    String getEmailFile();

    void setEmailFile(String file);

    /**
     * @return path to restrict html resources with html extension.
     */
    String getRestrictFile();

    void setRestrictFile(String file);
}
