package pl.zennonex.xmag.dataobject;

import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;

/**
 * Mutable holder of a kind code, a ready ParamTowary message and four text fields that start empty
 * rather than null.
 */
public class ArticleCriterion {
    public int mRodzaj;
    public TowaryProto.ParamTowary proto = new TowaryProto.ParamTowary();
    public String mPole1 = "";
    public String mPole2 = "";
    public String mPole3 = "";
    public String mPole4 = "";
}
