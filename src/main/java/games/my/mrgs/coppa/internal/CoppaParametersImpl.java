/*
 * Plain holder for the COPPA parameters. CoppaImpl owns one instance and copies its values into
 * CoppaOptions each time the flow is shown.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.coppa.MRGSCOPPAParameters;

public final class CoppaParametersImpl implements MRGSCOPPAParameters {

    /**
     * The fields are public and unsynchronized, and they start as false and null until set.
     */
    public boolean restrictEnabled;
    /**
     * A null path stays null here; the default path is applied only when the options are built.
     */
    public String birthdayFile;
    public String checkFile;
    public String emailFile;
    public String restrictFile;

    @Override
    public final boolean isRestrictEnabled() {
        return restrictEnabled;
    }

    @Override
    public final void setRestrictEnabled(boolean restrictEnabled) {
        this.restrictEnabled = restrictEnabled;
    }

    @Override
    public final String getBirthdayFile() {
        return birthdayFile;
    }

    @Override
    public final void setBirthdayFile(String birthdayFile) {
        this.birthdayFile = birthdayFile;
    }

    @Override
    public final String getCheckFile() {
        return checkFile;
    }

    @Override
    public final void setCheckFile(String checkFile) {
        this.checkFile = checkFile;
    }

    @Override
    public final String getEmailFile() {
        return emailFile;
    }

    @Override
    public final void setEmailFile(String emailFile) {
        this.emailFile = emailFile;
    }

    @Override
    public final String getRestrictFile() {
        return restrictFile;
    }

    @Override
    public final void setRestrictFile(String restrictFile) {
        this.restrictFile = restrictFile;
    }
}
