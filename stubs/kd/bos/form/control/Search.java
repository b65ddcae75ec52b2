// Host stand-in: a search box; the runner's `search <key> <text>` types the text (the suggestions
// are printed) and presses enter.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener l) { listeners.add(l); }

    public void enter(String text) {
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        for (SearchEnterListener l : new ArrayList<>(listeners)) print("suggestions " + l.getSearchList(e));
        for (SearchEnterListener l : new ArrayList<>(listeners)) l.search(e);
    }
}
