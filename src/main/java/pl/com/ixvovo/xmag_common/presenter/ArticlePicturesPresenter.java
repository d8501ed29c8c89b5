/*
 * Keeps the pictures of one article in memory as protobuf Obrazek messages. getAndDisplayPictures
 * fills the list from the server, addPicture appends local pictures, and uploadPictures sends the
 * appended ones through TaskSendPictures. New pictures are always the last mNewPictures entries of
 * mPictures, and the new-picture test, the removal rule and the upload slice all depend on that
 * order. The PicturesPagerAdapter reads pictures back through this presenter, and progress and
 * errors go through MessageDisplay.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.protobuf.ByteString;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.MessageDisplay;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskSendPictures;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.PicturesPagerAdapter;

public class ArticlePicturesPresenter implements ArticlePicturesContract.Presenter {

    private Context mContext;
    private ArticlePicturesContract.View mView;
    /**
     * Downloaded pictures come first, and pictures added on the device are appended after them.
     */
    private ArrayList<TowaryProto.Towary.Towar.Obrazek> mPictures;
    /**
     * This counts the trailing entries not yet uploaded. It goes up in addPicture, and down on
     * removal or on each success status from an upload.
     */
    private int mNewPictures;
    private PicturesPagerAdapter mAdapter;
    private Delegates.Consumer<Void> mDisplayPictures;
    private MessageDisplay mMessageDisplay;
    private BaseServerApi mApi;
    /**
     * Set only when a download starts, and used as the target of later uploads.
     */
    private int mArticleId;
    private Authorizations mAuth;
    private Executor mExecutor;

    public ArticlePicturesPresenter(ArticlePicturesContract.View view, Context context, MessageDisplay messageDisplay, Delegates.Consumer<Void> displayPictures, BaseServerApi api, Authorizations auth, Executor taskExecutor) {
        mExecutor = taskExecutor;
        mContext = context;
        mView = view;
        mPictures = new ArrayList<>();
        mAdapter = new PicturesPagerAdapter(context, this);
        mDisplayPictures = displayPictures;
        mApi = api;
        mMessageDisplay = messageDisplay;
        mAuth = auth;
    }


    @Override
    public void start() {

    }

    @Override
    public void getAndDisplayPictures(Towar towar) {
        // Each guard returns with a message before the list is touched, so a refused request keeps
        // the pictures already shown.
        if (towar.isArticleCreatedLocally()) {
            mMessageDisplay.showMessage(R.string.please_send_article_first);
            return;
        }

        if (!mApi.isConnected()) {
            mMessageDisplay.showMessage(R.string.please_log_in);
            return;
        }

        if (towar.mIdTowaru <= 0) {
            mMessageDisplay.showMessage(R.string.article_doesnt_exist_on_server);
            return;
        }

        mArticleId = towar.mIdTowaru;
        // The list and counter are reset before the download, so pictures of a previous article or
        // unsent additions are dropped.
        mPictures.clear();
        mNewPictures = 0;
        mMessageDisplay.showProgressDialog(mContext.getString(R.string.downloading_data), mContext.getString(R.string.please_wait));

        new AsyncTask<Void, Void, List<TowaryProto.Towary.Towar.Obrazek>>() {
            private DaoException mDaoException;

            @Override
            protected List<TowaryProto.Towary.Towar.Obrazek> doInBackground(Void... voids) {
                try {
                    return mApi.getImages(mArticleId);
                } catch (DaoException e) {
                    mDaoException = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<TowaryProto.Towary.Towar.Obrazek> obrazki) {
                mMessageDisplay.cancelProgressDialog();
                // An error message is shown if one occurred. Pictures are added only when a list
                // was returned, and then the display callback is called with null.
                if (mDaoException != null) {
                    mMessageDisplay.showMessage(mContext.getString(R.string.error), mDaoException.getMessage(), null);
                }
                if (obrazki != null) {
                    mPictures.addAll(obrazki);
                    mDisplayPictures.accept(null);
                }
            }
        }.executeOnExecutor(getTaskExecutor());
    }

    @Override
    public byte[] getPictureAt(int position) {
        return mPictures.get(position).getPlik().toByteArray();
    }

    @Override
    public int getPicturesCount() {
        return mPictures.size();
    }

    @Override
    public int getNewPicturesCount() {
        return mNewPictures;
    }

    @Override
    public PicturesPagerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void uploadPictures() {
        // The checks run in this order: permission, then something to send, then a connection.
        // Only the first failing one is reported.
        if (!mAuth.canEditArticles()) {
            mMessageDisplay.showMessage(R.string.information, R.string.permission_denied_edit_article, null);
            return;
        }
        if (mNewPictures < 1) {
            mMessageDisplay.showMessage(R.string.information, R.string.no_pictures_to_send, null);
            return;
        }
        if (!mApi.isConnected()) {
            mMessageDisplay.showMessage(R.string.mc_server, R.string.please_log_in, null);
            return;
        }

        // The upload copies the trailing block. For example, with 5 pictures of which 2 are new, i
        // runs over 3 and 4, which fill slots 0 and 1.
        byte[][] newPictures = new byte[mNewPictures][];

        int j = 0;
        for (int i = mPictures.size() - mNewPictures; i < mPictures.size(); i++) {
            newPictures[j++] = mPictures.get(i).getPlik().toByteArray();
        }

        mMessageDisplay.showProgressDialog(mContext.getString(R.string.uploading_pictures), mContext.getString(R.string.please_wait));

        new TaskSendPictures(mArticleId, (daoException, result) -> {
            mMessageDisplay.cancelProgressDialog();
            // This starts as the default Status and ends as the last non-success status in the
            // result.
            ControlProto.Status error = ControlProto.Status.getDefaultInstance();
            for (ControlProto.Status status : result) {
                if (status != null) {
                    // Code 0 counts as success, and each success lowers the counter but never
                    // below 0. The uploaded entries stay in the list and, once the counter drops,
                    // count as downloaded ones. Null statuses are ignored.
                    if (status.getKod() == 0 && mNewPictures > 0) {
                        mNewPictures--;
                    } else {
                        error = status;
                    }
                }
            }
            mView.refreshList();
            // The DaoException message comes first. Otherwise leftover new pictures mean a partial
            // failure, reported with the last error's description; otherwise success is shown.
            if (daoException != null) {
                mMessageDisplay.showMessage(mContext.getString(R.string.error), daoException.getMessage(), null);
            } else if (mNewPictures > 0) {
                mMessageDisplay.showMessage(mContext.getString(R.string.error), mContext.getString(R.string.not_all_pictures_uploaded) + " " + error.getOpis(), null);
            } else {
                mMessageDisplay.showMessage(R.string.pictures_uploaded);
            }
        }, mApi).execute(newPictures);
    }

    @Override
    public void addPicture(InputStream inputStream) {
        try {
            // The whole stream is read into memory. A read failure shows a message and leaves the
            // list and counter unchanged.
            TowaryProto.Towary.Towar.Obrazek obrazek = TowaryProto.Towary.Towar.Obrazek.newBuilder()
                    .setPlik(ByteString.readFrom(inputStream))
                    .build();

            // check if this is same picture
            for (TowaryProto.Towary.Towar.Obrazek o : mPictures) {
                // The new bytes are compared with every picture, downloaded or new, and an exact
                // duplicate is rejected without any change.
                if (Arrays.equals(obrazek.getPlik().toByteArray(), o.getPlik().toByteArray())) {
                    mMessageDisplay.showMessage(R.string.picture_already_on_list);
                    return;
                }
            }

            // Appending at the end keeps new pictures at the tail, which the counter-based
            // position test relies on.
            mNewPictures++;
            mPictures.add(obrazek);
            mAdapter.notifyDataSetChanged();
            mView.navigateToLastItem();
        } catch (IOException e) {
            mMessageDisplay.showMessage(R.string.failed_to_add_picture);
            e.printStackTrace();
        }
    }

    @Override
    public Executor getTaskExecutor() {
        return mExecutor;
    }

    @Override
    public boolean removePictureFromList(int position) {
        // Only new pictures can be removed; for a downloaded picture nothing changes and false is
        // returned.
        if (isNewPicture(position)) {
            mPictures.remove(position);
            mNewPictures--;
            mAdapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isNewPicture(int position) {
        // A position is new when it falls in the trailing block. For example, with 5 pictures and
        // 2 new, position 3 gives 4 > 3 (new) and position 2 gives 3 > 3 (not new).
        return getNewPicturesCount() > 0 && position + 1 > getPicturesCount() - getNewPicturesCount();
    }

    @Override
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }


}
