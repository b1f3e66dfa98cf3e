// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served):
// one instance per process holding whether collection is enabled; it collects and sends nothing.
package com.google.firebase.perf;

public final class FirebasePerformance {
    private static FirebasePerformance instance;

    private boolean performanceCollectionEnabled = true;

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) instance = new FirebasePerformance();
        return instance;
    }

    public boolean isPerformanceCollectionEnabled() {
        return performanceCollectionEnabled;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        // In memory only; the real setting persists across app restarts.
        performanceCollectionEnabled = enabled;
    }
}
