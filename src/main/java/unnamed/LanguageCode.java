/*
 * Each constant pairs a two-letter code with a display name written in that language; codes are
 * matched exactly, case included.
 */
package unnamed;

/**
 * The app's UI languages. langCode is the code sent to the server and used in UILanguage lists.
 */
public enum LanguageCode {
    EN("en", "English"),
    TC("tc", "繁體中文"),
    SC("sc", "简体中文"),
    TH("th", "ภาษาไทย"),
    ID("id", "Bahasa Indonesia");

    private final String langCode;
    private final String displayName;

    LanguageCode(String langCode, String displayName) {
        this.langCode = langCode;
        this.displayName = displayName;
    }

    public String getLangCode() {
        return langCode;
    }

    String getDisplayName() {
        return displayName;
    }

    /**
     * The language with this code; EN for an unknown or null code.
     */
    static LanguageCode fromLangCode(String langCode) {
        for (LanguageCode code : values()) {
            // Compares the constant's code with the argument, so null or a differently cased code
            // such as "EN" falls through to EN.
            if (code.langCode.equals(langCode)) {
                return code;
            }
        }
        return EN;
    }
}
