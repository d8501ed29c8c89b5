/*
 * Pairs an article with a server status and replaces its text with the SerwerGtCommands.SGT_ERRORS
 * entry for its code; isSuccess means code 0.
 */
package pl.zennonex.xmag.dataobject;

import android.util.Log;

import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;

public class StatusTowaru {
    public Towar mTowar;
    public ControlProto.Status mStatus;

    public StatusTowaru(Towar towar, ControlProto.Status status) {
        mTowar = towar;
        mStatus = status;
        if (mStatus.kod < SerwerGtCommands.SGT_ERRORS.length) {
            if (mStatus.kod != 3) {
                mStatus.opis = SerwerGtCommands.SGT_ERRORS[mStatus.kod];
            } else {
                // status and mStatus are the same object, and status.opis is read before the
                // assignment, so code 3 gives the table entry, a space, then the server text.
                mStatus.opis = SerwerGtCommands.SGT_ERRORS[mStatus.kod] + " " + status.opis;
            }
        } else {
            Log.d("Xmag", "Uwaga! Nieznany kod błędu [" + mStatus.kod + "] dla błędu o treści [" + mStatus.opis + "].");
        }
    }

    public boolean isSuccess() {
        return mStatus.kod == 0;
    }
}
