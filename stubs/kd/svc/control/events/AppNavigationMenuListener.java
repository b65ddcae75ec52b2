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
}
