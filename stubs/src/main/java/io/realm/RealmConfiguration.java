// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. Names the Realm: its path (the app's files folder, default.realm) is only the key of its
// in-memory tables, no file is made. The schema comes from the app's DefaultRealmModuleMediator.
package io.realm;

import android.content.Context;

import io.realm.internal.RealmProxyMediator;

import java.io.File;
import java.lang.reflect.Constructor;

public class RealmConfiguration {

    private static RealmProxyMediator defaultModuleMediator;

    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    /** The mediator is generated beside the app's proxies, so it is found by name. */
    static synchronized RealmProxyMediator getSchemaMediator() {
        if (defaultModuleMediator == null) {
            try {
                Constructor<?> constructor = Class.forName("io.realm.DefaultRealmModuleMediator").getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                defaultModuleMediator = (RealmProxyMediator) constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Could not create io.realm.DefaultRealmModuleMediator", e);
            }
        }
        return defaultModuleMediator;
    }

    public static class Builder {

        private final File folder;

        public Builder(Context context) {
            this.folder = context.getFilesDir();
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, "default.realm").getAbsolutePath());
        }
    }
}
