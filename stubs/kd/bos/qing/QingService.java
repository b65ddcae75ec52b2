// Host stand-in: the service of the light-analysis (qing) app, outside this project. Told that
// home-page cards were removed, it drops the analysis cards it keeps for them.
package kd.bos.qing;

import java.util.Map;
import java.util.TreeSet;

public class QingService {
    public static Object removeCardFromHomepage(Map<String, String> removedCards) {
        host.Host.print("qing: removed home-page cards " + new TreeSet<>(removedCards.keySet()));
        return Boolean.TRUE;
    }
}
