/*
 * Builds an insertion-ordered map from KeyValuePair entries.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapHelpers {
    private MapHelpers() {
    }

    /** A map of the pairs in their order; a later pair with the same key wins. */
    public static Map mapOf(KeyValuePair[] pairs) {
        // LinkedHashMap keeps the first insertion's position even on overwrite, so pairs
        // (a,1),(b,2),(a,3) give {a=3, b=2}.
        LinkedHashMap map = new LinkedHashMap(pairs.length);
        for (KeyValuePair pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
