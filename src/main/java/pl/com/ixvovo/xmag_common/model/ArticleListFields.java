/*
 * Plain holder of seven boolean flags, four for fields and three for prices, with no logic.
 */
package pl.com.ixvovo.xmag_common.model;

public class ArticleListFields {
    public boolean mShowPole1;
    public boolean mShowPole2;
    public boolean mShowPole3;
    public boolean mShowPole4;
    public boolean mShowCena1;
    public boolean mShowCena2;
    public boolean mShowCena3;
}
