// Host stand-in: a search box; the runner's `search <key> <text>` types the text (the suggestions
// are printed) and presses enter, which reaches its enter listeners; a result picked reaches its item
// click listeners (with the params of the result).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Toolbar {
    private final List<SearchEnterListener> enterListeners = listeners();

    public void addEnterListener(SearchEnterListener listener) {
        if (!enterListeners.contains(listener)) enterListeners.add(listener);
    }

    public void enter(String text) {
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        for (SearchEnterListener l : new ArrayList<>(enterListeners)) {
            List<String> suggestions = l.getSearchList(e);
            if (suggestions != null) print("suggestions " + suggestions);
        }
        for (SearchEnterListener l : new ArrayList<>(enterListeners)) l.search(e);
    }
}
