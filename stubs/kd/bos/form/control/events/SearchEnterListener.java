// Host stand-in: hears a search box: the suggestions for the text typed, and the search itself.
package kd.bos.form.control.events;

import java.util.List;

public interface SearchEnterListener {
    default List<String> getSearchList(SearchEnterEvent e) { return null; }

    void search(SearchEnterEvent e);
}
