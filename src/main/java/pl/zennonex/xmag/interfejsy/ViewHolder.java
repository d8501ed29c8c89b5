/*
 * Generic row holder: SetViews binds a row's views, and SetValues fills them from one object at an
 * index.
 */
package pl.zennonex.xmag.interfejsy;

import android.view.View;

public interface ViewHolder <ObjectType>{
        void SetViews(View view);
        void SetValues(int position, ObjectType object, int howManyDigitsNeededForListIndex);
    }
