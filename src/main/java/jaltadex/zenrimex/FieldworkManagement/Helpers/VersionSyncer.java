/*
 * Starts an asynchronous version-upgrade sync for a given URL under the Fieldwork Management
 * authority; Sync returns without waiting for it.
 */
package jaltadex.zenrimex.FieldworkManagement.Helpers;

import android.app.Activity;

import jaltadex.zenrimex.managers.VersionSyncerBase;

public class VersionSyncer extends VersionSyncerBase {

    public VersionSyncer(Activity inCtx) {
        super(inCtx);
    }

    @Override
    protected String GetAuthority() {
        return "jaltadex.zenrimex.FieldworkManagement";
    }

    public void Sync(String inURL) {
        new SyncVersionUpgradeTask().execute(inURL);
    }
}
