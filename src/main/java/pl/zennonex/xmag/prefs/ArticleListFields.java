package pl.zennonex.xmag.prefs;

/**
 * Public boolean flags, one for each optional value an article list may show.
 */
public class ArticleListFields {
    public boolean mShowCena1,mShowCena2,mShowCena3;
    public boolean mShowPole1,mShowPole2,mShowPole3,mShowPole4;
}
