/*
 * Wraps OptionDialog for three prompts, app upgrade, term upgrade and new term package, each in a
 * Normal and a Special form, and each returns the OptionResult that OptionDialog.showOptionDialog
 * produces. The app upgrade pair builds an AppUpdateAlertDialog and differs only in checkbox
 * visibility. The term and package pairs pass four resource strings and differ only in the last
 * one: Normal uses not_show_seven_day_hint and Special uses cancel. All strings come from the
 * application context's resources.
 */
package com.rendalin.lingtong.ui.util;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.view.AppUpdateAlertDialog;
import com.rendalin.lingtong.ui.view.OptionDialog;

public class OptionDialogUtil {

    public static OptionDialog.OptionResult showAppUpgradeDialogNormal() {
        AppUpdateAlertDialog appUpdateAlertDialog = (AppUpdateAlertDialog) OptionDialog.createOptionDialog(AppUpdateAlertDialog.class);
        // Normal shows the checkbox; the Special variant below hides it and otherwise builds the
        // dialog the same way.
        appUpdateAlertDialog.setCheckBoxVisible(true);
        return OptionDialog.showOptionDialog(appUpdateAlertDialog);
    }

    public static OptionDialog.OptionResult showAppUpgradeDialogSpecial() {
        AppUpdateAlertDialog appUpdateAlertDialog = (AppUpdateAlertDialog) OptionDialog.createOptionDialog(AppUpdateAlertDialog.class);
        appUpdateAlertDialog.setCheckBoxVisible(false);
        return OptionDialog.showOptionDialog(appUpdateAlertDialog);
    }

    public static OptionDialog.OptionResult showTermUpgradeDialogNormal() {
        return OptionDialog.showOptionDialog(App.getContext().getResources().getString(R.string.warning_hint), App.getContext().getResources().getString(R.string.new_term_upgrade_hint), App.getContext().getResources().getString(R.string.upgrade_hint), App.getContext().getResources().getString(R.string.not_show_seven_day_hint));
    }

    public static OptionDialog.OptionResult showTermUpgradeDialogSpecial() {
        return OptionDialog.showOptionDialog(App.getContext().getResources().getString(R.string.warning_hint), App.getContext().getResources().getString(R.string.new_term_upgrade_hint), App.getContext().getResources().getString(R.string.upgrade_hint), App.getContext().getResources().getString(R.string.cancel));
    }

    public static OptionDialog.OptionResult showNewTermPackageDialogNormal(String fileName) {
        // The file name fills the format placeholder of new_term_package_hint, so that resource is
        // expected to hold one placeholder that accepts a string.
        String content = String.format(App.getContext().getResources().getString(R.string.new_term_package_hint), fileName);

        return OptionDialog.showOptionDialog(App.getContext().getResources().getString(R.string.download_hint), content, App.getContext().getResources().getString(R.string.ensure_hint), App.getContext().getResources().getString(R.string.not_show_seven_day_hint));
    }

    public static OptionDialog.OptionResult showNewTermPackageDialogSpecial(String fileName) {
        String content = String.format(App.getContext().getResources().getString(R.string.new_term_package_hint), fileName);
        return OptionDialog.showOptionDialog(App.getContext().getResources().getString(R.string.download_hint), content, App.getContext().getResources().getString(R.string.ensure_hint), App.getContext().getResources().getString(R.string.cancel));
    }

}
