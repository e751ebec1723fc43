// Stand-in for Firebase's com.google.firebase.analytics.connector.AnalyticsConnector (not served here):
// the interface AnalyticsConnectorImpl implements; the app calls none of its methods.
package com.google.firebase.analytics.connector;

public interface AnalyticsConnector {
}
