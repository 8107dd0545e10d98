/*
 * Shared base for the app's screens: onCreate sets the layout a subclass names, then calls the
 * data, view and presenter hooks in that fixed order. It also routes play requests: programs and
 * book pages of type 0 go straight to BookPlayActivity as a one-item list, and type 1 opens a
 * dialog instead. Book pages are first turned into ProgramInfoData by toProgramInfo. On Android
 * 6.0 and later, a type-0 book page asks for storage write permission before playback starts.
 * playProgram checks the network only for type 0, while playBookList checks it for every type.
 */
package com.belmenex.bookchildrensapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belmenex.bookchildrensapp.activity.BookPlayActivity;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.datas.BookPageList;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.widget.BookProgramDialog;
import com.belmenex.bookchildrensapp.widget.ProgramListDialog;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionCallback;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.permisssion.RationaleCallback;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.widget.ToastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements StoragePaths {

    /**
     * Layout resource passed to setContentView before any init hook runs, so it must be a valid
     * layout id.
     */
    protected abstract int getLayoutId();

    protected void initData() {

    }

    protected void initViews() {

    }

    protected void initPresenter() {

    }

    /**
     * The layout is set before the hooks so initViews can find its views, and initData runs first
     * so state such as handlers exists when views and presenters are set up; a subclass that does
     * work after super.onCreate can rely on all three hooks having run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        initData();

        initViews();

        initPresenter();

    }


    public final void playProgram(Context context, ProgramInfoData programInfoData){

        // A null argument, or a program type other than 0 or 1, does nothing.
        if(programInfoData != null){

            if (programInfoData.getProgramtype() == 0) {

                // Connectivity is checked against this activity, while the toast uses the passed
                // context.
                if (!NetworkUtils.isNetworkConnected(this)) {

                    ToastManager manager = ToastManager.getInstance(context);

                    manager.showResource(R.string.network_invalid);

                } else {

                    startBookPlay(context, programInfoData);
                }

            } else if (programInfoData.getProgramtype() == 1) {

                // Type 1 opens the list dialog with no network check.
                ProgramListDialog dialog = ProgramListDialog.newInstance(programInfoData);

                dialog.show(getFragmentManager(), ProgramListDialog.TAG);
            }
        }

    }


    /**
     * currentIndex only reaches BookProgramDialog for type 1; for type 0 it is ignored and
     * playback starts at position 0.
     */
    public final void playBookList(final Context context, final BookPageList book, int currentIndex) {

        if (book != null) {

            // Unlike playProgram, the network check comes before the type switch, so even the type
            // 1 dialog needs a connection.
            if (!NetworkUtils.isNetworkConnected(this)) {

                ToastManager manager = ToastManager.getInstance(context);

                manager.showResource(R.string.network_invalid);

            } else if (book.getProgramtype() == 0) {

                // Runtime permissions exist from API 23; older devices hold the permission from
                // install and go straight to playback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    PermissionRequest request = PermissionRequest.create(this);

                    // When a rationale is due, a PermissionDialog is shown with focus on its
                    // settings action, and cancelling it calls notifyDenied on the permission
                    // activity.
                    request.rationaleCallback = new RationaleCallback() {
                        @Override
                        public void onRationale(final PermissionActivity activity) {

                            PermissionDialog permissionDialog = new PermissionDialog(activity);

                            permissionDialog.moveFocus(PermissionDialog.FocusTarget.FOCUS_SETTING);

                            permissionDialog.show();

                            permissionDialog.cancelListener = new PermissionDialog.CancelListener() {
                                @Override
                                public void onCancel() {
                                    activity.notifyDenied();
                                }
                            };
                        }
                    };

                    // Playback starts only from onGranted, so a denied request shows a toast and
                    // never opens the player.
                    request.addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).start(new PermissionCallback() {

                        @Override
                        public void onGranted() {

                            ProgramInfoData programInfoData = toProgramInfo(book);

                            startBookPlay(context, programInfoData);
                        }

                        @Override
                        public void onDenied() {

                            ToastManager manager = ToastManager.getInstance(context);

                            manager.showResource(R.string.permission_title_permission_failed);
                        }
                    });

                } else {

                    ProgramInfoData programInfoData = toProgramInfo(book);

                    startBookPlay(context, programInfoData);
                }

            } else if (book.getProgramtype() == 1) {

                BookProgramDialog dialog = BookProgramDialog.newInstance(currentIndex, toProgramInfo(book));

                dialog.show(getFragmentManager(), BookProgramDialog.TAG);
            }

        }
    }


    /**
     * Wraps the single program in a list and starts BookPlayActivity at position 0; the cast holds
     * because ArrayList is Serializable.
     */
    final void startBookPlay(Context context, ProgramInfoData programInfoData) {

        List<ProgramInfoData> programInfoDataList = new ArrayList<>();

        programInfoDataList.add(programInfoData);

        Intent intent = new Intent();

        intent.setClass(context, BookPlayActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("programInfoData", (Serializable) programInfoDataList);

        bundle.putInt("startPlayPosition", 0);

        intent.putExtras(bundle);

        startActivity(intent);
    }


    /**
     * Returns null for a null book. Every result sits under a fixed parent with id 0, the
     * R.string.book name and no image, and for type 1 the compilation fields repeat the book's own
     * id, name and image. The book's picture book url is stored as the program list url.
     */
    private ProgramInfoData toProgramInfo(BookPageList book) {

        ProgramInfoData infoData = null;

        if (book != null) {

            infoData = new ProgramInfoData();

            infoData.setParentId(0);
            infoData.setParentName(getResources().getString(R.string.book));
            infoData.setParentImage(null);

            if (book.getProgramtype() == 1) {
                infoData.setCompilationId(book.getId());
                infoData.setCompilationName(book.getName());
                infoData.setCompilationImage(book.getImage());
            }

            infoData.setProgramId(book.getId());
            infoData.setProgramName(book.getName());
            infoData.setProgramImage(book.getImage());

            infoData.setDescription(book.getDescription());
            infoData.setDetailUrl(book.getDetailUrl());
            infoData.setProgramListUrl(book.getPictureBookUrl());
            infoData.setPictureBookRecordUrl(book.getPictureBookRecordUrl());

            infoData.setScreenStatus(book.getScreenStatus());
            infoData.setPlayCount(book.getPlayCount());
            infoData.setProgramtype(book.getProgramtype());
            infoData.setType(book.getType());

            infoData.setMallUrl(book.getMallUrl());
            infoData.setPlayLogUrl(book.getPlayLogUrl());

        }

        return infoData;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
