/*
 * Holds one article search criterion: a TowaryProto.ParamTowary message, an int mRodzaj and four
 * strings. The constructor sets all of them once, and there are getters but no setters, so an
 * instance never changes after it is built.
 */
package pl.com.ixvovo.xmag_common.dataobject;

import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class ArticleCriterion {


    private TowaryProto.ParamTowary mProto;
    private String             mPole1;
    private String             mPole2;
    private String             mPole3;
    private String             mPole4;
    private int                mRodzaj;

    
    /**
     * Stores the arguments as given with no null checks, so the proto or any of the four strings
     * may be null.
     */
    public ArticleCriterion(TowaryProto.ParamTowary proto, int rodzaj, String pole1, String pole2, String pole3, String pole4) {
    	mProto = proto;
    	mPole1 = pole1;
    	mPole2 = pole2;
    	mPole3 = pole3;
    	mPole4 = pole4;
    	mRodzaj = rodzaj;
    }              
    
    public TowaryProto.ParamTowary getParamTowary() {
    	return mProto;
    }
    
    public int getRodzaj() {
    	return mRodzaj;
    }
    
    public String getPole1() {
    	return mPole1;
    }
    
    public String getPole2() {
    	return mPole2;
    }
    
    public String getPole3() {
    	return mPole3;
    }
    
    public String getPole4() {
    	return mPole4;
    }
}
