// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. Marks the model classes.
package io.realm;

public interface RealmModel {
}
