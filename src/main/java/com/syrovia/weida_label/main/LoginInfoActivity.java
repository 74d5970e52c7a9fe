/*
 * Builds an account screen whose rows depend on LoginManager.getLoginType(). Types 1 to 6 each get
 * their own mix of information rows and action rows. Every type, including unknown ones, ends with
 * a refresh-template-list group and a logout group. A Handler registered on
 * LoginManager.piLoginChanged rebuilds the whole list on WhatUserChanged and is unregistered in
 * onPrevDestroy. Switching user or going to the factory cloud calls LoginManager.login under
 * DzApplication.LOCK with the stored input password, and closes the window only when login returns
 * true.
 */
package com.syrovia.weida_label.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.view.menu.ItemSwitcherValue;
import com.syrovia.view.menu.ItemTextButton;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida_label.manager.LabelsManager;
import com.syrovia.weida_label.manager.LoginManager;
import com.syrovia.weida_label.manager.UserManager;
import com.syrovia.weida_label.menu.ItemUserInfo;
import com.syrovia.weida_label.model.User;

import java.util.List;

/**
 * 显示登录信息的窗口。
 *
 * 包含修改密码、切换到其他用户、切换到厂家账户、刷新模板列表和登出。
 *
 */
@SuppressLint("HandlerLeak")
public class LoginInfoActivity extends DzListViewClient {

    /**
     * 显示登录信息窗口。
     */
    public static void show(Context context, DzActivity.OnProgressListener listener) {
        DzListViewActivity.show(context, new LoginInfoActivity(listener));
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        // Filled before the handler is registered, so the first list reflects the login state at
        // creation.
        updateLoginInfo();
        // The handler is stored in mUserChanged as it is registered, so onPrevDestroy can remove
        // the same instance.
        LoginManager.piLoginChanged.registerReceiver(
                mUserChanged = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // 用户已改变。
                        switch (msg.what) {
                            case LoginManager.WhatUserChanged:
                                updateLoginInfo();
                                break;
                        }
                    }
                });
        super.onPostCreate(activity, savedInstanceState);
    }

    @Override
    public void onPrevDestroy(DzActivity activity) {
        super.onPrevDestroy(activity);
        // After this, user changes no longer rebuild this screen's list.
        LoginManager.piLoginChanged.unregisterReceiver(mUserChanged);
    }

    protected LoginInfoActivity(DzActivity.OnProgressListener listener) {
        super(listener);
    }

    protected void updateLoginInfo() {
        // A fresh builder is used on each call, so a rebuild replaces all rows instead of
        // appending to them.
        ItemsBuilder itemsList = new ItemsBuilder();

        // 显示对应用户的账户信息。
        synchronized (DzApplication.LOCK) {
            switch (LoginManager.getLoginType()) {
                case 1:
                    mActivity.setTitle(R.string.title_my_account);
                    itemsList.beginGroup();
                    itemsList.add(new ItemNameValue(null, R.string.linfo_factory_name, LoginManager.getLoginResult().factoryName, 4));
                    itemsList.add(new ItemNameValue(null, R.string.linfo_factory_phone, LoginManager.getLoginResult().factoryPhone, 4));
                    itemsList.endGroup();
                    itemsList.beginGroup();
                    itemsList.add(new ItemAllowPublicVisit());
                    itemsList.endGroup(R.string.hint_allow_public_visit);
                    itemsList.beginGroup();
                    itemsList.add(new ItemNewUser());
                    itemsList.add(new ItemUserList());
                    itemsList.endGroup();
                    itemsList.beginGroup();
                    itemsList.add(new ItemChangeFactoryPassword());
                    itemsList.endGroup();
                    break;
                case 2:
                    mActivity.setTitle(R.string.title_my_account);
                    itemsList.beginGroup();
                    itemsList.add(new ItemUserName());
                    itemsList.add(new ItemUserPhone());
                    // Shows a have or none string for whether a management password is set, not
                    // the password itself.
                    itemsList.add(new ItemNameValue(null, R.string.linfo_manager_password, LoginManager.getLoginResult().hasManagePassword ? R.string.str_have : R.string.str_none, 4));
                    itemsList.endGroup();
                    itemsList.beginGroup();
                    itemsList.add(new ItemNewUser());
                    itemsList.add(new ItemUserList());
                    itemsList.endGroup();
                    itemsList.beginGroup();
                    itemsList.add(new ItemChangeFactoryPassword());
                    itemsList.add(new ItemChangeManagerPassword());
                    itemsList.add(new ItemChangeUserPassword());
                    itemsList.endGroup();
                    itemsList.beginGroup();
                    itemsList.add(new ItemToFactoryCloud());
                    itemsList.endGroup();
                    break;
                case 3:
                    mActivity.setTitle(R.string.title_my_account);
                    itemsList.beginGroup();
                    itemsList.add(new ItemNameValue(null, R.string.linfo_user_name, LoginManager.getLoginResult().username, 4));
                    itemsList.add(new ItemUserPhone());
                    itemsList.add(new ItemNameValue(null, R.string.linfo_manager_password, LoginManager.getLoginResult().hasManagePassword ? R.string.str_have : R.string.str_none, 4));
                    itemsList.endGroup();
                    itemsList.beginGroup();
                    itemsList.add(new ItemChangeManagerPassword());
                    itemsList.add(new ItemChangeUserPassword());
                    itemsList.endGroup();
                    break;
                case 4:
                    mActivity.setTitle(R.string.title_my_account);
                    itemsList.beginGroup();
                    // Type 4 gets only this one group of name and value rows before refresh and
                    // logout.
                    itemsList.add(new ItemNameValue(null, R.string.linfo_factory_name, LoginManager.getLoginResult().factoryName, 4));
                    itemsList.add(new ItemNameValue(null, R.string.linfo_factory_phone, LoginManager.getLoginResult().factoryPhone, 4));
                    itemsList.add(new ItemNameValue(null, R.string.linfo_user_name, LoginManager.getLoginResult().username, 4));
                    itemsList.add(new ItemNameValue(null, R.string.linfo_user_phone, LoginManager.getLoginResult().userPhone, 4));
                    itemsList.add(new ItemNameValue(null, R.string.linfo_manager_password, LoginManager.getLoginResult().hasManagePassword ? R.string.str_have : R.string.str_none, 4));
                    itemsList.endGroup();
                    break;
                case 5:
                case 6:
                    // Types 5 and 6 share this branch. The factory name becomes the title, the
                    // user name becomes the option text, and the factory's users follow as rows
                    // that log in on click.
                    mActivity.setTitle(LoginManager.getLoginResult().factoryName);
                    mActivity.setOptionText(LoginManager.getLoginResult().username);
                    itemsList.beginGroup();
                    itemsList.add(new ItemNameValue(null, R.string.linfo_factory_name, LoginManager.getLoginResult().factoryName, 4));
                    itemsList.add(new ItemNameValue(null, R.string.linfo_factory_phone, LoginManager.getLoginResult().factoryPhone, 4));
                    itemsList.endGroup();
                    addUsers(itemsList, UserManager.sUserManager.getUserInfos().items);
                    break;
                default:
                    // An unknown type adds no rows and leaves the title unchanged, so only refresh
                    // and logout appear.
                    break;
            }
        }
        // Added after the lock is released, for every login type.
        addRefreshList(itemsList);
        addLogout(itemsList);
        setAdapter(itemsList);
    }

    protected void addUsers(ItemsBuilder items, List<User.UserInfo> userList) {
        // A null or empty list adds no group at all.
        if (userList == null || userList.isEmpty()) return;
        items.beginGroup();
        // 显示用户列表。
        for (User.UserInfo userInfo : userList) {
            // 只能登录允许公开访问的用户账号。
            if (userInfo.hasPublicVisit()) {
                // Users without public visit get no row and cannot be chosen here. If none
                // qualify, an empty group is still added.
                items.add(new ItemUserInfo(userInfo) {
                    @Override
                    public void onClick(View v) {
                        synchronized (DzApplication.LOCK) {
                            LoginManager.LoginStatus status = LoginManager.getLoginStatus();
                            // Logs in with the current factory name, the clicked user's name and
                            // the password from the stored login status. On failure the window
                            // stays open.
                            if (LoginManager.login(status.loginResult.factoryName, getUserInfo().username, status.inputPassword, true)) {
                                mActivity.finish();
                            }
                        }
                    }
                });
            }
        }
        items.endGroup();
    }

    protected void addRefreshList(ItemsBuilder items) {
        items.beginGroup();
        // 刷新当前用户的模板列表。
        items.add(new ItemTextButton(R.string.linfo_refresh_template_list) {
            @Override
            public void onClick(View v) {
                // Asks LabelsManager.sCloudLabels to refresh the cloud template list, then closes
                // the window.
                LabelsManager.sCloudLabels.refreshCloudLabelsList(true);
                mActivity.finish();
            }
        });
        items.endGroup();
    }

    protected void addLogout(ItemsBuilder items) {
        items.beginGroup();
        // 登出当前用户。
        items.add(new ItemTextButton(R.string.linfo_logout) {
            @Override
            public void onClick(View v) {
                // The window closes right after LoginManager.logout returns.
                LoginManager.logout();
                mActivity.finish();
            }
        });
        items.endGroup();
    }

    protected class ItemUserName extends ItemNameValue {

        public ItemUserName() {
            // The user name is read at construction, so a later change shows only after the list
            // is rebuilt on WhatUserChanged.
            super(null, R.string.linfo_user_name, LoginManager.getLoginResult().username, 0);
        }
    }

    protected class ItemUserPhone extends ItemNameValue {

        public ItemUserPhone() {
            super(null, R.string.linfo_user_phone, LoginManager.getLoginResult().userPhone, 0);
        }
    }

    protected class ItemAllowPublicVisit extends ItemSwitcherValue {

        /**
         * The switch starts on when bit 0 of factoryFlag is set: a flag of 5 gives 5 & 1 = 1, on;
         * a flag of 4 gives 0, off.
         */
        public ItemAllowPublicVisit() {
            // 厂家标志的最低位表示允许公开访问。
            super(R.string.item_allow_public_visit, (LoginManager.getLoginResult().factoryFlag & 1) != 0);
        }

    }

    protected class ItemUserList extends ItemNameValue {

        public ItemUserList() {
            super(R.string.linfo_user_list);
        }
    }

    protected class ItemChangeFactoryPassword extends ItemNameValue {

        public ItemChangeFactoryPassword() {
            super(R.string.linfo_change_factory_password);
        }
    }

    protected class ItemChangeManagerPassword extends ItemNameValue {

        public ItemChangeManagerPassword() {
            // No fixed name is given here; getShownName supplies it.
            super(null);
        }

        @Override
        protected Object getShownName() {
            // Reads hasManagePassword on each call, choosing the change label when a management
            // password exists and the set label otherwise.
            return LoginManager.getLoginResult().hasManagePassword ?
                    R.string.linfo_change_manager_password :
                    R.string.linfo_set_manager_password;
        }
    }

    protected class ItemChangeUserPassword extends ItemNameValue {

        public ItemChangeUserPassword() {
            super(R.string.linfo_change_user_password);
        }
    }

    protected class ItemToFactoryCloud extends ItemTextButton {

        public ItemToFactoryCloud() {
            super(R.string.linfo_to_factory_cloud);
        }

        @Override
        public void onClick(View v) {
            synchronized (DzApplication.LOCK) {
                LoginManager.LoginStatus status = LoginManager.getLoginStatus();
                // Passes null first and the current factory name second, reusing the stored input
                // password. The window closes only if login returns true.
                if (LoginManager.login(null, status.loginResult.factoryName, status.inputPassword, true)) {
                    mActivity.finish();
                }
            }
        }
    }

    protected class ItemNewUser extends ItemNameValue {

        public ItemNewUser() {
            super(R.string.linfo_new_user);
        }
    }

    /**
     * Set in onPostCreate and null before then.
     */
    protected Handler mUserChanged;
}
