// Stand-in for the native game (C++ through SDL, not in this project): every native* callback of the
// bridge classes lands here through the Robolectric shadows beside this file. Each call is printed as
// "native NAME(args)" and kept in one list that tests read.
package com.jalvalio.ChamCham.nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NativeGame {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void received(String name, Object... args) {
        String call = name + Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)");
        System.out.println("native " + call);
        calls.add(call);
    }
}
