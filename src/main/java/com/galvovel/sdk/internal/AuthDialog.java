package com.galvovel.sdk.internal;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovel.sdk.NovaUser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's login and account UI: an overlay view tree ({@link SafeAreaLayout} root) inside the
 * current Activity's content. {@code step}: 1 closed, 2 login, 3 register, 4 account center,
 * 5 phone number, 6 OTP code. Confirm dialogs and notices are drawn from {@code pendingAction}.
 */
public final class AuthDialog {
    /** Live form texts kept across rebuilds; the first eight are cleared on cancel and login. */
    public static final String[] FORM_KEYS = {"login_user", "login_pass", "reg_user", "reg_pass", "reg_confirm",
            "phone", "otp_code", "bind_user", "bind_pass", "bind_confirm", "old_pass", "new_pass", "new_confirm"};
    static final int TEXT = 0xFFE6EBF5, SUB = 0xFF99A6BD, BLUE = 0xFF3D87F5, GREEN = 0xFF2EA170, RED = 0xFFD1524A,
            GREY = 0xFF3A3F4B;
    static final int[] SOCIAL = {0, 0xFFDB4437, 0xFF1877F2, 0xFF000000};
    static final String[] TITLES = {null, null, "login_title", "reg_title", "account_title", "phone_title", "otp_title"};

    public final SdkContext core;
    public Activity activity;
    public ViewFactory factory;
    public View content;
    public final ArrayList<ScrollView> scrollViews = new ArrayList<>();
    public int lastBottomInset;
    public int systemUiVisibility;
    public FloatingButton floatingButton;
    public View bannerView;
    public View spinner;
    public TextView countdownView;
    public final Runnable deleteCountdown = new CountdownTask(this);
    /** OTP resend ticker of step 6. */
    public final Runnable resendTicker = this::tickResend;
    public InputField otpInput;
    public ActionButton selected;
    public int step = 1;
    public boolean busy;
    public String message = "";
    public final HashMap<String, String> fields = new HashMap<>();
    public ConfirmSpec pendingAction;
    public boolean changePasswordOpen;
    public boolean loginPending;
    public boolean deleteRequested;
    public boolean phoneVerifyRequired;
    public String maskedPhone = "";
    public long resendAt;
    public boolean floatVisible = true;

    SafeAreaLayout root;
    LinearLayout form;
    TextView titleView, messageView, bannerText;
    View confirmView;
    ActionButton primary, resendButton;
    InputField userInput, passInput, confirmInput, phoneInput;
    final ArrayList<View> controls = new ArrayList<>();

    public AuthDialog(SdkContext core) {
        this.core = core;
    }

    /** (Re)binds the overlay to a resumed activity. */
    public void attach(Activity a) {
        if (a == null || (a == activity && root != null && root.getParent() != null)) return;
        activity = a;
        buildLayout();
        refresh();
        if (pendingAction != null) showPendingState();
    }

    /** Builds the empty view tree (card, spinner, banner) and adds it to the activity content. */
    public void buildLayout() {
        if (activity == null) activity = ActivityTracker.instance.getCurrentActivity();
        if (activity == null) return;
        hide();
        release();
        factory = new ViewFactory(activity);
        root = new SafeAreaLayout(activity, this);
        FrameLayout dim = new FrameLayout(activity);
        dim.setBackgroundColor(0x99000000);
        dim.setClickable(true);
        dim.setFocusableInTouchMode(true);
        ScrollView sv = new ScrollView(activity);
        sv.setFillViewport(true);
        scrollViews.add(sv);
        FrameLayout holder = new FrameLayout(activity);
        DialogLayout card = card();
        messageView = text(card, "", 14, 0xFFF0B45A);
        messageView.setGravity(Gravity.CENTER);
        form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        card.addView(form);
        holder.addView(card, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        sv.addView(holder, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        dim.addView(sv, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        dim.setVisibility(View.GONE);
        root.addView(content = dim, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        FrameLayout box = new FrameLayout(activity);
        box.setBackground(ViewFactory.roundedBackground(0xCC000000, dp(12)));
        box.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        box.setVisibility(View.GONE);
        root.addView(spinner = box, new FrameLayout.LayoutParams(dp(72), dp(72), Gravity.CENTER));
        LinearLayout bar = factory.createLayout();
        bar.setBackgroundColor(0xF0B03A34);
        bar.setPadding(dp(14), dp(8), dp(10), dp(8));
        bar.addView(bannerText = factory.createTextView("", 14, TEXT, false), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        ActionButton sw = new ActionButton(factory, Strings.translate("btn_switch"), GREY, 14);
        sw.setOnClickListener(new SwitchAccountClickListener(this));
        bar.addView(sw, new LinearLayout.LayoutParams(WRAP_CONTENT, dp(38)));
        bar.setVisibility(View.GONE);
        root.addView(bannerView = bar, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP));
        root.addOnLayoutChangeListener(new LayoutChangeListener(this));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(root, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    /** Removes the overlay from its activity; the state is kept. */
    public void hide() {
        MainThread.getMainHandler().removeCallbacks(resendTicker);
        MainThread.getMainHandler().removeCallbacks(deleteCountdown);
        if (root != null && root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
    }

    /** Drops every view reference so the activity can be collected. */
    public void release() {
        root = null;
        content = spinner = bannerView = confirmView = null;
        form = null;
        titleView = messageView = bannerText = countdownView = null;
        floatingButton = null;
        otpInput = userInput = passInput = confirmInput = phoneInput = null;
        primary = resendButton = selected = null;
        factory = null;
        scrollViews.clear();
        controls.clear();
    }

    boolean ensureRoot() {
        if (root == null || root.getParent() == null) buildLayout();
        return root != null && root.getParent() != null;
    }

    public boolean isShowing() {
        return root != null && root.getParent() != null
                && (step != 1 || (spinner != null && spinner.getVisibility() == View.VISIBLE));
    }

    /** Shows the card for {@code step} (hidden at step 1) and the floating button state. */
    public void refresh() {
        if (!ensureRoot()) return;
        boolean open = step != 1;
        content.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            spinner.setVisibility(View.GONE);
            updateForm();
            updateMessage();
            content.requestFocus();
        }
        updateFloat();
    }

    public void updateLayout() {
        if (root != null) root.requestLayout();
    }

    public void updateTitle() {
        if (titleView != null) titleView.setText(step > 1 ? Strings.translate(TITLES[step]) : "");
    }

    public void updateMessage() {
        if (messageView == null) return;
        messageView.setText(message);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        // The message heads the card; a shown one scrolls the card back to it.
        if (messageView.getVisibility() == View.VISIBLE) {
            for (ScrollView sv : scrollViews) sv.scrollTo(0, 0);
        }
    }

    /** Disables the controls while busy; the tapped button shows its spinner. */
    public void updateButtons() {
        for (View v : controls) {
            v.setEnabled(!busy);
            if (v instanceof ActionButton) {
                ActionButton b = (ActionButton) v;
                boolean spin = busy && b == selected;
                b.spinner.setVisibility(spin ? View.VISIBLE : View.GONE);
                b.label.setVisibility(spin ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /** Rebuilds the controls of the current step. */
    public void updateForm() {
        if (form == null) return;
        form.removeAllViews();
        controls.clear();
        primary = resendButton = null;
        otpInput = userInput = passInput = confirmInput = phoneInput = null;
        countdownView = null;
        LinearLayout head = factory.createLayout();
        head.addView(titleView = factory.createTextView("", 20, TEXT, true), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        form.addView(head);
        SdkConfig sc = core.serverConfig;
        NovaUser u = core.currentUser;
        if (step == 2) {
            if (sc.ageRating > 0) {
                TextView age = factory.createTextView(sc.ageRating + "+", 13, TEXT, true);
                age.setBackground(ViewFactory.roundedBackground(0xFFE08A1E, dp(6)));
                age.setPadding(dp(8), dp(4), dp(8), dp(4));
                age.setOnClickListener(new AgeRatingClickListener(this, sc.ageRating));
                head.addView(age);
            }
            if (core.config.loginCancelable) {
                TextView x = factory.createTextView(Strings.translate("btn_close"), 14, SUB, false);
                x.setPadding(dp(12), dp(4), 0, dp(4));
                x.setOnClickListener(guard(new CancelRunnable(this)));
                head.addView(x);
            }
            if (allowed("account")) {
                userInput = input("lbl_account", "ph_account", false, "login_user");
                passInput = input("lbl_password", "ph_password", true, "login_pass");
                primary = button("btn_login", BLUE, new ActionClickListener(this));
                if (sc.forgotUrl.length() > 0) link("forgot_password", new ForgotPasswordClickListener(this));
                link("btn_register", guard(new OpenRegisterTask(this, userInput)));
            }
            boolean label = false;
            for (int i = 1; i < 5; i++) {
                String type = LoginTypeValidator.LOGIN_TYPES[i];
                if (!allowed(type)) continue;
                if (!label && i < 4) text(form, Strings.translate("or_login_with"), 13, SUB).setGravity(Gravity.CENTER);
                label |= i < 4;
                option("btn_" + type, i < 4 ? SOCIAL[i] : GREEN, new ActionTask(this, type));
            }
            if (sc.termsUrl.length() > 0 || sc.privacyUrl.length() > 0) {
                String t = Strings.translate("terms"), p = Strings.translate("privacy");
                String s = Strings.format("terms_agree", "terms", t, "privacy", p);
                SpannableString span = new SpannableString(s);
                int ti = s.indexOf(t), pi = s.indexOf(p);
                if (ti >= 0 && sc.termsUrl.length() > 0) span.setSpan(new LinkSpan(this, sc.termsUrl), ti, ti + t.length(), 0);
                if (pi >= 0 && sc.privacyUrl.length() > 0) span.setSpan(new LinkSpan(this, sc.privacyUrl), pi, pi + p.length(), 0);
                TextView terms = text(form, span, 12, SUB);
                terms.setGravity(Gravity.CENTER);
                terms.setMovementMethod(LinkMovementMethod.getInstance());
            }
            SessionStore st = core.getStorage();
            // No server config and no cached one: offer a config reload; a failed resume offers a retry.
            boolean noConfig = core.initialized && st != null && st.getValue("nova_config_cache").length() == 0;
            if (noConfig || loginPending) {
                text(form, Strings.translate("conn_error_title"), 13, RED).setGravity(Gravity.CENTER);
                button("btn_retry", GREY, guard(noConfig ? new ReloadTask(this) : new SessionRestoreTask(this)));
            }
        } else if (step == 3) {
            userInput = input("lbl_account", "ph_account", false, "reg_user");
            passInput = input("lbl_password", "ph_password", true, "reg_pass");
            confirmInput = input("lbl_confirm", "lbl_confirm", true, "reg_confirm");
            primary = button("btn_register", BLUE, new ActionClickListener(this));
            link("btn_back", guard(new BackToLoginTask(this)));
        } else if (step == 4 && u != null) {
            text(form, Strings.translate("cur_account") + " " + u.getDisplayName(), 15, TEXT);
            text(form, Strings.translate("cur_login") + " " + u.getLoginType(), 14, SUB);
            text(form, Strings.translate("lbl_uid") + " " + u.getUid(), 14, SUB);
            if (u.isPhoneVerified()) {
                text(form, Strings.translate("lbl_phone") + ": " + u.getPhone() + "  " + Strings.translate("phone_verified_tag"), 14, GREEN);
            } else if (!"off".equals(PhoneUtils.normalizeVerifyMode(sc.phoneVerifyMode))) {
                button("btn_verify_phone", GREY, guard(new VerifyPhoneTask(this)));
            }
            if (!u.isBound()) {
                text(form, Strings.translate("bind_hint"), 13, SUB);
                InputField a = input("lbl_account", "ph_account", false, "bind_user");
                InputField p = input("lbl_password", "ph_password", true, "bind_pass");
                InputField c = input("lbl_confirm", "lbl_confirm", true, "bind_confirm");
                option("btn_bind", BLUE, new BindPasswordTask(this, a, p, c));
            } else {
                text(form, Strings.translate("bind_done_label") + " " + u.getUsername(), 14, TEXT);
                link("chpwd_title", guard(new ChangePasswordToggleTask(this)));
                if (changePasswordOpen) {
                    InputField o = input("lbl_old_password", "lbl_old_password", true, "old_pass");
                    InputField n = input("lbl_new_password", "ph_password", true, "new_pass");
                    InputField c = input("lbl_confirm", "lbl_confirm", true, "new_confirm");
                    option("btn_change_password", BLUE, new ChangePasswordTask(this, o, n, c));
                }
            }
            button("btn_switch", GREY, guard(new SwitchAccountTask(core)));
            button("btn_logout", GREY, guard(new LogoutDialogTask(this)));
            if (sc.supportUrl.length() > 0) button("btn_support", GREY, guard(new OpenUrlTask(this)));
            if (sc.deleteAccountEnabled) {
                if (core.deleteAt > 0) {
                    text(form, Strings.translate("del_pending_label"), 13, SUB);
                    countdownView = text(form, "", 18, RED);
                    option("del_cancel_btn", GREY, new CancelDeletionTask(this));
                    MainThread.getMainHandler().removeCallbacks(deleteCountdown);
                    deleteCountdown.run();
                } else {
                    text(form, Strings.translate("del_hint"), 13, SUB);
                    button("del_btn", RED, guard(new DeleteConfirmTask(this)));
                }
            }
            link("btn_close", guard(this::close));
        } else if (step == 5) {
            text(form, Strings.translate("phone_hint"), 14, SUB);
            if (phoneVerifyRequired) text(form, Strings.translate("phone_required_note"), 13, RED);
            phoneInput = input("lbl_phone", "ph_phone", false, "phone");
            phoneInput.editText.setInputType(InputType.TYPE_CLASS_PHONE);
            primary = button("btn_get_otp", BLUE, new ActionClickListener(this));
            if (!phoneVerifyRequired) link("btn_later", guard(core::skipPhoneVerify));
        } else if (step == 6) {
            text(form, Strings.format("otp_sent", "phone", maskedPhone), 14, SUB);
            otpInput = input(null, "ph_otp", false, "otp_code");
            otpInput.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            primary = button("btn_verify", BLUE, new ActionClickListener(this));
            resendButton = button("btn_resend", GREY, new ResendClickListener(this));
            controls.remove(resendButton);
            link("btn_change_phone", guard(new OtpResetTask(this)));
            if (!phoneVerifyRequired) link("btn_later", guard(core::skipPhoneVerify));
        }
        updateTitle();
        updateButtons();
        if (step == 6) startCountdown();
    }

    /** Primary action of the current step. */
    public void submit() {
        if (busy) return;
        selected = primary;
        if (step == 2) {
            new LoginTask(this, userInput, passInput).run();
        } else if (step == 3) {
            new RegisterSubmitTask(this, userInput, passInput, confirmInput).run();
        } else if (step == 5) {
            String phone = PhoneUtils.normalizePhone(phoneInput.getText());
            if (!PhoneUtils.mobilePattern.matcher(phone).matches()) {
                showStatus(Strings.translate("msg_phone_invalid"));
            } else if (!core.requestInFlight) {
                core.sendPhoneOtp(phone);
            }
        } else if (step == 6) {
            core.verifyPhoneOtp(otpInput.getText().trim());
        }
    }

    public void startCountdown() {
        MainThread.getMainHandler().removeCallbacks(resendTicker);
        resendTicker.run();
    }

    void tickResend() {
        if (step != 6 || resendButton == null) return;
        long left = resendAt - SystemClock.elapsedRealtime();
        int s = left <= 0L ? 0 : (int) ((left + 999L) / 1000L);
        resendButton.label.setText(s > 0 ? Strings.format("otp_resend_in", "s", String.valueOf(s)) : Strings.translate("btn_resend"));
        resendButton.setEnabled(s == 0);
        if (s > 0) MainThread.getMainHandler().postDelayed(resendTicker, 1000L);
    }

    public void showLogin(String msg) {
        step = 2;
        message = msg == null ? "" : msg;
        refresh();
    }

    /** Opens the account center (after the delete-status refresh). */
    public void showAccountCenter() {
        step = 4;
        message = "";
        refresh();
    }

    public void setPhoneStep(boolean required) {
        phoneVerifyRequired = required;
        step = 5;
        message = "";
        refresh();
    }

    /** true: the phone step is done; false: logged out. Either way the steps that need a user close. */
    public void setActive(boolean on) {
        if (step >= (on ? 5 : 4)) {
            step = 1;
            message = "";
        }
        refresh();
    }

    /** Closes the whole dialog. */
    public void close() {
        step = 1;
        message = "";
        loginPending = false;
        dismiss();
        hideKeyboard();
        refresh();
    }

    /** Hides the keyboard. */
    public void hideKeyboard() {
        if (root == null) return;
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    public void setBusy(boolean b) {
        busy = b;
        if (spinner != null) {
            // The resume spinner stands for a closed dialog; it goes after the current callback.
            if (b && step == 1) spinner.setVisibility(View.VISIBLE);
            else if (!b) MainThread.getMainHandler().post(new HideProgressTask(this));
        }
        updateButtons();
    }

    public void hideSpinner() {
        new HideProgressTask(this).run();
    }

    public void clearError() {
        message = "";
        updateMessage();
    }

    /** Status line of the dialog. */
    public void showStatus(String s) {
        message = s == null ? "" : s;
        updateMessage();
    }

    /** Status line when the dialog is open, a toast otherwise. */
    public void showMessage(String s) {
        if (root != null && root.getParent() != null && step != 1) showStatus(s);
        else showToast(s);
    }

    public void showToast(String s) {
        Context c = activity != null ? activity : ActivityTracker.getAppContext();
        if (c != null && s != null && s.length() > 0) Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
    }

    public void showBanner(String s) {
        if (!ensureRoot()) return;
        bannerText.setText(s);
        bannerView.setVisibility(View.VISIBLE);
    }

    public void showNotice(String s) {
        ConfirmSpec n = new ConfirmSpec();
        n.message = s;
        n.confirmText = Strings.translate("btn_ok");
        n.confirmColor = BLUE;
        pendingAction = n;
        showPendingState();
    }

    public void showAccountDeleted() {
        ConfirmSpec n = new ConfirmSpec();
        n.title = Strings.translate("del_account_deleted");
        n.message = Strings.translate("del_account_deleted_body");
        n.confirmText = Strings.translate("btn_ok");
        n.confirmColor = BLUE;
        n.action = new BackToLoginTask(this);
        pendingAction = n;
        showPendingState();
    }

    /**
     * Draws {@code pendingAction} as a confirm dialog; with a keyword set, confirming waits until
     * the user has typed it.
     */
    public void showPendingState() {
        ConfirmSpec spec = pendingAction;
        if (spec == null || !ensureRoot()) return;
        if (confirmView != null) root.removeView(confirmView);
        FrameLayout dim = new FrameLayout(activity);
        dim.setBackgroundColor(0x99000000);
        dim.setClickable(true);
        dim.setFocusableInTouchMode(true);
        DialogLayout box = card();
        if (spec.title != null) text(box, spec.title, 18, TEXT).setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        if (spec.message != null) text(box, spec.message, 14, SUB);
        ActionButton ok = new ActionButton(factory, spec.confirmText, spec.confirmColor, 16);
        InputField input = null;
        if (spec.keyword != null) {
            input = add(box, new InputField(factory, spec.keywordHint, false, null, null), 48, 12);
            input.editText.addTextChangedListener(new ConfirmTextWatcher(ok, spec));
            ok.setEnabled(false);
        }
        ok.setOnClickListener(new ConfirmClickListener(this, spec, input));
        add(box, ok, 46, 14);
        if (spec.action != null) {
            ActionButton cancel = add(box, new ActionButton(factory, Strings.translate("btn_cancel"), GREY, 16), 46, 10);
            cancel.setOnClickListener(new DismissClickListener(this));
        }
        dim.addView(box, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        root.addView(confirmView = dim, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        dim.requestFocus();
    }

    /** Closes the confirm dialog only. */
    public void dismiss() {
        pendingAction = null;
        if (confirmView != null && confirmView.getParent() != null) ((ViewGroup) confirmView.getParent()).removeView(confirmView);
        confirmView = null;
        if (content != null && step != 1) content.requestFocus();
    }

    void updateFloat() {
        boolean show = core.config.floatButton && floatVisible && core.currentUser != null && step == 1;
        if (show && floatingButton == null) {
            floatingButton = new FloatingButton(factory, this);
            // Position as FloatingButton stores it: "R:0.484" / "L:0.300".
            SessionStore st = core.getStorage();
            String pos = st == null ? "" : st.getValue("nova_float_pos");
            if (pos.length() > 2) {
                floatingButton.snapRight = pos.startsWith("R");
                try {
                    floatingButton.relativeY = Float.parseFloat(pos.substring(2));
                } catch (NumberFormatException ignored) {
                }
            }
            root.addView(floatingButton, new FrameLayout.LayoutParams(floatingButton.size, floatingButton.size));
        }
        if (floatingButton == null) return;
        String label = core.serverConfig.floatLabel;
        floatingButton.setText(label.length() > 0 ? label : core.config.floatLabel);
        floatingButton.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) floatingButton.post(new FloatSettleTask(floatingButton));
    }

    boolean allowed(String type) {
        SdkConfig sc = core.serverConfig;
        return LoginTypeValidator.isLoginTypeAllowed(type, sc.extras, core.config.disabledLogins, sc.appleServicesId);
    }

    int dp(float v) {
        return Math.round(v * factory.density);
    }

    DialogLayout card() {
        DialogLayout c = new DialogLayout(factory);
        c.setOrientation(LinearLayout.VERTICAL);
        c.setBackground(ViewFactory.roundedBackground(0xFF1E2029, dp(16)));
        c.setPadding(0, dp(14), 0, dp(20));
        return c;
    }

    <T extends View> T add(ViewGroup parent, T v, int heightDp, int topDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, heightDp > 0 ? dp(heightDp) : WRAP_CONTENT);
        lp.topMargin = dp(topDp);
        parent.addView(v, lp);
        return v;
    }

    TextView text(ViewGroup parent, CharSequence s, float size, int color) {
        return add(parent, factory.createTextView(s, size, color, false), 0, 8);
    }

    InputField input(String label, String hint, boolean password, String key) {
        if (label != null) text(form, Strings.translate(label), 13, SUB);
        InputField f = new InputField(factory, Strings.translate(hint), password,
                Strings.translate("show_password"), Strings.translate("hide_password"));
        String v = fields.get(key);
        if (v != null) f.editText.setText(v);
        f.editText.addTextChangedListener(new FieldTextWatcher(this, key));
        controls.add(add(form, f, 48, 4));
        return f;
    }

    ActionButton button(String key, int color, View.OnClickListener l) {
        ActionButton b = add(form, new ActionButton(factory, Strings.translate(key), color, 16), 46, 10);
        b.setOnClickListener(l);
        controls.add(b);
        return b;
    }

    /** A button that shows its spinner while the action it started keeps the dialog busy. */
    void option(String key, int color, Runnable action) {
        ActionButton b = button(key, color, null);
        b.setOnClickListener(new OptionClickListener(this, b, action));
    }

    void link(String key, View.OnClickListener l) {
        TextView t = text(form, Strings.translate(key), 14, BLUE);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, dp(6), 0, dp(6));
        t.setOnClickListener(l);
        controls.add(t);
    }

    View.OnClickListener guard(Runnable action) {
        return new GuardedClickListener(this, action);
    }
}
