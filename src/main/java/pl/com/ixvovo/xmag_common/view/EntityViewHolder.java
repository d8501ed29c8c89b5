package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;

/**
 * Fills list items with {@link Podmiot} data.
 * Display host and port when asked.
 */
public class EntityViewHolder implements AbstractListPreference.ViewHolder<Podmiot> {
    private final boolean mShowHostAndPort;
    private TextView mEntityName;
    private TextView mErpName;
    private TextView mHostAndPort;

    /**
     * Create item with or without host and port fields.
     *
     * @param showHostAndPort flag to inform if host and port fields should be displayed
     */
    public EntityViewHolder(final boolean showHostAndPort) {
        mShowHostAndPort = showHostAndPort;
    }

    @Override
    public void SetValues(final int layout, final Podmiot holder, final int position) {
        // Called on every bind, so both names are always overwritten.
        mEntityName.setText(holder.getName());
        mErpName.setText(holder.getErpName());
        // The address line is shown only when asked for, the host is non-empty and the port is
        // positive. For example, host "srv" and port 8080 give "srv:8080".
        if (mShowHostAndPort && !holder.getHost().isEmpty() && holder.getPort() > 0) {
            mHostAndPort.setVisibility(View.VISIBLE);
            mHostAndPort.setText(holder.getHost() +':'+ holder.getPort());
        } else {
            mHostAndPort.setVisibility(View.GONE);
        }
    }

    @Override
    public void SetViews(final View view) {
        mEntityName = view.findViewById(R.id.tv_entity);
        mErpName = view.findViewById(R.id.tv_erp_name);
        mHostAndPort = view.findViewById(R.id.tv_host_port);
    }
}
