/*
 * Models the server-info response as nested inner classes: a Root wrapping a Data that carries an
 * API token, version-check details, resource checksums and a promo URL. Constructors build the
 * whole object graph up front. ServerInfoPojo creates its Root, Data creates VersionCheck and
 * Checksums, and VersionCheck creates Msg. Because every nested class is non-static, each instance
 * needs an enclosing ServerInfoPojo. VersionCheck turns two raw string fields into a boolean and
 * an int. Msg selects a localized text by language code.
 */
package com.norvitix.snap.lib.network.pojo.snap.legacy;

import com.norvitix.snap.lib.network.pojo.common.legacy.SharedRoot;

import unnamed.LanguageCode;

public class ServerInfoPojo {

    public class Root extends SharedRoot<Data> {

        public Root() {
            super(new Data());
        }
    }

    public class Data {

        public String ApiToken;

        public VersionCheck VersionCheck;

        public Checksums Checksums;

        public String PromoPageUrl;

        public Data() {

            VersionCheck = new VersionCheck();
            Checksums = new Checksums();
        }
    }

    public class VersionCheck {

        private Msg Msg;
        public boolean IsVersionCheckIndicated;
        public String LatestAppVer;
        private String IsAppVerCompat;
        private String PromptIntervalDays;
        public String Url;

        public VersionCheck() {
            this.Msg = new Msg();
        }

        /**
         * Only the exact string "1" counts as compatible; null, "0" or "true" all give false.
         */
        public boolean getIsAppVerCompat() {
            return "1".equals(IsAppVerCompat);
        }

        public void setIsAppVerCompat(String request) {
            IsAppVerCompat = request;
        }

        /**
         * Parses the raw string, for example "7" gives 7. Null, "" or "abc" make Integer.parseInt
         * throw NumberFormatException, which maps to -1, so a stored "-1" cannot be told apart
         * from a missing value.
         */
        public int getPromptIntervalDays() {
            try {
                int interval = Integer.parseInt(PromptIntervalDays);
                return interval;
            } catch (NumberFormatException ex) {
                return -1;
            }
        }

        public void setPromptIntervalDays(String request) {
            PromptIntervalDays = request;
        }

        public Msg getMsg() {
            return this.Msg;
        }
    }

    public class Msg {
        private String EN;
        private String TC;
        private String SC;
        private String ID;
        private String TH;

        @Override
        public String toString() {
            return EN;
        }

        public void setEN(String request) {
            this.EN = request;
        }

        public void setID(String request) {
            this.ID = request;
        }

        public void setSC(String request) {
            this.SC = request;
        }

        public void setTC(String request) {
            this.TC = request;
        }

        public void setTH(String request) {
            this.TH = request;
        }

        /**
         * Returns the field for the matching constant, which may be null if that language was
         * never set. Any constant not listed falls through to toString(), which returns EN. A null
         * language throws NullPointerException at the switch.
         */
        public String toString(LanguageCode language) {
            switch (language) {
                case EN: return this.EN;
                case TC: return this.TC;
                case SC: return this.SC;
                case ID: return this.ID;
                case TH: return this.TH;
            }
            return this.toString();  // fall back to English
        }
    }

    public class Checksums {

        public String CodeLivingCityList;
        public String SnapMenuList;
        public String PhotoFeedbackTypesList;
        public String UILanguage;
    }

    public Root getRoot() {
        return this.Root;
    }

    /**
     * Created during field initialization, so getRoot returns a Root even before any data is
     * filled in; there is no setter to replace it.
     */
    private Root Root = new Root();
}
