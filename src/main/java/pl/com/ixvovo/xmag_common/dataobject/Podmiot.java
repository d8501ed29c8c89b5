/*
 * Describes one entity together with its connection details: id, name, ERP type code, default
 * user, sync flag, database name, host and port. The int mErpType drives every capability query
 * and the display name, so adding a type means revisiting each comparison and the switch. Default
 * user, database name, sync flag, host and port can be changed later, while id, name and type are
 * fixed at construction.
 */
package pl.com.ixvovo.xmag_common.dataobject;

import pl.com.ixvovo.xmag_common.protobuf.ControlProto;

public class Podmiot
{
    private int     mId;
    private String  mName;
    private int     mErpType;
    private String  mDefaultUser;
    private boolean mDataSynchronized;
    private String mDbName;
    private String mHost;
    private int    mPort;

    /**
     * Builds the entity from the protobuf message plus an address. mId stays 0, the default user
     * and database name start as empty strings, and the data is marked unsynchronised.
     */
    public Podmiot(ControlProto.Podmiot minPodmiot, String host, int port)
    {
        mName = minPodmiot.getPodmiot();
        mErpType = minPodmiot.getErp();
        mDefaultUser = "";
        mDataSynchronized = false;
        mHost = host;
        mPort = port;
        mDbName = "";
    }

    public Podmiot(int id, String name, int erpType, boolean dataSynchronized, String defaultUsername, String dbName,
            String ip, int port)
    {
        mId = id;
        mName = name;
        mErpType = erpType;
        mDefaultUser = defaultUsername;
        mDataSynchronized = dataSynchronized;
        mDbName = dbName;
        mHost = ip;
        mPort = port;
    }

    @Override
    public String toString()
    {
        return mName;
    }

    public int getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public int getErpType()
    {
        return mErpType;
    }

    public boolean isDataSynchronized()
    {
        return mDataSynchronized;
    }

    public String getDefaultUser()
    {
        return mDefaultUser;
    }

    public void setDefaultUser(String user)
    {
        mDefaultUser = user;
    }

    public void setDataSynchronized(boolean dataSynchronized)
    {
        mDataSynchronized = dataSynchronized;
    }

    /**
     * Only types 2 and 3 support extra-code units, and supportsArticleSalesAndPurchaseUom returns
     * the exact opposite for every type.
     */
    public boolean isExtraCodeUomSupported()
    {
        return mErpType == 2 || mErpType == 3;
    }

    public boolean requiresPassword()
    {
        return mErpType == 2;
    }

    public boolean supportsArticleSalesAndPurchaseUom()
    {
        return mErpType != 2 && mErpType != 3;
    }

    public boolean supportsArticlePictures()
    {
        return true;
    }

    public boolean supportsArticleAttributes()
    {
        // False only for type 3; supportsArticleIngredients follows the same rule.
        return mErpType != 3;
    }

    /**
     * True only for type 2, the same test requiresPassword uses.
     */
    public boolean supportsDocumentStatusAndBlockadeParameters()
    {
        return mErpType == 2;
    }

    public boolean supportsArticleIngredients()
    {
        return mErpType != 3;
    }

    public String getDbName()
    {
        return mDbName;
    }

    public void setDbName(String dbName)
    {
        mDbName = dbName;
    }

    public String getErpName()
    {
        // Maps codes 0 to 4 to fixed display names; any other code, including a negative one,
        // yields an empty string.
        switch (mErpType)
        {
            case 0:
                return "Subiekt GT";
            case 1:
                return "Navireo";
            case 2:
                return "Nexo";
            case 3:
                return "Optima";
            case 4:
                return "PC-Market";
            default:
                return "";
        }
    }

    public String getHost()
    {
        return mHost;
    }

    public int getPort()
    {
        return mPort;
    }

    public void setHostAndPort(String host, int port)
    {
        mHost = host;
        mPort = port;
    }
}
