// Stand-in for PersistentStorage of the Adform tracking SDK
// (com.ixridor.adformtrackingsdk.persistence), written for this project: no registry here serves it.
// Nothing is stored: there is no install referrer.
package com.ixridor.adformtrackingsdk.persistence;

public final class PersistentStorage {

    private static final PersistentStorage instance = new PersistentStorage();

    private PersistentStorage() {
    }

    public static PersistentStorage getInstance() {
        return instance;
    }

    public String getReferrer() {
        return null;
    }
}
