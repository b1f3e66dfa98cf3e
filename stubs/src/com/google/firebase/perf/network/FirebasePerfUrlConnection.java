// Stand-in for Firebase Performance Monitoring's URL connection instrumentation (firebase-perf is
// not served): it records nothing and hands the connection on unchanged.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
