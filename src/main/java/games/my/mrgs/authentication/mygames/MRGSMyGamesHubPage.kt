/*
 * Describes which MyGames Hub page to open as a read-only map of parameters. The "content" key
 * names the section, and an optional "product_id" key picks one item in it. Because the
 * constructor is private, instances come only from the companion's ready-made constants and
 * factory methods. The internal params field is read back through retrieveParams.
 */
package games.my.mrgs.authentication.mygames

/**
 * 
 * Helper class for easy building MyGames Hub pages.
 * 
 */
class MRGSMyGamesHubPage private constructor(
    internal val params: Map<String, Any>
) {

    /**
     * Each constant is created once with the companion and shared by every caller, so the same
     * instance is returned on each access.
     */
    companion object {
        /**
         * 
         * Returns a page that displays the Events list.
         */
        @JvmStatic
        val PAGE_EVENTS: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "events"))

        /**
         * 
         * Returns the holidays calendar page.
         */
        @JvmStatic
        val PAGE_ADVENT: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "advent"))

        /**
         * 
         * Returns gifts page.
         */
        @JvmStatic
        val PAGE_GIFTS: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "gifts"))

        /**
         * 
         * Returns the shop page.
         */
        @JvmStatic
        val PAGE_SHOP: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "shop"))

        /**
         * 
         * Returns the top-up page.
         */
        @JvmStatic
        val PAGE_TOP_UP: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "top_up"))

        /**
         * 
         * Returns the News page.
         */
        @JvmStatic
        val PAGE_NEWS: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf("content" to "news"))

        /**
         * 
         * Returns custom page constructed with given params.
         */
        @JvmStatic
        fun customPage(params: Map<String, Any>): MRGSMyGamesHubPage {
            // toMap copies the caller's map, so changing a mutable map after this call does not
            // change the page. Keys and values are not checked, so an empty map gives a page with
            // no "content" key.
            return MRGSMyGamesHubPage(params.toMap())
        }

        /**
         * 
         * Returns specific gift page.
         *
         * @param productId gift ID (price-finland or vanilla_ice_cream for example).
         */
        @JvmStatic
        fun giftsPage(productId: String): MRGSMyGamesHubPage {
            // For example, giftsPage("abc") yields content "gifts" and product_id "abc": the same
            // section as PAGE_GIFTS, narrowed to one item. The ID is passed through unchecked,
            // even when it is empty.
            val map = mapOf(
                "content" to "gifts",
                "product_id" to productId)
            return MRGSMyGamesHubPage(map)
        }

        /**
         * 
         * Returns specific news page.
         *
         * @param newsSlug news slug (new-house-for-pixi for example).
         */
        @JvmStatic
        fun newsPage(newsSlug: String): MRGSMyGamesHubPage {
            // The slug is stored under "product_id", the same key that the gift, shop and top-up
            // pages use for their item IDs.
            val map = mapOf(
                "content" to "news",
                "product_id" to newsSlug)
            return MRGSMyGamesHubPage(map)
        }

        /**
         * 
         * Returns specific shop page.
         *
         * @param productId shop item ID (pikachu or package-1 for example).
         */
        @JvmStatic
        fun shopPage(productId: String): MRGSMyGamesHubPage {
            val map = mapOf(
                "content" to "shop",
                "product_id" to productId)
            return MRGSMyGamesHubPage(map)
        }

        /**
         * 
         * Returns specific top up page.
         *
         * @param productId top-up item ID (twenty or one-thousand-eight-hundred-sixty for example).
         */
        @JvmStatic
        fun topUpPage(productId: String): MRGSMyGamesHubPage {
            val map = mapOf(
                "content" to "top_up",
                "product_id" to productId)
            return MRGSMyGamesHubPage(map)
        }

    }
}
