package pl.com.ixvovo.xmag_common.dataobject;

import android.util.Log;

import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.ApiErrors;

/**
 * Server status for a partner. The description is adjusted only for code 20, using the local error
 * table.
 */
public class StatusKontrahenta
{
    public Kontrahent mPartner;
    public ControlProto.Status mStatus;

    public StatusKontrahenta(Kontrahent partner, ControlProto.Status status)
    {
        mPartner = partner;
        mStatus = status;
        // Negative codes also pass this check. Codes at or beyond the table length are only
        // logged, and their description is kept.
        if( mStatus.getKod() < ApiErrors.ERROR_TABLE.length )
        {
            if( mStatus.getKod() == 20 )
            {
                mStatus = mStatus.toBuilder().setOpis(ApiErrors.ERROR_TABLE[mStatus.getKod()]).build();
            }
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
