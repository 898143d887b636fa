/*
 * Shows the user centre as a system AlertDialog built from a UserCenterBean. One button opens
 * BindDialog for the phone, and the other hands the account switch to the caller's
 * SwitchAccountHandler.
 */
package cn.galsavo.core.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.galsavo.core.common.bean.UserCenterBean;
import cn.galsavo.core.handler.SwitchAccountHandler;

/**
 * The user centre: the user's nick name, mobile, coins and coupons, with the phone bind and the
 * account switch.
 */
public class PandaCenterView {
    private final Context mContext;

    public PandaCenterView(Context context) {
        mContext = context;
    }

    /**
     * Each call builds and shows a new dialog. onCancelListener fires on back or an outside tap,
     * not when a button dismisses the dialog.
     */
    public void showView(final UserCenterBean bean, final SwitchAccountHandler switchAccountHandler,
                         DialogInterface.OnCancelListener onCancelListener) {
        // isBind is true when no mobile is stored. It selects both the "未绑定" text and the bind
        // label over the unbind one.
        final boolean isBind = TextUtils.isEmpty(bean.getMobile());
        new AlertDialog.Builder(mContext)
                .setTitle("个人中心")
                .setMessage("昵称：" + bean.getNick_name()
                        + "\n手机：" + (isBind ? "未绑定" : bean.getMobile())
                        + "\n金币：" + bean.getCoin_count()
                        + "\n优惠券：" + bean.getCoupon_count())
                .setPositiveButton(isBind ? "绑定手机" : "解绑手机", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same isBind flag that chose the button label is passed to BindDialog
                        // as it stands.
                        new BindDialog(mContext).showDialog(isBind);
                    }
                })
                .setNegativeButton("切换账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch button calls only logout(), never switchAccount(), so the
                        // caller decides what follows.
                        switchAccountHandler.logout();
                    }
                })
                .setOnCancelListener(onCancelListener)
                .show();
    }
}
