// Stand-in for the Didomi SDK (io.didomi.sdk, not served): the app configuration handed to
// UIProvider.createNotice; the project's code reads none of its members.
package io.didomi.sdk.config

class AppConfiguration
