/*
 * Maps string commands from the host onto requests to open the MRGS MyGames hub, either its main
 * view or one specific page. process compares the command against fixed names. The plain hub
 * command opens at once, while page commands first choose a page object, which a single openHub
 * call then opens. It returns "true" when a request was made and null for any other command.
 */
package com.sellevan.common;

import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage;

public class MRGSHubPlatformExtension extends PlatformExtension {

    private static final String TAG = "hub";

    @Override
    public String process(Activity activity, String command, String param) {
        boolean requested = false;

        if (command.equals("mrgs_open_hub")) {
            MRGSMyGames.getInstance().openHub();
            requested = true;
        }

        MRGSMyGamesHubPage page = null;

        if (command.equals("mrgs_open_hub_events_page")) {
            page = MRGSMyGamesHubPage.getPAGE_EVENTS();
        }

        if (command.equals("mrgs_open_hub_advent_page")) {
            page = MRGSMyGamesHubPage.getPAGE_ADVENT();
        }

        // An empty parameter selects the page's default variant
        String offer = param.isEmpty() ? null : param;
        // This runs for every command, so param must never be null, even for commands that ignore
        // it, or isEmpty above throws.
        boolean withParam = offer != null;

        if (command.equals("mrgs_open_hub_gifts_page")) {
            // For example, a non-empty param is passed to giftsPage, while "" falls back to the
            // fixed gifts page.
            page = withParam ? MRGSMyGamesHubPage.giftsPage(offer) : MRGSMyGamesHubPage.getPAGE_GIFTS();
        }

        if (command.equals("mrgs_open_hub_shop_page")) {
            page = withParam ? MRGSMyGamesHubPage.shopPage(offer) : MRGSMyGamesHubPage.getPAGE_SHOP();
        }

        if (command.equals("mrgs_open_hub_topup_page")) {
            page = withParam ? MRGSMyGamesHubPage.topUpPage(offer) : MRGSMyGamesHubPage.getPAGE_TOP_UP();
        }

        if (command.equals("mrgs_open_hub_news_page")) {
            page = withParam ? MRGSMyGamesHubPage.newsPage(offer) : MRGSMyGamesHubPage.getPAGE_NEWS();
        }

        // The command names all differ, so at most one branch sets page and openHub runs at most
        // once.
        if (page != null) {
            MRGSMyGames.getInstance().openHub(page);
            requested = true;
        }

        return requested ? "true" : null;
    }
}
