// Stand-in for the backend that can't be had: app-level endpoints of the local server (server info).
package backend;

import static backend.Json.obj;

final class AppHandlers {

    private AppHandlers() {
    }

    static void register(LocalServer s) {
        s.legacy("snap.server.getinfo", (r, st) -> {
            Store.ServerInfo i = st.serverInfo;
            return Json.root(i.status, obj(
                    "ApiToken", i.apiToken,
                    "PromoPageUrl", i.promoPageUrl,
                    "VersionCheck", obj("Msg", i.msg, "IsVersionCheckIndicated", i.isVersionCheckIndicated,
                            "LatestAppVer", i.latestAppVer, "IsAppVerCompat", i.isAppVerCompat,
                            "PromptIntervalDays", i.promptIntervalDays, "Url", i.url),
                    "Checksums", obj("CodeLivingCityList", ExploreHandlers.cityListChecksum(st), "SnapMenuList", i.snapMenuList,
                            "PhotoFeedbackTypesList", i.photoFeedbackTypesList, "UILanguage", i.uiLanguage)));
        });
    }
}
