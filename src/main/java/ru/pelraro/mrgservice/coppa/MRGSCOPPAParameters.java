/*
 * Getter and setter pairs for four COPPA file locations (check, restrict, email and birthday) and
 * for a flag that switches the restriction step on.
 */
package ru.pelraro.mrgservice.coppa;

public interface MRGSCOPPAParameters {
    void setCheckFile(String checkUrl);

    void setRestrictFile(String restrictUrl);

    void setEmailFile(String emailUrl);

    void setBirthdayFile(String birthdayUrl);

    void setRestrictEnabled(boolean restrictEnabled);

    String getCheckFile();

    String getRestrictFile();

    String getEmailFile();

    String getBirthdayFile();

    boolean isRestrictEnabled();
}
