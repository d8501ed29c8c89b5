package pl.com.ixvovo.xmag_common.dataobject;

import android.util.Log;

import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.ApiErrors;

/**
 * Server status for an article. For code 3 the table text is put in front of the server's
 * description, as "<table text> <server text>".
 */
public class StatusTowaru
{
    public Towar                 mTowar;
    public ControlProto.Status mStatus;

    public StatusTowaru(Towar towar, ControlProto.Status status)
    {
        mTowar = towar;
        mStatus = status;
        // Codes at or beyond the table length are only logged, and the server description is left
        // unchanged.
        if (mStatus.getKod() < ApiErrors.ERROR_TABLE.length)
        {
            if (mStatus.getKod() == 3)
                mStatus = mStatus.toBuilder().setOpis(ApiErrors.ERROR_TABLE[mStatus.getKod()] + " " + status.getOpis()).build();
            // w przeciwnym razie w opisie otrzymywanym z serwera znajduje sie opis bledu, nie trzeba go
            // w tym miejscu dopisywac
        }
        else
        {
            // jesli kod bledu nie istnieje to zapisane wczesniej opisy moga nie dokladnie odpowiadac przyczynie bledu
            Log.d("Xmag", "Uwaga! Nieznany kod błędu [" + mStatus.getKod() + "] dla błędu o treści [" + mStatus.getOpis() + "].");
        }
    }

    /**
     * Only code 0 counts as success.
     */
    public boolean isSuccess()
    {
        return mStatus.getKod() == 0;
    }
}
