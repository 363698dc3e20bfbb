// Stand-in for Realm Java's RealmList (io.realm): a plain list; in a managed object the in-memory
// store keeps it holding managed objects (unmanaged ones added to it are stored on commit).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
