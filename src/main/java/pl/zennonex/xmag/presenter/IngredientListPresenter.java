/*
 * Loads the extended ingredient list of one good through SkladnikiDao and keeps it for the view;
 * setIngredients must run first, since getIngredients otherwise returns null.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;

import java.util.ArrayList;

import pl.zennonex.xmag.dao.sqlite.SkladnikiDao;
import pl.zennonex.xmag.dataobject.database.SkladnikExt;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.interfejsy.IngredientsContract;

public abstract class IngredientListPresenter implements IngredientsContract.Presenter
{
    private SkladnikiDao mSkladnikiDao;
    private IngredientsContract.View mView;
    private ArrayList<SkladnikExt> mIngredients;
    
    public IngredientListPresenter(Context context, IngredientsContract.View view)
    {
        mSkladnikiDao = new SkladnikiDao(context);
        mView = view;
        
        mView.setPresenter(this);
    }
    
    @Override
    public ArrayList<SkladnikExt> getIngredients()
    {
        return mIngredients;
    }

    @Override
    public void setIngredients(Towar good)
    {
        // Replaces any previous list, looking the ingredients up by the good's id alone.
        mIngredients = mSkladnikiDao.findSkladnikiRozsz(good.mIdTowaru);
    }

    @Override
    public void start()
    {
        
    }

}
