// Stand-in for Firebase Remote Config's settings (firebase-config is not served): only the fetch
// timeout that the app sets.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val fetchTimeoutInSeconds: Long) {

    class Builder {
        private var fetchTimeoutInSeconds: Long = 60L

        fun setFetchTimeoutInSeconds(duration: Long): Builder {
            // A negative duration is kept as given in this stub, unlike Firebase, whose builder
            // throws IllegalArgumentException for it.
            fetchTimeoutInSeconds = duration
            return this
        }

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(fetchTimeoutInSeconds)
    }
}
