/*
 * Pairs a contractor with a server status, and for code 20 only replaces the status text with the
 * matching SerwerGtCommands.SGT_ERRORS entry. Codes past the end of the table are logged and keep
 * their text, and isSuccess means code 0.
 */
package pl.zennonex.xmag.dataobject;

import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.util.LogUtils;

public class StatusKontrahenta {
    public Kontrahent mPartner;
    public ControlProto.Status mStatus;

    public StatusKontrahenta(Kontrahent kontrahent, ControlProto.Status status) {
        mPartner = kontrahent;
        mStatus = status;
        if (mStatus.kod < SerwerGtCommands.SGT_ERRORS.length) {
            if (mStatus.kod == 20) {
                mStatus.opis = SerwerGtCommands.SGT_ERRORS[mStatus.kod];
            }
        } else {
            LogUtils.LOGD("Xmag", "Uwaga! Nieznany kod błędu [" + mStatus.kod + "] dla błędu o treści [" + mStatus.opis + "].");
        }
    }

    public boolean isSuccess() {
        return mStatus.kod == 0;
    }
}
