package com.kk.b.a.store;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;

// Receives the generated file root and stores it in SyncData.
final class ClientHolder implements Descriptors.FileDescriptor.InternalDescriptorAssigner {
    @Override
    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
        SyncData.descriptor = root;
        return null;
    }
}
