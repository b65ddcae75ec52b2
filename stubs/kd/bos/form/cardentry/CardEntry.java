// Host stand-in: an entry shown as cards; its key is the entry key.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    public String getEntryKey() { return key; }
}
