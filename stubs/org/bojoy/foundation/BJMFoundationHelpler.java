// Stand-in for the game engine's helper class that the SDK calls by reflection: prints and keeps each call.
package org.bojoy.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BJMFoundationHelpler {
    public static final List<Boolean> SCREEN_CAPTURES = Collections.synchronizedList(new ArrayList<>());

    public static void doScreenCapture(boolean success) {
        System.out.println("Engine <- doScreenCapture(" + success + ")");
        SCREEN_CAPTURES.add(success);
    }
}
