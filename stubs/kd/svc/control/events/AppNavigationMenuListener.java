// Host stand-in: hears the events of the app navigation menu, one method an event.
package kd.svc.control.events;

public interface AppNavigationMenuListener {
    /** A menu of the favourites or recent panel is clicked: open it. */
    default void favoriteItemClick(AppNavigationMenuEvent evt) { }

    /** The "add favourite" entry is clicked. */
    default void addFavorite(AppNavigationMenuEvent evt) { }

    /** A menu item's action (favourite, cancel favourite, ...) is clicked. */
    default void menuClick(AppNavigationMenuEvent evt) { }

    /** The panel asks for the favourite and recent menus again. */
    default void getFrequentData(AppNavigationMenuEvent evt) { }

    /** An app of my apps or of the recent apps is clicked: open it. */
    default void appItemClick(AppNavigationMenuEvent evt) { }

    /** The panel asks for the menus of an app. */
    default void getMenuData(AppNavigationMenuEvent evt) { }

    /** A menu of an app is clicked: open it. */
    default void menuItemClick(AppNavigationMenuEvent evt) { }

    /** Text typed into the panel's search box. */
    default void getSearchResult(AppNavigationMenuEvent evt) { }

    /** The clouds were dragged into a new order. */
    default void cloudOrderChange(AppNavigationMenuEvent evt) { }

    /** The apps of a cloud were dragged into a new order. */
    default void appOrderChange(AppNavigationMenuEvent evt) { }
}
