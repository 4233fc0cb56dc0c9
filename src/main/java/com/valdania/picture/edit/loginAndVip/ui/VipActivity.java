/*
 * Shows three VIP plans, loads their prices from the server, lets the user pick one and pay
 * through WeChat Pay, then reports the paid order to the server. initView selects 永久会员 by default
 * and calls loadVipPrices, whose reply fills vipList and the labels through refreshVipPrices.
 * vipBtnClick switches curVipType and, on the open button, calls startWechatPay. The payment
 * result returns through WechatPayCallback and WechatPayResultTask, which call requestVipUpdate.
 * The update callbacks reach retryCount and the private steps through the static accessors at the
 * end, and finish in handleOpenVipSuccess.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.valdania.picture.edit.App;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.activity.PrivacyActivity;
import com.valdania.picture.edit.ads.AdConfig;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.util.UserManager;
import com.valdania.picture.edit.util.VipTypeCodec;
import com.valdania.picture.edit.loginAndVip.model.ApiModel;
import com.valdania.picture.edit.loginAndVip.model.User;
import com.valdania.picture.edit.loginAndVip.model.VipConfigModel;
import com.valdania.picture.edit.loginAndVip.model.VipGoodsModel;
import com.valdania.picture.edit.loginAndVip.wechatpay.WechatModel;
import com.valdania.picture.edit.loginAndVip.wechatpay.WechatPayTools;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 开通VIP
 */
public final class VipActivity extends BaseActivity {

    /**
     * Plans from the price reply, matched to the page by product name. loadVipPrices fills it with
     * addAll; refreshVipPrices and getSelectedPrice read it.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Name of the selected plan, also used as the product name when looking up its price. 永久会员
     * goes with vipLayout1, name1 and price1; 年度会员 with the views numbered 2; 月度会员 with those
     * numbered 3. It is null until initView sets it, and refreshVipPrices, startWechatPay and
     * getCurVipType throw when it is null.
     */
    private String curVipType;

    /**
     * Lazily created map from view id to the View found for it; see findCachedView.
     */
    private HashMap viewCache;
    /**
     * Retries left for the server VIP update after a payment. startWechatPay resets it to 3, and
     * both update callbacks count it down through getRetryCount and setRetryCount.
     */
    private int retryCount = 3;

    /**
     * Builds the order number from the current time in milliseconds, a random number and the
     * channel string, joined by underscores. Math.random() lies in [0, 1), so (r * 9 + 1) * 1000
     * lies in [1000, 10000) and the cast gives 1000 to 9999; r = 0.5 gives 5.5 * 1000 = 5500.
     */
    private final String generateOrderNo() {
        int random = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "_" + random + "_" + getString(R.string.channel);
    }

    /**
     * Asks the PackageManager for this app's own package info and returns its package name. If the
     * lookup throws, it prints the stack trace and returns null. The result goes into each
     * WechatModel.
     */
    private final String getAppPackageName() {
        try {
            PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Searches vipList for the product whose name equals curVipType and returns its price string.
     * Returns null when no plan matches, for example while vipList is still empty.
     */
    private final String getSelectedPrice() {
        int size = vipList.size();

        for (int i = 0; i < size; i++) {
            VipGoodsModel vipGoodsModel = this.vipList.get(i);
            Intrinsics.checkNotNullExpressionValue(vipGoodsModel, "vipList[i]");
            VipGoodsModel vipGoodsModel2 = vipGoodsModel;
            if (Intrinsics.areEqual(this.curVipType, vipGoodsModel2.getProductName())) {
                return vipGoodsModel2.getProductPrice();
            }
        }

        return null;
    }

    /**
     * Shows the loading indicator and asks the server for the plan list, with the subscription
     * bound to this activity through RxLife. A 200 reply with a non-empty list is appended to
     * vipList, and the labels are filled only when vipList then holds exactly three plans. An
     * empty list, any other count, or a failed request opens the load error dialog.
     */
    private final void loadVipPrices() {
        showLoading("请稍后...");
        RxHttpFormParam query = RxHttp.postForm("api/queryVipPriceByKey");
        query.add("key", "YOUR_WECHAT_APP_ID");
        ((ObservableLife) query.asClass(VipConfigModel.class).to(RxLife.to(this))).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel vipConfigModel) {
                VipConfigModel vipConfigModel2 = vipConfigModel;
                Intrinsics.checkNotNullExpressionValue(vipConfigModel2, "apiModel");
                if (vipConfigModel2.getCode() == 200) {
                    Collection<VipGoodsModel> obj = vipConfigModel2.getObj();
                    Intrinsics.checkNotNullExpressionValue(obj, "tmpList");
                    if (!obj.isEmpty()) {
                        VipActivity.getVipList(VipActivity.this).addAll(obj);
                        // all three plans are needed to fill the page
                        if (VipActivity.getVipList(VipActivity.this).size() == 3) {
                            callRefreshVipPrices(VipActivity.this);
                        } else {
                            callShowLoadErrorDialog(VipActivity.this);
                        }
                    } else {
                        callShowLoadErrorDialog(VipActivity.this);
                    }
                    // Runs after either branch above, but only for a 200 reply.
                    callDismissLoading(VipActivity.this);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                callDismissLoading(VipActivity.this);
                VipActivity.this.callShowLoadErrorDialog(VipActivity.this);
            }
        });
    }

    /**
     * Reports the paid order with the stored user's username and password, the plan code and the
     * order number str. The reply goes to UpdateVipCallback and a failure to
     * UpdateVipErrorCallback. Both receive str so their retries can call this method again with
     * the same order number.
     */
    private final void requestVipUpdate(final String str) {
        RxHttpFormParam query = RxHttp.postForm("api/updateVip");
        query.add("appid", "YOUR_APP_ID");
        UserManager instance = UserManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "UserManager.getInstance()");
        User curUser = instance.getCurUser();
        Intrinsics.checkNotNullExpressionValue(curUser, "UserManager.getInstance().curUser");
        // Username and password are read from UserManager's current user on every call, so a retry
        // sends whatever is stored at that moment.
        query.add("username", curUser.getUsername());
        UserManager instance2 = UserManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance2, "UserManager.getInstance()");
        User curUser2 = instance2.getCurUser();
        Intrinsics.checkNotNullExpressionValue(curUser2, "UserManager.getInstance().curUser");
        query.add("psw", curUser2.getPassword());
        // The plan is sent as the code VipTypeCodec maps curVipType to, the same code the fallback
        // paths store on the user.
        query.add("vipType", VipTypeCodec.toCode(this.curVipType));
        query.add("orderNo", str);
        ((ObservableLife) query.asClass(ApiModel.class).to(RxLife.to(this))).subscribe(new UpdateVipCallback<>(this, str), new UpdateVipErrorCallback<>(this, str));
    }

    /**
     * Dialog for a plan list that can't be used. It can't be dismissed by cancelling; 退出 finishes
     * the activity, and 重试 calls loadVipPrices again, which shows the loading indicator anew.
     */
    private final void showLoadErrorDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int i) {
                dialog.dismiss();
                VipActivity.this.finish();
            }
        });
        builder.addAction(0, "重试", 0, new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int i) {
                dialog.dismiss();
                callLoadVipPrices(VipActivity.this);
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * Starts a WeChat payment of amount i for the selected plan. It builds a WechatModel from a
     * new order number, i as a string, and a description of the form "<plan label text>-<app
     * name>". If no plan name matches, the model stays null and the activity shows a toast and
     * finishes. Otherwise it shows the loading indicator and resets retryCount to 3, so each
     * payment gets its own three update retries.
     */
    private final void startWechatPay(int i) {
        String generateOrderNo = generateOrderNo();
        if (TextUtils.isEmpty(generateOrderNo)) {
            Toast makeText = Toast.makeText(this, "请重新登录", 0);
            makeText.show();
            Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText(…         show()\n        }");
            finish();
            return;
        }
        WechatModel wechatModel = null;
        String str = this.curVipType;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            throw null;
        }
        // Branches on the hash of the name and confirms with equals. Each plan takes its
        // description from its own name label, so 年度会员 reads name2.
        switch (str.hashCode()) {
            case 744280752:
                if (str.equals("年度会员")) {
                    String valueOf = String.valueOf(i);
                    StringBuilder sb = new StringBuilder();
                    TextView textView = (TextView) findCachedView(ResourceIds.name2);
                    Intrinsics.checkNotNullExpressionValue(textView, "name2");
                    sb.append(textView.getText());
                    sb.append('-');
                    sb.append(getString(R.string.app_name));
                    wechatModel = new WechatModel(generateOrderNo, valueOf, sb.toString(), getAppPackageName(), "https://www.baidu.com/");
                    break;
                }
                break;
            case 809701788:
                if (str.equals("月度会员")) {
                    String valueOf2 = String.valueOf(i);
                    StringBuilder sb2 = new StringBuilder();
                    TextView textView2 = (TextView) findCachedView(ResourceIds.name3);
                    Intrinsics.checkNotNullExpressionValue(textView2, "name3");
                    sb2.append(textView2.getText());
                    sb2.append('-');
                    sb2.append(getString(R.string.app_name));
                    wechatModel = new WechatModel(generateOrderNo, valueOf2, sb2.toString(), getAppPackageName(), "https://www.baidu.com/");
                    break;
                }
                break;
            case 845234763:
                if (str.equals("永久会员")) {
                    String valueOf3 = String.valueOf(i);
                    StringBuilder sb3 = new StringBuilder();
                    TextView textView3 = (TextView) findCachedView(ResourceIds.name1);
                    Intrinsics.checkNotNullExpressionValue(textView3, "name1");
                    sb3.append(textView3.getText());
                    sb3.append('-');
                    sb3.append(getString(R.string.app_name));
                    wechatModel = new WechatModel(generateOrderNo, valueOf3, sb3.toString(), getAppPackageName(), "https://www.baidu.com/");
                    break;
                }
                break;
        }
        // Reached when curVipType matches none of the three names.
        if (wechatModel == null) {
            Toast makeText2 = Toast.makeText(this, "会员信息获取失败", 0);
            makeText2.show();
            Intrinsics.checkExpressionValueIsNotNull(makeText2, "Toast\n        .makeText(…         show()\n        }");
            finish();
            return;
        }
        showLoading("正在支付，请稍后...");
        this.retryCount = 3;
        // WechatPayCallback keeps this order number, so the later server update refers to the
        // order that was paid.
        WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID", "YOUR_MCH_ID", "YOUR_WECHAT_PAY_API_KEY", wechatModel, new WechatPayCallback(this, generateOrderNo));
    }

    /**
     * Final step after a payment, on the confirmed path and on both fallback paths. It saves the
     * given user as the current one, turns ads off through AdConfig.adsEnabled, sets RESULT_OK
     * (-1) for the caller and finishes.
     */
    private final void handleOpenVipSuccess(User user) {
        Toast makeText = Toast.makeText(this, "会员开通成功", 0);
        makeText.show();
        Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText(…         show()\n        }");
        UserManager.getInstance().saveUser(user);
        AdConfig.adsEnabled = false;
        setResult(-1);
        finish();
    }

    /**
     * Fills each plan's name, price and original price labels from vipList, choosing the views by
     * product name. It then writes the selected plan's price label into the open button as
     * "<price>  开通VIP". Both prices get the same fixed leading character, and products with a null
     * or unknown name are skipped.
     */
    @SuppressLint({"SetTextI18n"})
    private final void refreshVipPrices() {
        int size = vipList.size();

        for (int i = 0; i < size; i++) {
            VipGoodsModel vipGoodsModel = this.vipList.get(i);
            VipGoodsModel vipGoodsModel2 = vipGoodsModel;
            String productName = vipGoodsModel2.getProductName();
            if (productName != null) {
                // The cases have no break, so a match runs on into the later cases. Each of those
                // tests equals again and does nothing for a different name.
                switch (productName.hashCode()) {
                    case 744280752:
                        if (productName.equals("年度会员")) {
                            TextView textView = (TextView) findCachedView(ResourceIds.name2);
                            textView.setText(vipGoodsModel2.getProductName());
                            TextView textView2 = (TextView) findCachedView(ResourceIds.price2);
                            textView2.setText((char) 165 + vipGoodsModel2.getProductPrice());
                            TextView textView3 = (TextView) findCachedView(ResourceIds.originalPrice2);
                            StringBuilder sb = new StringBuilder();
                            sb.append((char) 165);
                            sb.append(vipGoodsModel2.getProductOriginalPrice());
                            textView3.setText(sb.toString());
                        }
                    case 809701788:
                        if (productName.equals("月度会员")) {
                            TextView textView4 = (TextView) findCachedView(ResourceIds.name3);
                            textView4.setText(vipGoodsModel2.getProductName());
                            TextView textView5 = (TextView) findCachedView(ResourceIds.price3);
                            textView5.setText((char) 165 + vipGoodsModel2.getProductPrice());
                            TextView textView6 = (TextView) findCachedView(ResourceIds.originalPrice3);
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append((char) 165);
                            sb2.append(vipGoodsModel2.getProductOriginalPrice());
                            textView6.setText(sb2.toString());
                        }
                    case 845234763:
                        if (productName.equals("永久会员")) {
                            TextView textView7 = (TextView) findCachedView(ResourceIds.name1);
                            textView7.setText(vipGoodsModel2.getProductName());
                            TextView textView8 = (TextView) findCachedView(ResourceIds.price1);
                            textView8.setText((char) 165 + vipGoodsModel2.getProductPrice());
                            TextView textView9 = (TextView) findCachedView(ResourceIds.originalPrice1);
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append((char) 165);
                            sb3.append(vipGoodsModel2.getProductOriginalPrice());
                            textView9.setText(sb3.toString());
                        }
                    default:
                }
            }
        }

        // The open button copies the price label written in the loop above, so this part must come
        // after it.
        String str = this.curVipType;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            throw null;
        }
        switch (str.hashCode()) {
            case 744280752:
                if (str.equals("年度会员")) {
                    TextView textView10 = (TextView) findCachedView(ResourceIds.openVip);
                    StringBuilder sb4 = new StringBuilder();
                    TextView textView11 = (TextView) findCachedView(ResourceIds.price2);
                    sb4.append(textView11.getText());
                    sb4.append("  开通VIP");
                    textView10.setText(sb4.toString());
                    return;
                }
                return;
            case 809701788:
                if (str.equals("月度会员")) {
                    TextView textView12 = (TextView) findCachedView(ResourceIds.openVip);
                    StringBuilder sb5 = new StringBuilder();
                    TextView textView13 = (TextView) findCachedView(ResourceIds.price3);
                    sb5.append(textView13.getText());
                    sb5.append("  开通VIP");
                    textView12.setText(sb5.toString());
                    return;
                }
                return;
            case 845234763:
                if (str.equals("永久会员")) {
                    TextView textView14 = (TextView) findCachedView(ResourceIds.openVip);
                    StringBuilder sb6 = new StringBuilder();
                    TextView textView15 = (TextView) findCachedView(ResourceIds.price1);
                    sb6.append(textView15.getText());
                    sb6.append("  开通VIP");
                    textView14.setText(sb6.toString());
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Click handler for the three plan layouts, the open button and the agreement text, told apart
     * by comparing the clicked view with each cached view. A plan click stores its name in
     * curVipType, copies its price label into the open button and marks only that layout selected.
     * The selected layout gets a check background and the others a normal one; vipLayout1 uses its
     * own pair of images. A view matching none of these does nothing.
     */
    @SuppressLint({"SetTextI18n"})
    public final void vipBtnClick(View view) {
        // Layout whose background is set after the if-else; both branches that reach the end set
        // it to vipLayout3.
        View lastLayout;

        Intrinsics.checkNotNullParameter(view, "view");
        boolean firstClicked = Intrinsics.areEqual(view, (LinearLayout) findCachedView(ResourceIds.vipLayout1));
        if (firstClicked) {
            this.curVipType = "永久会员";
            TextView textView = (TextView) findCachedView(ResourceIds.openVip);
            Intrinsics.checkNotNullExpressionValue(textView, "openVip");
            StringBuilder sb = new StringBuilder();
            TextView textView2 = (TextView) findCachedView(ResourceIds.price1);
            Intrinsics.checkNotNullExpressionValue(textView2, "price1");
            sb.append(textView2.getText());
            sb.append("  开通VIP");
            textView.setText(sb.toString());
            LinearLayout linearLayout = (LinearLayout) findCachedView(ResourceIds.vipLayout1);
            Intrinsics.checkNotNullExpressionValue(linearLayout, "vipLayout1");
            linearLayout.setSelected(true);
            LinearLayout linearLayout2 = (LinearLayout) findCachedView(ResourceIds.vipLayout2);
            Intrinsics.checkNotNullExpressionValue(linearLayout2, "vipLayout2");
            linearLayout2.setSelected(false);
            LinearLayout linearLayout3 = (LinearLayout) findCachedView(ResourceIds.vipLayout3);
            Intrinsics.checkNotNullExpressionValue(linearLayout3, "vipLayout3");
            linearLayout3.setSelected(false);
            ((LinearLayout) findCachedView(ResourceIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) findCachedView(ResourceIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            lastLayout = findCachedView(ResourceIds.vipLayout3);
        } else {
            // Every view except vipLayout2 is tested here; vipLayout2 is handled after this block.
            if (!Intrinsics.areEqual(view, (LinearLayout) findCachedView(ResourceIds.vipLayout2))) {
                if (Intrinsics.areEqual(view, (LinearLayout) findCachedView(ResourceIds.vipLayout3))) {
                    this.curVipType = "月度会员";
                    TextView textView3 = (TextView) findCachedView(ResourceIds.openVip);
                    Intrinsics.checkNotNullExpressionValue(textView3, "openVip");
                    StringBuilder sb2 = new StringBuilder();
                    TextView textView4 = (TextView) findCachedView(ResourceIds.price3);
                    Intrinsics.checkNotNullExpressionValue(textView4, "price3");
                    sb2.append(textView4.getText());
                    sb2.append("  开通VIP");
                    textView3.setText(sb2.toString());
                    LinearLayout linearLayout4 = (LinearLayout) findCachedView(ResourceIds.vipLayout1);
                    Intrinsics.checkNotNullExpressionValue(linearLayout4, "vipLayout1");
                    linearLayout4.setSelected(false);
                    LinearLayout linearLayout5 = (LinearLayout) findCachedView(ResourceIds.vipLayout2);
                    Intrinsics.checkNotNullExpressionValue(linearLayout5, "vipLayout2");
                    linearLayout5.setSelected(false);
                    LinearLayout linearLayout6 = (LinearLayout) findCachedView(ResourceIds.vipLayout3);
                    Intrinsics.checkNotNullExpressionValue(linearLayout6, "vipLayout3");
                    linearLayout6.setSelected(true);
                    ((LinearLayout) findCachedView(ResourceIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
                    ((LinearLayout) findCachedView(ResourceIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
                    ((LinearLayout) findCachedView(ResourceIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
                    // vipLayout3 sets all three backgrounds itself and returns, skipping the
                    // shared step at the end.
                    return;
                } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ResourceIds.openVip))) {
                    UserManager instance = UserManager.getInstance();
                    Intrinsics.checkNotNullExpressionValue(instance, "UserManager.getInstance()");
                    // A user who is already VIP gets a tip, and no payment starts.
                    if (instance.isVip()) {
                        showTip((QMUITopBarLayout) findCachedView(ResourceIds.topBar), "您已经是会员了");
                        return;
                    }
                    // Null when vipList has no plan named curVipType, for example after a failed
                    // price load. An empty string is refused as well.
                    String price = getSelectedPrice();
                    boolean hasPrice = false;
                    if (price != null && !price.equals("")) {
                        hasPrice = true;
                    }
                    if (!hasPrice) {
                        showErrorTip((QMUITopBarLayout) findCachedView(ResourceIds.topBar), "会员数据加载失败");
                        return;
                    }
                    // The price string is parsed as a whole number and scaled by 100, so "68"
                    // becomes 6800. A price that isn't an integer makes parseInt throw
                    // NumberFormatException.
                    startWechatPay(Integer.parseInt(price) * 100);
                } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ResourceIds.agreementText))) {
                    PrivacyActivity.launcher.start(this, 2);
                }
                return;
            }
            // Reached only when the clicked view is vipLayout2.
            this.curVipType = "年度会员";
            TextView textView5 = (TextView) findCachedView(ResourceIds.openVip);
            Intrinsics.checkNotNullExpressionValue(textView5, "openVip");
            StringBuilder sb3 = new StringBuilder();
            TextView textView6 = (TextView) findCachedView(ResourceIds.price2);
            Intrinsics.checkNotNullExpressionValue(textView6, "price2");
            sb3.append(textView6.getText());
            sb3.append("  开通VIP");
            textView5.setText(sb3.toString());
            LinearLayout linearLayout7 = (LinearLayout) findCachedView(ResourceIds.vipLayout1);
            Intrinsics.checkNotNullExpressionValue(linearLayout7, "vipLayout1");
            linearLayout7.setSelected(false);
            LinearLayout linearLayout8 = (LinearLayout) findCachedView(ResourceIds.vipLayout2);
            Intrinsics.checkNotNullExpressionValue(linearLayout8, "vipLayout2");
            linearLayout8.setSelected(true);
            LinearLayout linearLayout9 = (LinearLayout) findCachedView(ResourceIds.vipLayout3);
            Intrinsics.checkNotNullExpressionValue(linearLayout9, "vipLayout3");
            linearLayout9.setSelected(false);
            ((LinearLayout) findCachedView(ResourceIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findCachedView(ResourceIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check);
            lastLayout = findCachedView(ResourceIds.vipLayout3);
        }
        ((LinearLayout) lastLayout).setBackgroundResource(R.mipmap.login_vip_price_normal);
    }

    /**
     * Returns the view for id i, calling findViewById only on a miss and keeping the result. A
     * lookup that yields null is stored as null, which reads as a miss, so it repeats on every
     * call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    /**
     * Makes the top bar transparent with a back button that finishes the activity, selects 永久会员,
     * strikes through the three original price labels, then calls loadVipPrices. curVipType must
     * be set before the load, because refreshVipPrices, run from the reply, throws while it is
     * null.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ResourceIds.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) findCachedView(ResourceIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        VipActivity.this.finish();
                    }
                });
        this.curVipType = "永久会员";
        LinearLayout linearLayout = (LinearLayout) findCachedView(ResourceIds.vipLayout1);
        linearLayout.setSelected(true);
        // strike through the original prices
        TextView textView = (TextView) findCachedView(ResourceIds.originalPrice1);
        TextView textView2 = (TextView) findCachedView(ResourceIds.originalPrice1);
        // OR-ing in the flag keeps the label's other paint flags.
        textView.setPaintFlags(textView2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView textView3 = (TextView) findCachedView(ResourceIds.originalPrice2);
        TextView textView4 = (TextView) findCachedView(ResourceIds.originalPrice2);
        textView3.setPaintFlags(textView4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView textView5 = (TextView) findCachedView(ResourceIds.originalPrice3);
        TextView textView6 = (TextView) findCachedView(ResourceIds.originalPrice3);
        textView5.setPaintFlags(textView6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        loadVipPrices();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * The static methods from here on let the callback classes in this package reach private
     * members. getCurVipType throws UninitializedPropertyAccessException while no plan is set.
     */
    public static final String getCurVipType(VipActivity vipActivity) {
        String str = vipActivity.curVipType;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("curVipType");
        throw null;
    }

    /**
     * Read together with setRetryCount by both update callbacks to count retries down.
     */
    public static final int getRetryCount(VipActivity vipActivity) {
        return vipActivity.retryCount;
    }

    public static final ArrayList getVipList(VipActivity vipActivity) {
        return vipActivity.vipList;
    }

    /**
     * Hides the loading indicator shown by loadVipPrices or startWechatPay.
     */
    public static final void callDismissLoading(VipActivity vipActivity) {
        vipActivity.hideLoading();
    }

    public static final void callHandleOpenVipSuccess(VipActivity vipActivity, User user) {
        vipActivity.handleOpenVipSuccess(user);
    }

    public static final void callLoadVipPrices(VipActivity vipActivity) {
        vipActivity.loadVipPrices();
    }

    public static final void callRefreshVipPrices(VipActivity vipActivity) {
        vipActivity.refreshVipPrices();
    }

    /**
     * Called by the retry tasks and by WechatPayResultTask after a successful payment.
     */
    public static final void callRequestVipUpdate(VipActivity vipActivity, String str) {
        vipActivity.requestVipUpdate(str);
    }

    public static final void callShowErrorTip(VipActivity vipActivity, View view, String str) {
        vipActivity.showErrorTip(view, str);
    }

    public static final void callShowLoadErrorDialog(VipActivity vipActivity) {
        vipActivity.showLoadErrorDialog();
    }

    public static final void setRetryCount(VipActivity vipActivity, int i) {
        vipActivity.retryCount = i;
    }
}
