/*
 * Lists label templates in a two-page pager: page 0 holds local labels, and page 1 holds either a
 * login form or, once logged into the cloud, a user list above the cloud labels. onCreate wires
 * the pager and adapters and registers three Handlers with the LabelsManager and LoginManager
 * notifiers, which rebuild the matching lists whenever labels or login state change; onDestroy
 * unregisters them. showPagerNo keeps the static sCurrentPagerNo, the instance mCurrentPagerNo,
 * the radio buttons, the sliding indicator bar and the ViewPager in step. Picking a label passes
 * its LabelInfo to onOk and finishes the activity, copying cloud label files into the local folder
 * first.
 */
package com.syrovia.weida_label.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzPrefConfig;
import com.syrovia.common.DzString;
import com.syrovia.common.DzToast;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzAlertDialog;
import com.syrovia.view.DzFrameLayout;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzPagerAdapter;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida_label.data.CloudFLabelValue;
import com.syrovia.weida_label.data.CloudPLabelValue;
import com.syrovia.weida_label.data.ItemLabelValue;
import com.syrovia.weida_label.data.LocalLabelValue;
import com.syrovia.weida_label.manager.LabelsManager;
import com.syrovia.weida_label.manager.LoginManager;
import com.syrovia.weida_label.manager.PrintManager;
import com.syrovia.weida_label.manager.UserManager;
import com.syrovia.weida_label.model.Login;
import com.syrovia.weida_label.model.User;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class TemplateListActivity extends DzActivity {
    /**
     * Calls LoginManager.version() and then starts this activity through the inherited show
     * helper, passing the progress listener along.
     */
    public static void show(Context context, OnProgressListener onProgressListener) {
        LoginManager.version();
        show(TemplateListActivity.class, context, onProgressListener);
    }

    /**
     * Static, so the last selected page outlives the activity and onCreate reopens on it; 1 is the
     * cloud/login page and every other value is treated as the local page.
     */
    public static int sCurrentPagerNo = 0;

    private ViewPager mTempPager;
    private DzPagerAdapter mPagerAdapter;
    private RadioButton mPagerRadioLocal;
    private RadioButton mPagerRadioCloud;
    private View mPagerRadioBar;
    private View mSearchContainer;
    private EditText mSearchEditor;
    private DzListView mTempPanelLocal;
    private View mTempPanelCloud;
    private ItemsAdapter mAdapterLocal;
    private Handler mLabelChangedLocalHandler;
    private DzListView mTempListCloud;
    private ItemsAdapter mAdapterCloud;
    private Handler mLabelChangedCloudHandler;
    private View mTempPanelLogin;
    private Handler mLoginChangedHandler;
    private DzListView mTempListUser;
    private ItemsAdapter mAdapterUser;
    /**
     * Starts at -1, which never equals a page number, so the first showPagerNo after the bar width
     * is known always positions the bar.
     */
    private int mCurrentPagerNo = -1;
    /**
     * Stays -1 until the pager bar container has been measured; showPagerNo skips moving the bar
     * while this is not positive.
     */
    private int mPagerBarWidth = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored page is captured before any setup, so the page restored at the end of
        // onCreate is the one stored when the activity started, even if listeners fired during
        // setup change the static.
        final int pagerNo = sCurrentPagerNo;
        setContentView(R.layout.activity_templatelist);

        setTitleText(R.string.main_func_labels);

        mSearchContainer = findViewById(R.id.search_container);
        mSearchEditor = (EditText) findViewById(R.id.search_editor);

        mPagerRadioLocal = (RadioButton) findViewById(R.id.pager_radio_local);
        mPagerRadioCloud = (RadioButton) findViewById(R.id.pager_radio_cloud);
        mPagerRadioBar = findViewById(R.id.pager_bar);
        mTempPager = (ViewPager) findViewById(R.id.temp_pager);
        mPagerAdapter = new DzPagerAdapter();
        // All three panels are added and one is removed at once, so the pager holds exactly two
        // pages: local, plus the cloud panel when logged in or the login panel otherwise.
        mPagerAdapter.addView(mTempPanelLocal = (DzListView) findViewById(R.id.temp_panel_local));
        mPagerAdapter.addView(mTempPanelLogin = findViewById(R.id.temp_panel_login));
        mPagerAdapter.addView(mTempPanelCloud = findViewById(R.id.temp_panel_cloud));
        mPagerAdapter.removeView(LoginManager.isLoginCloud() ? mTempPanelLogin : mTempPanelCloud);

        mTempListUser = (DzListView) mTempPanelCloud.findViewById(R.id.temp_list_user);
        mTempListCloud = (DzListView) mTempPanelCloud.findViewById(R.id.temp_list_cloud);
        // The login name is prefilled through a fallback chain: the name typed at the last login,
        // then the factory name looked up for the current printer's device name, then the
        // configured factory_name string, and finally a fixed literal.
        String factoryName = null;
        // Login status is read under DzApplication.LOCK, the same lock this class holds around its
        // other LoginManager status reads.
        synchronized (DzApplication.LOCK) {
            factoryName = LoginManager.getLoginStatus().inputUserName;
        }
        if (TextUtils.isEmpty(factoryName)) {
            DzPrinterInfo printer = DzPrinterManager.getCurrPrinter();
            if (printer != null) {
                Login.LoginResult result = LoginManager.getPrinterFactoryID(printer.mDeviceName);
                if (result != null)
                    factoryName = result.factoryName;
            }
        }
        if (TextUtils.isEmpty(factoryName)) factoryName = DzConfig.getString(R.string.factory_name);
        if (TextUtils.isEmpty(factoryName)) factoryName = "示例公司";
        DzView.setViewContent((EditText) mTempPanelLogin.findViewById(R.id.login_name), factoryName);

        mTempPager.setAdapter(mPagerAdapter);
        mTempPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pagerNo) {
                // The check skips pages that showPagerNo has already recorded, so its own
                // setCurrentItem call does not start a second update.
                if (sCurrentPagerNo != pagerNo) showPagerNo(pagerNo, true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The expanded state of the user list is persisted under "TemplateList_ExpandUserList" and
        // defaults to true; the visibility of cont_list_user set here also decides the cloud item
        // type and the title text.
        if (DzPrefConfig.getInstance().getBoolean("TemplateList_ExpandUserList", true)) {
            mTempPanelCloud.findViewById(R.id.tool_expand_user_list).setVisibility(View.GONE);
            mTempPanelCloud.findViewById(R.id.cont_list_user).setVisibility(View.VISIBLE);
        } else {
            mTempPanelCloud.findViewById(R.id.cont_list_user).setVisibility(View.GONE);
            mTempPanelCloud.findViewById(R.id.tool_expand_user_list).setVisibility(View.VISIBLE);
        }

        mTempPanelLocal.setAdapter(mAdapterLocal = new ItemsAdapter());
        // Each of the four label-change codes triggers a full rebuild of the local list; any other
        // message code is ignored.
        LabelsManager.sLocalLabels.piLabelChanged.registerReceiver(mLabelChangedLocalHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LabelsManager.WhatLabelList:
                    case LabelsManager.WhatLabelAdded:
                    case LabelsManager.WhatLabelUpdated:
                    case LabelsManager.WhatLabelDeleted:
                        updateLocalLabels();
                        break;
                }
            }
        });
        // Fills the list at once instead of waiting for the first change notification.
        updateLocalLabels();
        mTempPanelLocal.setOnItemClickListener(mOnLabelClickListener);

        mTempListUser.setAdapter(mAdapterUser = new ItemsAdapter());
        mTempListCloud.setAdapter(mAdapterCloud = new ItemsAdapter());
        LabelsManager.sCloudLabels.piLabelChanged.registerReceiver(mLabelChangedCloudHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LabelsManager.WhatLabelList:
                    case LabelsManager.WhatLabelAdded:
                    case LabelsManager.WhatLabelUpdated:
                    case LabelsManager.WhatLabelDeleted:
                        updateCloudLabels();
                        break;
                }
            }
        });
        updateCloudLabels();
        mTempListCloud.setOnItemClickListener(mOnLabelClickListener);

        // Login state and info changes go to updateLoginState; a user change only rebuilds the
        // user list.
        LoginManager.piLoginChanged.registerReceiver(mLoginChangedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LoginManager.WhatLoginState:
                    case LoginManager.WhatLoginInfo:
                        updateLoginState(msg.what);
                        break;
                    case LoginManager.WhatUserChanged:
                        updateUserList();
                        break;
                }
            }
        });
        // Runs the full login-state path once, so the panels, the selected page and the title
        // match the current login before any notification arrives.
        updateLoginState(LoginManager.WhatLoginState);

        ((DzFrameLayout) findViewById(R.id.pbar_container))
                .setOnSizeChangedListener(new DzFrameLayout.OnSizeChangedListener() {
                    @Override
                    public void onSizeChanged(FrameLayout view, int w, int h, int oldw, int oldh) {
                        // The indicator bar is sized to the width of the local radio button once
                        // the container has a size; this is what makes mPagerBarWidth positive.
                        mPagerBarWidth = mPagerRadioLocal.getWidth();

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPagerRadioBar.getLayoutParams();
                        if (layoutParams.width != mPagerBarWidth) {
                            layoutParams.width = mPagerBarWidth;
                            mPagerRadioBar.setLayoutParams(layoutParams);
                            // Runs only when the width actually changed; on the first sizing
                            // mCurrentPagerNo is still -1, so showPagerNo now slides the bar under
                            // the current radio without animation.
                            showPagerNo(sCurrentPagerNo, false);
                        }
                    }
                });
        // If the bar width is not yet known, this only checks the radio and selects the pager
        // page; the size listener places the bar later.
        showPagerNo(pagerNo, false);

        LoginManager.version();
    }

    @Override
    protected void onDestroy() {
        // All three receivers are removed so the notifiers stop delivering messages to this
        // destroyed activity's handlers.
        LabelsManager.sLocalLabels.piLabelChanged.unregisterReceiver(mLabelChangedLocalHandler);
        LoginManager.piLoginChanged.unregisterReceiver(mLoginChangedHandler);
        LabelsManager.sCloudLabels.piLabelChanged.unregisterReceiver(mLabelChangedCloudHandler);
        super.onDestroy();
    }

    /**
     * For example, with sCurrentPagerNo 0, mCurrentPagerNo 0 and a bar width of 120,
     * showPagerNo(1, true) stores 1, slides the bar from the local radio's left edge to the cloud
     * radio's over 200 ms, sets mCurrentPagerNo to 1 and refreshes the cloud list. Asking again
     * for the page already stored forces isAnim to false.
     */
    protected void showPagerNo(int number, boolean isAnim) {
        if (sCurrentPagerNo != number) {
            sCurrentPagerNo = number;
        } else {
            isAnim = false;
        }

        // The bar moves only when the page shown by the bar differs from the stored page and the
        // width is known; otherwise only the radio and pager are updated.
        if (mCurrentPagerNo != sCurrentPagerNo && mPagerBarWidth > 0) {
            RadioButton fRadio = mCurrentPagerNo == 1 ? mPagerRadioCloud : mPagerRadioLocal;
            RadioButton tRadio = sCurrentPagerNo == 1 ? mPagerRadioCloud : mPagerRadioLocal;
            int fLeft = fRadio.getLeft();
            int tLeft = tRadio.getLeft();
            // Without animation, start and end are equal and the duration is 0, so the bar jumps
            // straight to its target.
            if (!isAnim) fLeft = tLeft;
            TranslateAnimation ta = new TranslateAnimation(fLeft, tLeft, 0f, 0f);
            // fillAfter keeps the bar at the translated offset, because the animation does not
            // change its layout position.
            ta.setFillAfter(true);
            ta.setDuration(isAnim ? 200 : 0);
            mPagerRadioBar.startAnimation(ta);
            mCurrentPagerNo = sCurrentPagerNo;

            if (mCurrentPagerNo == 1) {
                // Each time the bar moves to page 1, the cloud label list is refreshed, with false
                // passed through.
                LabelsManager.sCloudLabels.refreshCloudLabelsList(false);
            }
        }

        RadioButton radioButton = number == 1 ? mPagerRadioCloud : mPagerRadioLocal;
        radioButton.setChecked(true);

        // Only calls setCurrentItem when the pager is elsewhere; the resulting onPageSelected then
        // finds sCurrentPagerNo already equal and does nothing.
        if (mTempPager.getCurrentItem() != number)
            mTempPager.setCurrentItem(number, isAnim);
    }

    /**
     * Holds the user ID whose cloud labels were last built; comparing against it rebuilds the
     * cloud list only when the logged-in user changes, and it is cleared on logout.
     */
    private String mCloudUserID;

    /**
     * WhatLoginState rebuilds the login-dependent panels and then falls through to the title update;
     * WhatLoginInfo updates only the title.
     */
    protected void updateLoginState(int msgWhat) {
        switch (msgWhat) {
            case LoginManager.WhatLoginState:
                if (LoginManager.isLoginCloud()) {
                    // Swaps the login panel for the cloud panel only once per login; the pager
                    // adapter must be notified after its views change.
                    if (!mPagerAdapter.containsView(mTempPanelCloud)) {
                        mPagerAdapter.addView(mTempPanelCloud);
                        mPagerAdapter.removeView(mTempPanelLogin);
                        mPagerAdapter.notifyDataSetChanged();
                    }

                    // Login types 3 and 4 hide the user info container; every other type shows it
                    // and refreshes the user adapter.
                    switch (LoginManager.getLoginType()) {
                        case 3:
                        case 4:
                            mTempPanelCloud.findViewById(R.id.cont_user_info).setVisibility(View.GONE);
                            break;
                        default:
                            mTempPanelCloud.findViewById(R.id.cont_user_info).setVisibility(View.VISIBLE);
                            mAdapterUser.notifyDataSetChanged();
                            break;
                    }

                    // After a cloud login the factory field is hidden and the password field is
                    // emptied.
                    mTempPanelLogin.findViewById(R.id.login_factory).setVisibility(View.GONE);
                    ((EditText) mTempPanelLogin.findViewById(R.id.login_password)).setText("");
                    updateUserList();
                    // Jumps to the cloud page without animation after a login.
                    showPagerNo(1, false);

                    // Cloud labels are rebuilt only when the user ID differs from the one last
                    // built.
                    if (!DzString.equals(mCloudUserID, LoginManager.getLoginUserID())) {
                        mCloudUserID = LoginManager.getLoginUserID();
                        updateCloudLabels();
                    }
                } else if (LoginManager.getLoginType() != 90) {
                    // Swaps the cloud panel back out for the login form, then rebuilds the cloud
                    // list with a null user ID; since isLoginCloud() is false, the list ends up
                    // empty.
                    if (!mPagerAdapter.containsView(mTempPanelLogin)) {
                        mPagerAdapter.addView(mTempPanelLogin);
                        mPagerAdapter.removeView(mTempPanelCloud);
                        mPagerAdapter.notifyDataSetChanged();

                        mCloudUserID = null;
                        updateCloudLabels();

                        DzView.setViewContent(mPagerRadioCloud, R.string.label_cloud_folder);
                    }

                    switch (LoginManager.getLoginType()) {
                        // Type 91 shows the factory field and focuses it, but only while the user
                        // is on page 1.
                        case 91:
                            mTempPanelLogin.findViewById(R.id.login_factory).setVisibility(View.VISIBLE);
                            if (mCurrentPagerNo == 1)
                                DzView.focusToEndAsync((EditText) mTempPanelLogin.findViewById(R.id.login_factory));
                            break;
                        default:
                            // For other types on page 1, focus goes to the name field if it is
                            // empty and to the password field otherwise.
                            if (mCurrentPagerNo == 1) {
                                if (TextUtils.isEmpty(((EditText) mTempPanelLogin.findViewById(R.id.login_name)).getText().toString()))
                                    DzView.focusToEndAsync((EditText) mTempPanelLogin.findViewById(R.id.login_name));
                                else
                                    DzView.focusToEndAsync((EditText) mTempPanelLogin.findViewById(R.id.login_password));
                            }
                            break;
                    }
                }
                // falls through to refresh the title option

            case LoginManager.WhatLoginInfo:
                updateTitleOption();
                break;
        }
    }

    protected void updateTitleOption() {
        // The factory name from the login result is shown only while the user list is expanded and
        // the cloud panel is in the pager; otherwise LoginManager.getLoginShown() supplies the
        // title option text.
        if (DzView.isVisible(mTempPanelCloud.findViewById(R.id.cont_list_user)) && mPagerAdapter.containsView(mTempPanelCloud)) {
            setOptionText(LoginManager.getLoginResult().factoryName);
        } else {
            setOptionText(LoginManager.getLoginShown());
        }
    }

    @Override
    public void onTitleOptionClick(View v) {
        super.onTitleOptionClick(v);

        // The title option opens the login info screen only when logged into the cloud.
        if (LoginManager.isLoginCloud()) {
            LoginInfoActivity.show(this, null);
        }
    }

    /**
     * Labels with fileSize of 0 or less are skipped, and a null list gives an empty page; the
     * local radio caption gets the count, so three labels with one of size 0 show " (2)" after the
     * folder name.
     */
    protected void updateLocalLabels() {
        List<ItemBase> itemList = new ArrayList<ItemBase>();
        List<LabelsManager.LabelInfo> labels = LabelsManager.sLocalLabels.getLabels();
        if (labels != null) {
            for (LabelsManager.LabelInfo labelInfo : labels)
                if (labelInfo.fileSize > 0)
                    itemList.add(new LocalLabelValue(labelInfo));
        }
        mAdapterLocal.setItemList(itemList);
        mTempPanelLocal.notifyDataSetChanged();
        if (itemList.size() <= 0) {
            DzView.setViewContent(mPagerRadioLocal, R.string.label_local_folder);
        } else {
            DzView.setViewContent(mPagerRadioLocal, DzResource.getString(R.string.label_local_folder) + " (" + itemList.size() + ")");
        }
    }

    /**
     * Asks for confirmation first; delete() returning more than 0 counts as success, and any other
     * value shows the failure toast. Cancel does nothing beyond closing the dialog.
     */
    protected void deleteLocalLabel(final LabelsManager.LabelInfo labelInfo) {
        if (labelInfo != null) {
            DzAlertDialog.showOKCancel(this, R.string.msg_local_delete_title, R.string.msg_local_delete_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (labelInfo.delete() > 0) {
                        DzToast.show(R.string.msg_label_delete_success);
                    } else {
                        DzToast.show(R.string.msg_label_delete_failed);
                    }
                }
            }, DzAlertDialog.emptyListener);
        }
    }

    /**
     * The list is empty whenever the user is not logged into the cloud, even if labels are still
     * held. An expanded user list selects CloudPLabelValue items and a collapsed one selects
     * CloudFLabelValue; the caption count works as for local labels.
     */
    protected void updateCloudLabels() {
        List<ItemBase> itemList = new ArrayList<ItemBase>();
        List<LabelsManager.LabelInfo> labels = LabelsManager.sCloudLabels.getLabels();
        if (labels != null && LoginManager.isLoginCloud()) {
            boolean hasUser = DzView.isVisible(mTempPanelCloud.findViewById(R.id.cont_list_user));
            for (LabelsManager.LabelInfo labelInfo : labels) {
                if (labelInfo.fileSize > 0) {
                    if (hasUser) {
                        itemList.add(new CloudPLabelValue(labelInfo));
                    } else {
                        itemList.add(new CloudFLabelValue(labelInfo));
                    }
                }
            }
        }

        mAdapterCloud.setItemList(itemList);
        mTempListCloud.notifyDataSetChanged();
        if (itemList.size() <= 0) {
            DzView.setViewContent(mPagerRadioCloud, R.string.label_cloud_folder);
        } else {
            DzView.setViewContent(mPagerRadioCloud, DzResource.getString(R.string.label_cloud_folder) + " (" + itemList.size() + ")");
        }
    }

    protected void deleteCloudLabel(final LabelsManager.LabelInfo labelInfo) {

    }

    /**
     * Taps on the page already stored are ignored; otherwise the switch is animated.
     */
    public void onPagerLocalClick(View v) {
        if (sCurrentPagerNo != 0) {
            showPagerNo(0, true);
        }
    }

    public void onPagerCloudClick(View v) {
        if (sCurrentPagerNo != 1) {
            showPagerNo(1, true);
        }
    }

    /**
     * Toggles the search bar; opening clears the text and focuses the editor, and closing hides
     * the soft keyboard.
     */
    public void onSearchStartClick(View v) {
        if (mSearchContainer.getVisibility() == View.VISIBLE) {
            DzView.hideSoftInput(this);
            mSearchContainer.setVisibility(View.GONE);
        } else {
            mSearchEditor.setText("");
            mSearchContainer.setVisibility(View.VISIBLE);
            DzView.focusToEndAsync(mSearchEditor);
        }
    }

    /**
     * The factory name is read only while its field is visible and is required only for login type
     * 91; otherwise null is passed. The user name is trimmed but the password is not, and an empty
     * password is allowed; the password goes through DzString.dothanHash before
     * LoginManager.login.
     */
    public void onLoginClick(View v) {
        String factoryName = null;
        if (mTempPanelLogin.findViewById(R.id.login_factory).getVisibility() == View.VISIBLE) {
            factoryName = ((EditText) mTempPanelLogin.findViewById(R.id.login_factory)).getText().toString().trim();
            if (TextUtils.isEmpty(factoryName) && LoginManager.getLoginType() == 91) {
                DzToast.show(R.string.msg_factory_name_cant_empty);
                DzView.focusToEndAsync((EditText) mTempPanelLogin.findViewById(R.id.login_factory));
                return;
            }
        }
        String inputName = ((EditText) mTempPanelLogin.findViewById(R.id.login_name)).getText().toString().trim();
        String inputPassword = ((EditText) mTempPanelLogin.findViewById(R.id.login_password)).getText().toString();
        if (TextUtils.isEmpty(inputName)) {
            DzToast.show(R.string.msg_user_name_cant_empty);
            DzView.focusToEndAsync((EditText) mTempPanelLogin.findViewById(R.id.login_name));
            return;
        }
        DzView.hideSoftInput(this);
        LoginManager.login(factoryName, inputName, DzString.dothanHash(inputPassword));
    }

    public void onSearchCancelClick(View v) {
        DzView.hideSoftInput(this);
        mSearchContainer.setVisibility(View.GONE);
    }

    /**
     * Persists the expanded state, then refreshes the title and the cloud list, because both
     * depend on whether cont_list_user is visible.
     */
    public void onExpandUserListClick(View v) {
        mTempPanelCloud.findViewById(R.id.tool_expand_user_list).setVisibility(View.GONE);
        mTempPanelCloud.findViewById(R.id.cont_list_user).setVisibility(View.VISIBLE);
        DzPrefConfig.getInstance().putBoolean("TemplateList_ExpandUserList", true).commit();
        updateTitleOption();
        updateCloudLabels();
    }

    /**
     * Mirror of onExpandUserListClick: persists false, then refreshes the same two views.
     */
    public void onCollapseUserListClick(View v) {
        mTempPanelCloud.findViewById(R.id.cont_list_user).setVisibility(View.GONE);
        mTempPanelCloud.findViewById(R.id.tool_expand_user_list).setVisibility(View.VISIBLE);
        DzPrefConfig.getInstance().putBoolean("TemplateList_ExpandUserList", false).commit();
        updateTitleOption();
        updateCloudLabels();
    }

    /**
     * Login types 1 and 2 put a factory entry first and list every user; all other types list only
     * users whose hasPublicVisit() is true. The user list reference is taken under the lock and
     * iterated after the lock is released.
     */
    protected void updateUserList() {
        ItemsBuilder itemList = new ItemsBuilder();
        boolean hasFactory = false;
        List<User.UserInfo> userInfos;
        synchronized (DzApplication.LOCK) {
            userInfos = UserManager.sUserManager.getUserInfos().items;
            switch (LoginManager.getLoginType()) {
                case 1:
                case 2:
                    hasFactory = true;
                    itemList.add(new ItemFactoryInfo(LoginManager.getLoginResult()));
                    break;
            }
        }
        for (User.UserInfo userInfo : userInfos) {
            if (hasFactory || userInfo.hasPublicVisit())
                itemList.add(new ItemUserInfo(userInfo));
        }

        itemList.endGroup();
        mAdapterUser.setItemList(itemList);
        mTempListUser.notifyDataSetChanged();
    }

    /**
     * The clicked view's id picks the action: delete goes to the cloud or local delete method
     * according to isCloud(), and a plain row click opens the label only when mProgressListener is
     * set.
     */
    protected AdapterView.OnItemClickListener mOnLabelClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LabelsManager.LabelInfo labelInfo = ((ItemLabelValue) parent.getItemAtPosition(position)).getLabelInfo();
            if (labelInfo != null)
                switch ((int) view.getId()) {
                    case R.id.item_label_share:
                        break;
                    case R.id.item_label_upload:
                        break;
                    case R.id.item_label_delete:
                        if (labelInfo.isCloud())
                            deleteCloudLabel(labelInfo);
                        else
                            deleteLocalLabel(labelInfo);
                        break;
                    case R.id.item_label_more:
                        break;
                    default:
                        if (mProgressListener != null) {
                            if (labelInfo.isCloud()) {
                                // A cloud label is copied into FilePathManager.sLocalPath together
                                // with every file sharing its base name: for "dir/tag.lbl" the
                                // pattern is "tag.*" and the local path is sLocalPath + "tag.lbl".
                                String filename = labelInfo.getFileName();
                                String fullPath = DzFile.getFilePath(filename);
                                filename = DzFile.fileNameWithoutExt(DzFile.getFileName(filename)) + ".*";
                                if (DzFile.copyFiles(fullPath, filename, FilePathManager.sLocalPath) > 0) {
                                    filename = DzFile.getFileName(labelInfo.getFileName());
                                    filename = FilePathManager.sLocalPath + filename;
                                    // Only when at least one file was copied is labelInfo replaced
                                    // by the local entry from onLabelChanged, and
                                    // PrintManager.onPrinted is called with 0; if nothing was
                                    // copied, the cloud labelInfo itself reaches onOk.
                                    labelInfo = LabelsManager.sLocalLabels.onLabelChanged(filename);
                                    PrintManager.onPrinted(filename, 0);
                                }
                            }
                            // If onLabelChanged returned null, nothing is opened and the activity
                            // stays open.
                            if (labelInfo != null) {
                                onOk(labelInfo);
                                finish();
                            }
                        }
                        break;
                }
        }
    };

    /**
     * A user row that stores the UserInfo as itemName and shows its username; rows for the
     * logged-in user, matched by case-insensitive user ID, get the selected background and light
     * text.
     */
    class ItemUserInfo extends ItemNameValue {
        public ItemUserInfo(User.UserInfo userInfo) {
            super(null, userInfo, null, 8);
        }

        public User.UserInfo getUserInfo() {
            return (User.UserInfo) itemName;
        }

        @Override
        protected Object getShownName() {
            return getUserInfo().username;
        }

        @Override
        protected View initView(View view, ViewGroup parent) {
            View ret = super.initView(view, parent);
            if (ret != null) {
                TextView tvName = (TextView) ret.findViewById(R.id.listitem_name);
                if (isLoginMyself()) {
                    ret.setBackgroundColor(DzResource.getColor(R.color.iOS_selectedColor));
                    tvName.setTextColor(DzResource.getColor(R.color.foreground_on_dark));
                } else {
                    ret.setBackgroundColor(DzResource.getColor(R.color.iOS_groupBackColor));
                    tvName.setTextColor(DzResource.getColor(R.color.foreground_on_light));
                }
            }
            return ret;
        }

        protected boolean isLoginMyself() {
            return DzString.equalsIgnoreCase(LoginManager.getLoginUserID(), getUserInfo().userID);
        }

        /**
         * Logs in again as this user, reusing the current factory name and the stored input
         * password, with true as the extra argument.
         */
        @Override
        public void onClick(View v) {
            synchronized (DzApplication.LOCK) {
                LoginManager.LoginStatus loginStatus = LoginManager.getLoginStatus();
                LoginManager.login(loginStatus.loginResult.factoryName, getUserInfo().username, loginStatus.inputPassword, true);
            }
        }
    }

    /**
     * The factory entry reuses the user row but shows the factory name; it is highlighted when the
     * login type is 1, and clicking it logs in with a null factory and the factory name as the
     * user name.
     */
    class ItemFactoryInfo extends ItemUserInfo {
        public ItemFactoryInfo(User.FactoryUserInfo factoryInfo) {
            super(factoryInfo);
        }

        public User.FactoryUserInfo getFactoryInfo() {
            return (User.FactoryUserInfo) itemName;
        }

        @Override
        protected Object getShownName() {
            return getFactoryInfo().factoryName;
        }

        @Override
        protected boolean isLoginMyself() {
            return LoginManager.getLoginType() == 1;
        }

        @Override
        public void onClick(View v) {
            synchronized (DzApplication.LOCK) {
                LoginManager.LoginStatus loginStatus = LoginManager.getLoginStatus();
                LoginManager.login(null, getFactoryInfo().factoryName, loginStatus.inputPassword, true);
            }
        }
    }
}
