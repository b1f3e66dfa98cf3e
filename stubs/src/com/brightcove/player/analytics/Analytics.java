// Stand-in for the Brightcove Player SDK (not served): the view's analytics settings. Nothing is sent: it
// keeps the account and destination it is given.
package com.brightcove.player.analytics;

public class Analytics {
    private String account;
    private String destination;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
