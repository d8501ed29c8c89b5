/*
 * Declares the contract between the main menu screen and its presenter. The view shows login
 * prompts, an online login dialog built from a list of entities, and a server connection dialog.
 * The presenter builds login messages, fetches entities from the server, checks whether local data
 * is ready for work and stores login data.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.SimpleMessageDisplay;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public interface MainMenuContract {
    interface View extends BaseView<Presenter> {

        void promptLoginNeeded(String message);

        void showOnlineLoginDialog(List<Podmiot> entities);

        void showServerConnectionDialog(String message);
    }

    interface Presenter extends BasePresenter {
        ControlProto.Login generateLogin(String userName, String password, Podmiot entity, CommonSettingsProvider settingsProvider);

        /**
         * Returns nothing, so results reach the user only through the view's dialogs or the given
         * message display.
         */
        void getEntityList(CommonSettingsProvider settingsProvider, BaseServerApi api, boolean serverConnectionDialogSkipped, SimpleMessageDisplay messageDisplay);

        List<Podmiot> getLocalSynchronizedEntities();

        String[] getPermissionsToAdd();

        String getTitle(ControlProto.Login login);

        boolean isReadyToWork(SQLiteOpenHelper dbHelper);

        void logoutFromOfflineMode();

        void saveLoginData(ControlProto.Login login, SQLiteDatabase db);
    }
}
