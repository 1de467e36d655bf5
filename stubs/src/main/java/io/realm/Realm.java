// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. A Realm holds its tables in memory, one set
// per path for the whole process. getInstance gives each thread one instance of a path, counted by
// reference: each getInstance needs its close, the last close ends the instance (cancelling an open
// transaction), and an ended instance refuses any use with IllegalStateException. One write
// transaction at a time per path (others wait in beginTransaction); it sees its own writes, and a
// cancelled one is undone. Objects come out as the app's proxies, bound to their rows.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Realm extends BaseRealm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The tables of a path, their column indices, and the instance each thread holds on it. */
    private static final class Store {
        final ImplicitTransaction group;
        final Map<Class<? extends RealmModel>, ColumnInfo> columnInfos = new HashMap<Class<? extends RealmModel>, ColumnInfo>();
        final ThreadLocal<Realm> instances = new ThreadLocal<Realm>();

        Store(String path) {
            group = new ImplicitTransaction(path);
            RealmProxyMediator mediator = RealmConfiguration.getSchemaMediator();
            group.beginWrite();
            try {
                for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
                    mediator.createTable(clazz, group);
                }
            } finally {
                group.commitWrite();
            }
            for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
                columnInfos.put(clazz, mediator.validateTable(clazz, group));
            }
        }
    }

    private static final Map<String, Store> stores = new HashMap<String, Store>();

    /** Runs the asynchronous transactions one after the other. */
    private static final ExecutorService asyncTaskExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Realm async transactions");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Store store;
    private int referenceCount;

    private Realm(RealmConfiguration configuration, Store store) {
        super(configuration, store.group, store.columnInfos);
        this.store = store;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Store store;
        synchronized (stores) {
            store = stores.get(configuration.getPath());
            if (store == null) {
                store = new Store(configuration.getPath());
                stores.put(configuration.getPath(), store);
            }
        }
        Realm realm = store.instances.get();
        if (realm == null) {
            realm = new Realm(configuration, store);
            store.instances.set(realm);
        }
        realm.referenceCount++;
        return realm;
    }

    /** Waits while another thread has a write transaction open on the same path. */
    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        group.beginWrite();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction: nothing to commit.");
        }
        inTransaction = false;
        group.commitWrite();
    }

    /** Undoes every change of the open transaction. */
    void cancelTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction: nothing to cancel.");
        }
        inTransaction = false;
        group.rollbackWrite();
    }

    /** Commits what the transaction did; if it throws, the changes are cancelled and it goes on. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        } catch (Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Runs the transaction later on a background thread, with that thread's own instance of this
     * path, closed when it is done. The code gives no callbacks, so a failure is only printed.
     */
    public void executeTransactionAsync(final Transaction transaction) {
        checkIfValid();
        final RealmConfiguration configuration = this.configuration;
        asyncTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Realm bgRealm = Realm.getInstance(configuration);
                bgRealm.beginTransaction();
                try {
                    transaction.execute(bgRealm);
                    bgRealm.commitTransaction();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (!bgRealm.closed) {
                        if (bgRealm.inTransaction) {
                            bgRealm.cancelTransaction();
                        }
                        bgRealm.close();
                    }
                }
            }
        });
    }

    /** Adds a row with default values (0, false, "", empty lists) and gives its proxy. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    /**
     * Copies an unmanaged object, with the objects its lists hold, into new rows and gives the proxy
     * of the copy. An object already managed by this Realm is given back as it is.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        return RealmConfiguration.getSchemaMediator().copyOrUpdate(this, object, false, new HashMap<RealmModel, RealmObjectProxy>());
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * Counts down one getInstance; the last close ends the instance and cancels a transaction left
     * open. Closing an ended instance does nothing.
     */
    public void close() {
        if (threadId != Thread.currentThread().getId()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        }
        if (closed || --referenceCount > 0) {
            return;
        }
        if (inTransaction) {
            inTransaction = false;
            group.rollbackWrite();
        }
        closed = true;
        store.instances.remove();
    }
}
