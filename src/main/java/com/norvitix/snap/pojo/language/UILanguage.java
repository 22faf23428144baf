/*
 * Pairs a language code with the name shown for it; both are set once in the constructor and only
 * read afterwards.
 */
package com.norvitix.snap.pojo.language;

/**
 * A UI language as listed to the user: its code (LanguageCode.getLangCode) and display name.
 */
public class UILanguage {
    private String LangCode;
    private String DisplayName;

    /**
     * Stores both values as given, with no check for null.
     */
    public UILanguage(String langCode, String displayName) {
        this.LangCode = langCode;
        this.DisplayName = displayName;
    }

    public String getLangCode() {
        return LangCode;
    }

    public String getDisplayName() {
        return DisplayName;
    }
}
