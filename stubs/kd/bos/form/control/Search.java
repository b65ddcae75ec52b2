// Host stand-in: a search box: the text entered goes to its enter listeners, a result picked to its
// item click listeners (with the params of the result).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Toolbar {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        if (!enterListeners.contains(listener)) enterListeners.add(listener);
    }

    public List<SearchEnterListener> getEnterListeners() { return enterListeners; }
}
