/*
 * Provides one process-wide AnalyticsConnector that wraps an AppMeasurement, built lazily on the
 * first call to getInstance. Creation uses double-checked locking on the class lock over a
 * volatile field, so callers on different threads share a single instance. For the default
 * FirebaseApp, the current data collection default is put into the bundle used to obtain the
 * AppMeasurement. A subscription then forwards each later DataCollectionDefaultChange to
 * setMeasurementEnabled on the shared instance.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.aw;
import com.google.android.gms.measurement.a.m;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Assigned only once, under the class lock. It is volatile so that the unlocked null check in
     * getInstance sees a fully built object.
     */
    private static volatile AnalyticsConnector instance;
    private final AppMeasurement appMeasurement;
    final Map<String, Object> listeners;

    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                // This second check, made inside the lock, stops a thread that waited for the lock
                // from building a second instance.
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Keeps measurement in step with later changes of the data collection default
                        subscriber.subscribe(com.google.firebase.DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.DataCollectionDefaultChange) event.getPayload()).enabled;
                            // The handler takes the same class lock as creation, so on another
                            // thread it waits until any creation in progress has finished.
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) instance).appMeasurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(aw.a(context, m.a(bundle)).i());
                }
            }
        }
        return instance;
    }
}
