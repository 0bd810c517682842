/*
 * Hosts a mini program page on top of the base web activity and configures it from a per-applet
 * JSON entry. The entry is stored in the "hc_mobile_keep_mini_list" preferences under the intent's
 * "miniId" extra. onCreate picks one of two headers: a configurable title bar inserted at the top
 * of the main content group, or a small floating capsule in the web view's parent group. Either
 * initializer may switch on full screen, which isImmersionShow reports and which moves the header
 * below the status bar. The capsule's menu control leads through clickMore and process to
 * shortCutO, which asks the launcher to pin a home-screen shortcut back to this applet.
 */
package com.lorsabex.hcmobile.plugins.local;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.net.DownInfo;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.util.ImageUtil;
import com.lorsabex.hcmobile.util.IntentUtil;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.inner_hcmobile.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Field;

public class AbsMiniActivity extends MainActivity {
    /**
     * Status bar height in pixels, shared by all instances; -1 means it has not been read yet, and
     * it stays -1 if the lookup fails.
     */
    private static int sStatusBarHeight = -1;
    /**
     * Set by whichever header initializer runs when the stored full-screen flag is on;
     * isImmersionShow returns it, and both initializers read it to push their header below the
     * status bar.
     */
    protected boolean mIsFullScreen = false;
    /**
     * True only while super.onCreate runs, so loadUrl ignores any load requested during the base
     * setup.
     */
    private boolean skipLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Raised before the base onCreate so loadUrl calls made inside it return early, and
        // lowered right after so later loads go through.
        skipLoad = true;
        super.onCreate(savedInstanceState);
        skipLoad = false;

        String miniId = getIntent().getStringExtra("miniId");
        SharedPreferences preferences = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE);
        String miniInfo = preferences.getString(miniId, null);
        String hasBarTitle = JsonUtil.getJsonString(miniInfo, "hasBarTitle");
        // Only the exact string "true" selects the title-bar layout; any other value, or none at
        // all, selects the floating capsule.
        if ("true".equals(hasBarTitle)) {
            initIconViewWithTitle();
        } else {
            initIconView();
        }
    }

    /**
     * Builds the configurable title bar from the entry's "titleConfig" object and places it as the
     * first child of the main content group, replacing any earlier bar that carries the same id.
     * Its text, colors and the visibility of its controls each come from one titleConfig field,
     * and a missing field leaves the layout's default.
     */
    void initIconViewWithTitle() {
        SharedPreferences preferences = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE);
        String miniId = getIntent().getStringExtra("miniId");
        String title = JsonUtil.getJsonString(preferences.getString(miniId, null), "titleConfig", "toolbarTitle");
        String backColor = JsonUtil.getJsonString(preferences.getString(miniId, null), "titleConfig", "toolbarBackColor");
        String showBackButton = JsonUtil.getJsonString(preferences.getString(miniId, null), "titleConfig", "isShowBackBtn");
        String hideToolBar = JsonUtil.getJsonString(preferences.getString(miniId, null), "titleConfig", "isHideToolBar");
        String hideFunctionButton = JsonUtil.getJsonString(preferences.getString(miniId, null), "titleConfig", "isHideFunctionButton");
        String hideButtonLine = JsonUtil.getJsonString(preferences.getString(miniId, null), "titleConfig", "isHideButtonLine");
        String titleColor = JsonUtil.getJsonString(preferences.getString(miniId, null), "titleConfig", "toolbarTitleColor");
        // The top-level isFullScreen wins; the nested result.isFullScreen is read only when the
        // top-level value is missing or empty.
        String isFullScreen = JsonUtil.getJsonString(preferences.getString(miniId, null), "isFullScreen");
        if (TextUtils.isEmpty(isFullScreen)) {
            isFullScreen = JsonUtil.getJsonString(preferences.getString(miniId, null), "result", "isFullScreen");
        }
        // Any non-empty value other than "0" or "false" turns full screen on, so "1", "true" or
        // "yes" all enable it; the status bar font is also switched to dark.
        if (!TextUtils.isEmpty(isFullScreen) && !"0".equals(isFullScreen) && !"false".equals(isFullScreen)) {
            System.out.println(backColor);
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
            mIsFullScreen = true;
        }
        View rootMiniActionView = this.getLayoutInflater().inflate(R.layout.layout_sign_title, null, false);
        TextView textTitle = rootMiniActionView.findViewById(R.id.hc_mini_title);

        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        } else {
            textTitle.setText("");
        }

        // The '#' prefix is optional here, but exactly six hex digits are required: "#1A2B3C"
        // becomes 0x1A2B3C, and OR-ing 0xff000000 makes it the opaque 0xFF1A2B3C. An eight-digit
        // ARGB value or a three-digit short form is skipped, and the layout's own background
        // stays.
        if (!TextUtils.isEmpty(backColor)) {
            if (backColor.startsWith("#")) {
                backColor = backColor.substring(1);
            }
            if (backColor.length() == 6) {
                try {
                    rootMiniActionView.setBackgroundColor(0xff000000 | Integer.parseInt(backColor, 16));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Unlike the background, the title color is applied only when written with a leading '#'
        // and six hex digits; "1A2B3C" without '#' leaves the layout's text color unchanged.
        if (!TextUtils.isEmpty(titleColor)) {
            if (titleColor.startsWith("#")) {
                titleColor = titleColor.substring(1);
                if (titleColor.length() == 6) {
                    try {
                        textTitle.setTextColor(0xff000000 | Integer.parseInt(titleColor, 16));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // The back control is hidden only for "false" or "0"; any other value, or none, keeps it
        // visible.
        if (!TextUtils.isEmpty(showBackButton)) {
            if ("false".equals(showBackButton) || "0".equals(showBackButton)) {
                rootMiniActionView.findViewById(R.id.hc_mini_click_left).setClickable(false);
                rootMiniActionView.findViewById(R.id.hc_mini_click_left).setVisibility(View.INVISIBLE);
            }
        }
        //隐藏标题栏
        if (!TextUtils.isEmpty(hideToolBar)) {
            // Only "true" or "1" hides the bar, and GONE also removes its height from the layout.
            if ("true".equals(hideToolBar) || "1".equals(hideToolBar)) {
                rootMiniActionView.setVisibility(View.GONE);
            }
        }
        //更多按钮
        if (TextUtils.isEmpty(hideFunctionButton) == false) {
            // Only "true" or "1" hides it; INVISIBLE keeps the button's slot, so the rest of the
            // bar does not shift.
            if ("true".equals(hideFunctionButton) || "1".equals(hideFunctionButton)) {
                rootMiniActionView.findViewById(R.id.hc_mini_click_right).setClickable(false);
                rootMiniActionView.findViewById(R.id.hc_mini_click_right).setVisibility(View.INVISIBLE);
            }

        }
        if (TextUtils.isEmpty(hideButtonLine) == false) {
            if ("true".equals(hideButtonLine) || "1".equals(hideButtonLine)) {
                rootMiniActionView.findViewById(R.id.hc_mini_button_line).setClickable(false);
                rootMiniActionView.findViewById(R.id.hc_mini_button_line).setVisibility(View.INVISIBLE);
            }
        }

        // Without a launch URL or a stored entry, the bar is built but never attached, so the page
        // has no header, although full screen may already be on by this point.
        String lauchUrl = JsonUtil.getJsonString(preferences.getString(miniId, null), "lauchUrl");
        if (TextUtils.isEmpty(lauchUrl)) {
            return;
        }
        String miniInfo = preferences.getString(miniId, null);
        if (TextUtils.isEmpty(miniInfo)) {
            Log.d("powyin", "no mini info skip");
            return;
        }

        // In full screen the page draws under the status bar, so the colored background view gets
        // a top margin equal to the status bar height.
        if (isImmersionShow()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootMiniActionView.findViewById(R.id.hc_mini_back_color).getLayoutParams();
            layoutParams.topMargin = getStatusBarHeight(this);
        }
        // The shared id marks the bar so the loop below can find and remove a bar added by an
        // earlier call before this one is inserted at index 0.
        rootMiniActionView.setId(R.id.hc_app_title_uni);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout hcMobileMainViewGroup = findViewById(R.id.hc_mobile_main_view_group_content);
        int count = hcMobileMainViewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            if (hcMobileMainViewGroup.getChildAt(i).getId() == R.id.hc_app_title_uni) {
                hcMobileMainViewGroup.removeViewAt(i);
                count = hcMobileMainViewGroup.getChildCount();
            }
        }
        hcMobileMainViewGroup.addView(rootMiniActionView, 0, rootParams);

        // Both bar controls defer to the page: they run navigator.miniProgram's clickBack or
        // clickMore in the web view, wrapped in a JavaScript try/catch so a page lacking them only
        // logs the error.
        rootMiniActionView.findViewById(R.id.hc_mini_click_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSystemWebView.loadUrl("javascript:try{navigator.miniProgram.clickBack();}catch(e){console.log(e)}");
            }
        });

        rootMiniActionView.findViewById(R.id.hc_mini_click_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSystemWebView.loadUrl("javascript:try{navigator.miniProgram.clickMore();}catch(e){console.log(e)}");
            }
        });
    }

    /**
     * Builds the floating capsule for applets without a title bar: a 98 by 32 dp view pinned to
     * the top right of the web view's parent group. Full screen is read the same way as for the
     * title bar, and it stops without adding the capsule when the launch URL or stored entry is
     * missing.
     */
    void initIconView() {
        SharedPreferences preferences = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE);
        String miniId = getIntent().getStringExtra("miniId");
        String isFullScreen = JsonUtil.getJsonString(preferences.getString(miniId, null), "isFullScreen");
        if (TextUtils.isEmpty(isFullScreen)) {
            isFullScreen = JsonUtil.getJsonString(preferences.getString(miniId, null), "result", "isFullScreen");
        }
        if (!TextUtils.isEmpty(isFullScreen) && !"0".equals(isFullScreen) && !"false".equals(isFullScreen)) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
            mIsFullScreen = true;
        }

        String lauchUrl = JsonUtil.getJsonString(preferences.getString(miniId, null), "lauchUrl");
        if (TextUtils.isEmpty(lauchUrl)) {
            return;
        }
        String miniInfo = preferences.getString(miniId, null);
        if (TextUtils.isEmpty(miniInfo)) {
            Log.d("powyin", "no mini info skip");
            return;
        }

        View rootMiniActionView = this.getLayoutInflater().inflate(R.layout.layout_sign, null, false);
        // dp_1 resolves to one dp in pixels, so at a density of 3.0 the capsule is 294 by 96 px,
        // with a 15 px top margin and a 30 px right margin.
        float density = getResources().getDimension(R.dimen.dp_1);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams((int) (density * 98), (int) (density * 32));
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rootParams.topMargin = (int) (density * 5);
        // In full screen the 5 dp margin is replaced by 2 dp plus the status bar height, e.g. 6 px
        // + 72 px = 78 px at density 3.0 with a 72 px bar.
        if (isImmersionShow()) {
            rootParams.topMargin = (int) (density * 2) + getStatusBarHeight(this);
        }
        rootParams.rightMargin = (int) (density * 10);
        mSystemWebView.getParentGroup().addView(rootMiniActionView, rootParams);

        rootMiniActionView.findViewById(R.id.hc_mini_click_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickMore runs as a task posted to the application's handler rather than
                // directly inside the click callback.
                HcmobileApp.getHandle().post(new Runnable() {
                    @Override
                    public void run() {
                        clickMore();
                    }
                });
            }
        });

        rootMiniActionView.findViewById(R.id.hc_mini_click_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The other capsule control closes this activity.
                AbsMiniActivity.this.finish();
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // Drops every URL requested while skipLoad is set, that is, during the base onCreate.
        if (skipLoad) return;
        super.loadUrl(url);
    }


    @Override
    public boolean onInterceptImmersion() {
        return true;
    }

    @Override
    public boolean isImmersionShow() {
        return mIsFullScreen;
    }

    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight(Context context) {
        // The height is looked up once per process: reflection reads the integer id of the
        // platform's internal status_bar_height dimension, and its pixel size is cached in the
        // static field. If any step throws, the field stays -1, -1 is returned and the next call
        // tries again.
        if (sStatusBarHeight < 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int id = Integer.parseInt(field.get(obj).toString());
                sStatusBarHeight = context.getResources().getDimensionPixelSize(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sStatusBarHeight;
    }

    /**
     * Opens a bottom sheet showing the applet's name and icon from the stored entry's "result"
     * object, and returns without any UI when the miniId, launch URL or entry is missing. Its
     * add-to-home action dismisses the sheet, resolves the icon to a local file path or null, and
     * hands the result to process.
     */
    private void clickMore() {

        SharedPreferences preferences = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_keep_mini_list", Context.MODE_PRIVATE);
        final String miniId = getIntent().getStringExtra("miniId");
        if (TextUtils.isEmpty(miniId)) {
            return;
        }

        String lauchUrl = JsonUtil.getJsonString(preferences.getString(miniId, null), "lauchUrl");
        if (TextUtils.isEmpty(lauchUrl)) {
            return;
        }
        String miniInfo = preferences.getString(miniId, null);
        if (TextUtils.isEmpty(miniInfo)) {
            Log.d("powyin", "no mini info skip");
            return;
        }
        // The icon and name come from the "result" object. The shortcut id, sent back as "miniId",
        // is the key of the stored info, the unique code; an applet opened offline has no "result".
        final String miniUniqueCode = miniId;
        final String miniIcon = JsonUtil.getJsonString(miniInfo, "result", "logoUrl");
        final String miniName = JsonUtil.getJsonString(miniInfo, "result", "name");

        // The transparent window background and the full-width, bottom-gravity attributes let the
        // layout draw its own sheet along the screen's bottom edge.
        final AppCompatDialog dialogPanal = new AppCompatDialog(AbsMiniActivity.this);
        dialogPanal.setContentView(R.layout.layout_info_mini_note_panal);
        if (dialogPanal.getWindow() != null) {
            dialogPanal.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = dialogPanal.getWindow().getAttributes();
            if (attributes != null) {
                attributes.gravity = Gravity.BOTTOM;
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogPanal.getWindow().setAttributes(attributes);
            }
        }

        // An empty icon leaves the layout's placeholder image; otherwise Glide loads whatever
        // location the string holds.
        if (!TextUtils.isEmpty(miniIcon)) {
            Glide.with(this).load(miniIcon).into((ImageView) dialogPanal.findViewById(R.id.hc_mini_icon));
        }
        ((TextView) dialogPanal.findViewById(R.id.hc_mini_name)).setText(miniName);

        // Captured for the download callbacks, which run after the sheet has been dismissed.
        final AbsMiniActivity activity = AbsMiniActivity.this;
        dialogPanal.findViewById(R.id.hc_mini_add_short_cut_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPanal.dismiss();
                if (!TextUtils.isEmpty(miniIcon)) {
                    // Only values starting with "http" are downloaded; anything else is passed on
                    // as a local file path, whose existence shortCutO checks.
                    if (miniIcon.startsWith("http")) {
                        HttpManager.fileDownLoad(miniIcon, 0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DownInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(DownInfo downInfo) {
                                // FINISH passes the downloaded file's absolute path; ERROR, like
                                // onError, continues with a null icon so the shortcut falls back
                                // to the app icon. Any other status is ignored.
                                switch (downInfo.status) {
                                    case ERROR:
                                        process(activity, miniName, null, miniUniqueCode);
                                        break;
                                    case FINISH:
                                        process(activity, miniName, downInfo.localFilePath.getAbsolutePath(), miniUniqueCode);
                                        break;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                process(activity, miniName, null, miniUniqueCode);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    } else {
                        process(activity, miniName, miniIcon, miniUniqueCode);
                    }
                } else {
                    process(activity, miniName, null, miniUniqueCode);
                }
            }
        });
        dialogPanal.show();
    }

    /**
     * On API 26 and later, pins the shortcut and then, unless turned off, shows a centered note
     * dialog. Its actions can open the permission settings screen or a full-screen illustrated
     * help dialog. Older systems get only a toast saying desktop shortcuts are unsupported.
     */
    private void process(final Activity activity, String miniName, String miniIcon, String miniUniqueCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shortCutO(activity, miniName, miniIcon, miniUniqueCode);

            final SharedPreferences shared = HcmobileApp.getApplication().getSharedPreferences("hc_mobile_sign_note_for_mini", Context.MODE_PRIVATE);
            // need_show defaults to true, so the note appears after every pin request until the
            // user turns it off with the toggle below.
            if (shared.getBoolean("need_show", true)) {
                final AppCompatDialog dialog = new AppCompatDialog(AbsMiniActivity.this);
                dialog.setContentView(R.layout.layout_info_mini_note);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    if (attributes != null) {
                        attributes.gravity = Gravity.CENTER;
                        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(attributes);
                    }
                }

                dialog.findViewById(R.id.sign_click_note_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the toggle icon as selected when the stored flag was true, then
                        // stores the inverse. A first tap selects the icon and stores false, so
                        // the dialog is not shown again; a second tap clears the icon and stores
                        // true.
                        boolean needShow = shared.getBoolean("need_show", true);
                        dialog.findViewById(R.id.sign_click_note_no_icon).setSelected(needShow);
                        shared.edit().putBoolean("need_show", !needShow).apply();
                    }
                });

                dialog.findViewById(R.id.sign_click_info_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.sign_click_info_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        try {
                            // Started from the application context; any exception from building or
                            // launching the settings intent only prints a stack trace, since the
                            // dialog is already gone.
                            HcmobileApp.getApplication().startActivity(IntentUtil.getPermissionSettingIntent());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                dialog.findViewById(R.id.sign_click_note_more_info_click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A full-screen help dialog whose two illustrations are sized to the
                        // container width once layout has run.
                        final AppCompatDialog appCompatDialog = new AppCompatDialog(AbsMiniActivity.this);
                        appCompatDialog.setContentView(R.layout.layout_info_mini_action);
                        if (appCompatDialog.getWindow() != null) {
                            appCompatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            WindowManager.LayoutParams attributes = appCompatDialog.getWindow().getAttributes();
                            if (attributes != null) {
                                attributes.gravity = Gravity.CENTER;
                                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                appCompatDialog.getWindow().setAttributes(attributes);
                            }
                        }

                        // The listener fires on every layout pass, and the height checks inside
                        // keep the work to the first pass that has a width.
                        appCompatDialog.findViewById(R.id.hc_mobile_dialog_sign).getViewTreeObserver()
                                .addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            // 按图片宽高比设置两张说明图的高度
                                            @Override
                                            public void onGlobalLayout() {
                                                int width = appCompatDialog.findViewById(R.id.hc_mobile_dialog_sign).getWidth();
                                                View viewTop = appCompatDialog.findViewById(R.id.hc_mobile_dialog_sign1);
                                                ViewGroup.LayoutParams layoutParams1 = viewTop.getLayoutParams();
                                                // Height is set only while still non-positive, so
                                                // later passes skip the decode, and the 1F factor
                                                // forces float division. For a 600 by 300 image in a
                                                // 1080 px wide container: 300 / 600 * 1080 = 540 px.
                                                if (layoutParams1.height <= 0) {
                                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hc_mobile_dialog_sign1);
                                                    layoutParams1.height = (int) (1F * bitmap.getHeight() / bitmap.getWidth() * width);
                                                    // The decoded bitmap is needed only for its
                                                    // dimensions and is recycled right away.
                                                    bitmap.recycle();
                                                    viewTop.setLayoutParams(layoutParams1);
                                                }

                                                View viewBottom = appCompatDialog.findViewById(R.id.hc_mobile_dialog_sign2);
                                                ViewGroup.LayoutParams layoutParams2 = viewBottom.getLayoutParams();
                                                if (layoutParams2.height <= 0) {
                                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hc_mobile_dialog_sign2);
                                                    layoutParams2.height = (int) (1F * bitmap.getHeight() / bitmap.getWidth() * width);
                                                    bitmap.recycle();
                                                    viewBottom.setLayoutParams(layoutParams2);
                                                }
                                            }
                                        }
                                );

                        appCompatDialog.show();
                    }
                });
                dialog.show();
            }
        } else {
            Toast.makeText(this, "当前系统版本不支持添加桌面快捷方式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests a pinned launcher shortcut whose id is the applet key and whose intent opens
     * MiniEnterActivity with that key as "miniId". It returns silently when the launcher can't pin
     * shortcuts, and the label falls back to a fixed default name when miniName is empty.
     */
    public static void shortCutO(Activity activity, String miniName, String miniIcon, String miniUniqueCode) {
        ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
        Log.e("powyin", "启动器是否支持固定快捷方式:26 " + (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()));

        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) {
            return;
        }

        Intent shortcutIntent = new Intent(activity, MiniEnterActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.putExtra("miniId", miniUniqueCode);

        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, miniUniqueCode);
        if (!TextUtils.isEmpty(miniName)) {
            builder.setShortLabel(miniName);
            builder.setLongLabel(miniName);
        } else {
            builder.setShortLabel("中控小程序");
            builder.setLongLabel("中控小程序");
        }
        // The app's own icon is used unless miniIcon names an existing file that
        // ImageUtil.getBitmap decodes to a non-null bitmap, requested at 144 by 144.
        if (!TextUtils.isEmpty(miniIcon)) {
            File file = new File(miniIcon);
            if (file.exists()) {
                Bitmap bitmap = ImageUtil.getBitmap(file, 144, 144);
                if (bitmap != null) {
                    builder.setIcon(Icon.createWithBitmap(bitmap));
                } else {
                    builder.setIcon(Icon.createWithResource(activity, R.mipmap.icon));
                }
            } else {
                builder.setIcon(Icon.createWithResource(activity, R.mipmap.icon));
            }
        } else {
            builder.setIcon(Icon.createWithResource(activity, R.mipmap.icon));
        }
        builder.setIntent(shortcutIntent);
        // The launcher sends this broadcast once the pin succeeds, and CallBackReceiver only logs
        // it; FLAG_IMMUTABLE stops the sender from filling in the intent.
        Intent intentSucess = new Intent(activity, CallBackReceiver.class);
        PendingIntent callBack = PendingIntent.getBroadcast(activity, 0, intentSucess, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        shortcutManager.requestPinShortcut(builder.build(), callBack.getIntentSender());
    }


    /**
     * Receives the pin-success broadcast and only writes a log line.
     */
    static class CallBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("powyin", "onReceive: 固定快捷方式的回调");
        }
    }
}
