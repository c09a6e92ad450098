package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.model.object.WHNavigationDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the side drawer list in four sections, always in this order: primary, feature links,
 * features, bottom. The per-section counts are kept so shouldDisplayTopDivider can find where each
 * section starts.
 */
public class WHNavDrawerItems
{

    /* MARK: Class Variables */

    private static WHNavDrawerItems drawerItems;

    /**
     * Set as a side effect of the section builders during loadData and reset at the start of each
     * one. Bottom has no count because its start is the sum of the other three.
     */
    private int primaryCount = 0;
    private int featureLinkCount = 0;
    private int featureCount = 0;

    private List<WHNavigationDrawerItem> data;

    /* Init */

    public static WHNavDrawerItems shared()
    {
        // Created on first use with an empty list, so getDrawerDataList and getSingleItem see an
        // empty list rather than null before loadData runs.
        if (drawerItems == null)
        {
            drawerItems = new WHNavDrawerItems();
            drawerItems.data = new ArrayList<>();
        }

        return drawerItems;
    }

    /**
     * Replaces data with a new list instead of clearing it, so a list returned earlier by
     * getDrawerDataList keeps its old items. Keep the addAll calls in this order: the divider
     * positions assume primary, feature links, features, bottom.
     */
    public void loadData(Context context)
    {
        data = new ArrayList<>();

        // Primary
        data.addAll(getPrimaryItems(context));

        // Feature Links
        data.addAll(getFeatureLinksItems(context));

        // Features
        data.addAll(getFeatureItems(context));

        // Bottom
        data.addAll(getBottomItems(context));
    }

    /**
     * Set Primary Navigation Drawer Items based on allowed features.
     */
    private List<WHNavigationDrawerItem> getPrimaryItems(Context context)
    {
        String[] primaryLabels = context.getResources().getStringArray(R.array.nav_drawer_labels_primary);
        // Without this reset, a second load would add to the previous count and shift every
        // divider position.
        primaryCount = 0; // start each data load with 0
        List<WHNavigationDrawerItem> primaryNav = new ArrayList<>();
        for (String primaryNavItem : primaryLabels)
        {
            // check if we should skip adding this item due to this item not being allowed
            if (!shouldSkipPrimaryItems(context, primaryNavItem))
            {
                int iconID = getNavItemLightIconId(context, primaryNavItem);
                primaryNav.add(new WHNavigationDrawerItem(primaryNavItem, iconID, null));
                // Only items that were actually added are counted, so skipped items don't create a
                // gap in the divider positions.
                ++primaryCount;
            }
        }
        return primaryNav;
    }

    /**
     * Returns the Side Navigation Drawer Feature Link items from
     * {@link WHEnvironmentManager}, followed by Cooling Off when it is enabled.
     */
    private List<WHNavigationDrawerItem> getFeatureLinksItems(Context context)
    {
        List<WHNavigationDrawerItem> featureLinksNav = new ArrayList<>();
        List<WHExternalLink> featureLinks = WHEnvironmentManager.shared().getSideMenuLinks();
        featureLinkCount = 0;

        // Add any additional External Links for Tab
        for (WHExternalLink featureLink : featureLinks)
        {
            String featureLinkTitle = featureLink.getTitle();

            // check if title is null and if so continue
            if (featureLinkTitle == null)
            {
                continue;
            }

            int iconID = getNavItemLightIconId(context, featureLinkTitle);
            featureLinksNav.add(new WHNavigationDrawerItem(featureLinkTitle, iconID, featureLink));
            ++featureLinkCount;
        }

        // Cooling Off - should be at the end
        if (WHEnvironmentManager.shared().getUseCoolingOff())
        {
            String coolingOff = context.getResources().getString(R.string.nav_item_cooling_off);
            featureLinksNav.add(new WHNavigationDrawerItem(coolingOff, getNavItemLightIconId(context, coolingOff), null));
            ++featureLinkCount;
        }

        return featureLinksNav;
    }

    /**
     * Sets Features section for Primary Navigation Drawer Items based on allowed features.
     */
    private List<WHNavigationDrawerItem> getFeatureItems(Context context)
    {
        String[] featuresLabels = context.getResources().getStringArray(R.array.nav_drawer_labels_features);
        List<WHNavigationDrawerItem> featuresNav = new ArrayList<>();
        featureCount = 0;
        for (String featuresNavItem : featuresLabels)
        {
            // check if we should skip adding this item due to this item not being allowed
            if (!shouldSkipFeatureItems(context, featuresNavItem))
            {
                int iconID = getNavItemLightIconId(context, featuresNavItem);
                // check the label for specific items (ie. live chat)
                WHExternalLink featureLink = null;
                // Live Chat is the only feature item given a link object, with its URL from the
                // environment manager. Every other feature item gets a null link.
                if (featuresNavItem.equalsIgnoreCase(context.getString(R.string.nav_item_live_chat)))
                {
                    // create feature link obj
                    featureLink = new WHExternalLink();
                    featureLink.setTitle(featuresNavItem);
                    featureLink.setUrl(WHEnvironmentManager.shared().getLiveChatUrl());
                    featureLink.setShouldOpenInBrowser(false); // this should launch an in-app web view
                }
                featuresNav.add(new WHNavigationDrawerItem(featuresNavItem, iconID, featureLink));
                ++featureCount;
            }
        }
        return featuresNav;
    }

    /**
     * Get the Bottom Navigation items which are defined in the resources.
     */
    private List<WHNavigationDrawerItem> getBottomItems(Context context)
    {
        // Bottom items are never filtered and never counted.
        String[] drawerLabels = context.getResources().getStringArray(R.array.nav_drawer_labels_bottom);
        List<WHNavigationDrawerItem> navigationList = new ArrayList<>();
        for (String navItem : drawerLabels)
        {
            int iconID = getNavItemLightIconId(context, navItem);
            navigationList.add(new WHNavigationDrawerItem(navItem, iconID, null));
        }
        return navigationList;
    }

    /* Helpers */

    /**
     * This method takes a Navigation Drawer item and determines if we should skip it based off current client's allowed features.
     *
     * @param currentItem the current Navigation Drawer item we are checking against. We then determine if that item should be skipped.
     * @return true to skip, false if not.
     */
    private boolean shouldSkipPrimaryItems(Context context, String currentItem)
    {
        // Only Parlay Cards and MyOdds can be skipped, and only when their feature flag is off.
        // Any other label returns false. Labels are matched case-insensitively against string
        // resources.
        boolean skip;
        boolean skipParlay = false;
        boolean skipMyOdds = false;

        // ParlayCards
        if (currentItem.equalsIgnoreCase(context.getString(R.string.nav_item_parlay_cards)))
        {
            if (!WHFeatureManager.shared().isPCardAllowed())
            {
                skipParlay = true;
            }
        }
        // MyOdds
        if (currentItem.equalsIgnoreCase(context.getString(R.string.nav_item_my_odds)))
        {
            if (!WHFeatureManager.shared().isMyOddsAllowed())
            {
                skipMyOdds = true;
            }
        }

        // based on the found item, set the 'should skip'
        skip = skipParlay || skipMyOdds;

        return skip;
    }

    /**
     * This method takes a Navigation Drawer item and determines if we should skip it based off current client's allowed features.
     *
     * @param currentItem the current Navigation Drawer item we are checking against. We then determine if that item should be skipped.
     * @return true to skip, false if not.
     */
    private boolean shouldSkipFeatureItems(Context context, String currentItem)
    {
        // Only Live Chat and SportsBooks can be skipped, and only when their feature flag is off.
        // Any other label returns false.
        boolean skip;
        boolean skipLiveChat = false;
        boolean skipSportsBooks = false;

        // Live Chat
        if (currentItem.equalsIgnoreCase(context.getString(R.string.nav_item_live_chat)))
        {
            if (!WHFeatureManager.shared().isLiveChatAllowed())
            {
                skipLiveChat = true;
            }
        }
        // SportsBooks
        if (currentItem.equalsIgnoreCase(context.getString(R.string.nav_item_sportsbooks)))
        {
            if (!WHFeatureManager.shared().isSportsBookMapAllowed())
            {
                skipSportsBooks = true;
            }
        }

        // based on the found item, set the 'should skip'
        skip = skipLiveChat || skipSportsBooks;

        return skip;
    }

    /**
     * @param navItemTitle the title of the Navigation Item find.
     * @return the position of the Navigation Drawer Item from the data list. We are using the title of the item as the indicator.
     */
    public int getNavItemPosition(String navItemTitle)
    {
        // Stays -1 when no title matches, which includes a null navItemTitle. The loop does not
        // stop at a match, so the last case-insensitive match decides the result.
        int itemPosition = -1;
        for (WHNavigationDrawerItem navItem : data)
        {
            if (navItem.getTitle().equalsIgnoreCase(navItemTitle))
            {
                itemPosition = data.indexOf(navItem);
            }
        }
        return itemPosition;
    }

    /**
     * Defaults to the star icon. Each check is independent, so if two checks matched the same
     * title, the later one would win. "how to deposit" and "Settings" share the settings icon. The
     * title must not be null.
     */
    private int getNavItemLightIconId(Context context, String title)
    {
        int iconID = R.drawable.ic_star_light;
        if (title.equalsIgnoreCase(context.getResources().getString(R.string.nav_item_cooling_off)))
        {
            iconID = R.drawable.ic_cooling_off;
        }
        if (title.equalsIgnoreCase("Account Limits"))
        {
            iconID = R.drawable.block_3x;
        }
        if (title.equalsIgnoreCase("Self Exclusion"))
        {
            iconID = R.drawable.ico_self_exlusion;
        }
        if (title.equalsIgnoreCase("sports"))
        {
            iconID = R.drawable.ic_available_sports_light;
        }
        if (title.equalsIgnoreCase("Parlay Cards"))
        {
            iconID = R.drawable.ic_parlay_cards_light;
        }
        if (title.equalsIgnoreCase("MyOdds"))
        {
            iconID = R.drawable.ic_hashtag_light;
        }
        if (title.equalsIgnoreCase("About"))
        {
            iconID = R.drawable.ic_about_light;
        }
        if (title.equalsIgnoreCase("injuries"))
        {
            iconID = R.drawable.ic_injuries_light;
        }
        if (title.equalsIgnoreCase("Logout"))
        {
            iconID = R.drawable.ic_logout_light;
        }
        if (title.equalsIgnoreCase("Promotions") || title.equalsIgnoreCase("promos"))
        {
            iconID = R.drawable.ic_promos_light;
        }
        if (title.equalsIgnoreCase("InPlay Schedule") || title.equalsIgnoreCase("inplay"))
        {
            iconID = R.drawable.ic_in_play_light;
        }
        if (title.equalsIgnoreCase("Terms"))
        {
            iconID = R.drawable.ic_terms_light;
        }
        if (title.equalsIgnoreCase("Privacy"))
        {
            iconID = R.drawable.ic_privacy_light;
        }
        if (title.equalsIgnoreCase("Rules"))
        {
            iconID = R.drawable.ic_rules_light;
        }
        if (title.equalsIgnoreCase("Help"))
        {
            iconID = R.drawable.ic_help_light;
        }
        if (title.equalsIgnoreCase("Responsible Gaming"))
        {
            iconID = R.drawable.ic_responsible_gambling_light;
        }
        if (title.equalsIgnoreCase("Quick Bet"))
        {
            iconID = R.drawable.ic_quick_bet_light;
        }
        if (title.equalsIgnoreCase("how to deposit"))
        {
            iconID = R.drawable.ic_settings_light;
        }
        if (title.equalsIgnoreCase(context.getString(R.string.nav_item_sportsbooks)))
        {
            iconID = R.drawable.ic_sportsbook_map_icon_light;
        }
        if (title.equalsIgnoreCase(context.getString(R.string.nav_item_live_chat)))
        {
            iconID = R.drawable.ic_live_chat_light;
        }
        if (title.equalsIgnoreCase("Settings"))
        {
            iconID = R.drawable.ic_settings_light;
        }

        return iconID;
    }

    /* Getters */

    public List<WHNavigationDrawerItem> getDrawerDataList()
    {
        // Returns the live list rather than a copy, so caller changes affect the drawer data.
        return data;
    }

    public WHNavigationDrawerItem getSingleItem(int position)
    {

        // A position at or past the end returns null. A negative position is not caught here, and
        // ArrayList.get throws for it.
        if (data.size() > position)
        {
            return data.get(position);
        }
        else
        {
            return null;
        }
    }

    /**
     * Each section boundary is the index of the first item of the next section. For example, with
     * 5 primary, 2 links and 3 features, dividers fall at 5, 7 and 10. An empty section makes two
     * boundaries coincide. Index 0 only gets a divider when there are no primary items.
     */
    public boolean shouldDisplayTopDivider(int position)
    {
        // check if position is the first position of another array
        int primaryPosition = primaryCount; // since zero indexed we don't need to subtract 1
        int featureLinksPosition = primaryCount + featureLinkCount;
        int featurePosition = featureLinksPosition + featureCount;

        return position == primaryPosition || position == featureLinksPosition || position == featurePosition;
    }

}
