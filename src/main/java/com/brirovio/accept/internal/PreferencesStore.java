/*
 * Wraps a Preferences DataStore under the static device_id and sdk_config keys. The constructor
 * reads the store's data flow twice and wraps each read in its own flow object, one exposed as
 * deviceIds and one as sdkConfigs. Both exposed flows are derived from the same DataStore.
 */
package com.brirovio.accept.internal;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import kotlinx.coroutines.flow.Flow;

/**
 * DataStore-backed preferences store with the keys device_id and sdk_config.
 */
public final class PreferencesStore implements PreferencesStoreContract {
    public static final Preferences.Key<String> deviceIdKey = PreferencesKeys.stringKey("device_id");
    public static final Preferences.Key<String> sdkConfigKey = PreferencesKeys.stringKey("sdk_config");
    public final DataStore<Preferences> dataStore;
    public final Flow<String> deviceIds;
    public final Flow<String> sdkConfigs;

    public PreferencesStore(DataStore<Preferences> dataStore) {
        this.dataStore = dataStore;
        // getData is called once for each wrapper, so each exposed flow holds its own reference to
        // the store's data flow.
        Flow data = dataStore.getData();
        deviceIds = new WrappedFlow(data);
        Flow sdkConfigData = dataStore.getData();
        sdkConfigs = new WrappedFlow2(sdkConfigData);
    }
}
