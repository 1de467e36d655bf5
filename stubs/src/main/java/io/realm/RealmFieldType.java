// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. The column types the project's models use.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING,
    FLOAT,
    LIST
}
