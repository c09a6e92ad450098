package com.wh.us.utils;

/**
 * Paths of the product, bet-slip and bets services, relative to the base URLs that the config
 * document gives (WHEnvironmentManager). Each "%s" takes one id, in order.
 */
public enum WHExternalEndpoint {

    COMPETITIONS("competitions"),
    PROMOTIONS("promotions"),
    MY_ODDS_COMPETITIONS("myodds/competitions"),
    IN_PLAY_EVENTS("competitions/%s/events/inplay"),
    PRE_MATCH_EVENTS("competitions/%s/events/prematch"),
    HALF_TIME_EVENTS("competitions/%s/events/halves"),
    FUTURE_EVENTS("competitions/%s/events/futures"),
    MY_ODDS_EVENTS("myodds/competitions/%s/events"),
    SINGLE_EVENT("events/%s"),
    SINGLE_MARKET("markets/%s"),
    FUTURE_SINGLE_MARKET("markets/%s/futures"),
    BET_SLIP("betslips"),
    BETS("bets");

    private final String path;

    WHExternalEndpoint(String path) {
        this.path = path;
    }

    /**
     * The base must end with "/", as the getters of WHEnvironmentManager give it.
     */
    public String uri(String base, String... ids) {
        return base + String.format(path, (Object[]) ids);
    }
}
