package com.kk.b.a.store;

import com.b.b.ak;
import com.b.b.ao;

// Receives the generated file root and stores it in SyncData.
final class ClientHolder implements ak.g.a_2 {
    @Override
    public ao a(ak.g root) {
        SyncData.descriptor = root;
        return null;
    }
}
