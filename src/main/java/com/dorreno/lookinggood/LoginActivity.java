/*
 * Signs a user in either online, through a captcha check, a server login and a mobile-token fetch,
 * or offline, against credentials stored in the local repository. A connectivity receiver,
 * registered in onResume and removed in onPause, sets isOnline and shows or hides the captcha
 * section (hideView), so the login button chooses its path from the latest broadcast. An online
 * success saves the user to preferences and to the local repository, where the offline path later
 * looks them up, and then opens the assessment list. An offline success marks the app offline and
 * does the same. The loading dialog shown before the captcha check is dismissed on every branch of
 * the chained callbacks.
 */
package com.dorreno.lookinggood;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorreno.lookinggood.api.ApiCalls;
import com.dorreno.lookinggood.api.ApiFactory;
import com.dorreno.lookinggood.api.ResultCallback;
import com.dorreno.lookinggood.base.AppInstance;
import com.dorreno.lookinggood.base.DialogUtils;
import com.dorreno.lookinggood.base.GlideApp;
import com.dorreno.lookinggood.model.LGUser;
import com.dorreno.lookinggood.model.LoginResponse;
import com.dorreno.lookinggood.storage.DatabaseException;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.dorreno.lookinggood.util.CommonUtils;
import com.dorreno.lookinggood.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameField;
    private EditText passwordField;
    private EditText captchaField;

    private ImageButton showPasswordButton;
    private View hideView;
    private BroadcastReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;

    /**
     * Set only by the connectivity receiver, and false until it first reports, so until then a
     * login tap takes the offline path.
     */
    private boolean isOnline = false;
    private Activity activity = this;
    /**
     * Tracks which of the two input types the password field has now, so the toggle knows which
     * one to switch to.
     */
    private boolean passwordVisible = false;


    /**
     * Hides the soft keyboard through the decor view's window token, so it works whichever view
     * holds focus. The null checks make it do nothing when there is no activity or window.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * SHOW_IMPLICIT makes a soft request for the keyboard on the given view; the callers give that
     * view focus first.
     */
    private void showKeyboard(Activity activity, View view) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Fetches the captcha image path from the server and loads the portal URL plus that path into
     * the captcha image. The path may come back wrapped in double quotes, which are stripped
     * before it is joined to the URL. Both the memory cache and the disk cache are skipped, so
     * each refresh downloads the image again instead of showing a stored copy.
     */
    private void loadCaptcha() {
        ApiCalls.fetchCaptcha(activity, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result.contains("\"")) {
                    result = result.replaceAll("\"", "");
                }
                if (activity != null) {
                    GlideApp.with(getApplicationContext())
                            .load(ApiFactory.getPortalUrl() + result)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into((ImageView) findViewById(R.id.captcha_image));
                }
            }

            @Override
            public void onError(String error) {
                // A failed fetch is only logged, and the captcha image on screen is left as it
                // was.
                Log.e("CAPTCHA", error);
            }
        });
    }

    /**
     * Called only after the captcha passes, while the loading dialog is still showing. The server
     * login returns an access token, a second call fetches the mobile token, and the user is built
     * and saved only when both calls succeed. Each failure path dismisses the loading dialog
     * before it shows an error.
     */
    private void login() {
        ApiCalls.login(activity, usernameField.getText().toString(), passwordField.getText().toString(), new ResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                // Kept as finals so the nested mobile-token callback can use them.
                final String username = usernameField.getText().toString();
                final String password = passwordField.getText().toString();
                final String accessToken = result.getAccessToken();

                // The online flag and the active session are set before the token fetch, so they
                // stay set even when that fetch fails.
                PrefsStore.setOffline(activity, false);
                AppInstance appInstance = (AppInstance) activity.getApplicationContext();
                appInstance.sessionActive = true;

                ApiCalls.fetchMobileToken(activity, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtils.dismissLoading();
                        LGUser user = new LGUser(username, accessToken, result);
                        PrefsStore.saveUser(activity, user);

                        try {
                            // Saves the password together with the user so that the offline branch
                            // of onClick can find them later; the screen is left only when this
                            // write succeeds.
                            LocalRepository.saveUser(activity, user, password);
                            startActivity(new Intent(activity, AssessmentListActivity.class));
                            activity.finish();
                        } catch (DatabaseException e) {
                            DialogUtils.showErrorDialog(activity, "Unable to store user details!");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        DialogUtils.dismissLoading();
                        DialogUtils.showErrorDialog(activity, error);
                    }
                });
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissLoading();
                // Every login error is shown as wrong credentials, whatever message the server
                // sent.
                DialogUtils.showErrorDialog(activity, "The user name or password is incorrect");
            }
        });
    }

    // Hides the keyboard when a touch lands outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        View v = getCurrentFocus();
        if (v == null) {
            return super.dispatchTouchEvent(ev);
        }

        // Only a focused EditText that is not WebView-internal counts, and only on a move or a
        // release. The touch's raw screen point is shifted by the gap between the view's screen
        // position and its parent-relative left/top, so that it can be compared with
        // getLeft/getRight/getTop/getBottom. Example: with left 20 and screen x 120, a raw x of
        // 300 gives x = 300 + 20 - 120 = 200, and if getRight is 180 the touch is outside the
        // field and the keyboard hides.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                hideKeyboard(LoginActivity.this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Collects the empty fields in the order username, password, captcha and names them in one
     * message. Example: with the password and captcha blank the message is "Please enter the
     * password and captcha", and with all three blank it is "Please enter the username,password
     * and captcha". When nothing is empty it returns true and shows no dialog.
     */
    public boolean validateInputs() {
        List<String> emptyFields = new ArrayList<>();

        String errorMsg;

        if (CommonUtils.isEmpty(usernameField.getText().toString())) {
            emptyFields.add("username");
        }

        if (CommonUtils.isEmpty(passwordField.getText().toString())) {
            emptyFields.add("password");
        }

        if (CommonUtils.isEmpty(captchaField.getText().toString())) {
            emptyFields.add("captcha");
        }

        if (emptyFields.size() == 0) {
            return true;
        } else if (emptyFields.size() == 1) {
            errorMsg = "Please enter the " + emptyFields.get(0);
        } else if (emptyFields.size() == 2) {
            errorMsg = "Please enter the " + emptyFields.get(0)
                    + " and " + emptyFields.get(1);
        } else {
            errorMsg = "Please enter the " + emptyFields.get(0)
                    + "," + emptyFields.get(1)
                    + " and " + emptyFields.get(2);
        }

        DialogUtils.showErrorDialog(activity, errorMsg);
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each change of input type is followed by moving the cursor back to the end of the
            // text.
            case R.id.show_password:
                if (passwordVisible) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordField.setSelection(passwordField.length());
                    passwordVisible = false;
                } else {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordField.setSelection(passwordField.length());
                    passwordVisible = true;
                }
                break;
            case R.id.refresh_captcha:
                loadCaptcha();
                break;
            case R.id.btn_login:

                // Validation runs only online: offline the captcha section is hidden, and
                // validateInputs always requires a captcha.
                if (isOnline) {
                    if (!validateInputs()) {
                        break;
                    }
                }

                if (isOnline) {
                    DialogUtils.showLoading(activity);
                    // The captcha is checked first, and only a true result goes on to login(),
                    // which keeps the loading dialog open. A false result and an error are handled
                    // the same way: the field is cleared and a fresh captcha is fetched.
                    ApiCalls.verifyCaptcha(activity, captchaField.getText().toString(), new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (result) {
                                login();
                            } else {
                                DialogUtils.dismissLoading();
                                DialogUtils.showErrorDialog(activity, "Invalid Captcha");
                                captchaField.setText("");
                                loadCaptcha();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            DialogUtils.dismissLoading();
                            DialogUtils.showErrorDialog(activity, "Invalid Captcha");
                            captchaField.setText("");
                            loadCaptcha();
                        }
                    });
                } else {
                    try {
                        // A null user from the repository is reported as invalid credentials. A
                        // DatabaseException shows its own message, and the screen stays open
                        // either way.
                        LGUser user = LocalRepository.getUser(activity, usernameField.getText().toString(), passwordField.getText().toString());
                        if (user != null) {
                            PrefsStore.setOffline(activity, true);
                            PrefsStore.saveUser(activity, user);
                            startActivity(new Intent(activity, AssessmentListActivity.class));
                            activity.finish();
                        } else {
                            DialogUtils.showErrorDialog(activity, "Invalid user credentials");
                        }
                    } catch (DatabaseException e) {
                        DialogUtils.showErrorDialog(activity, "Unable to read User Details");
                    }
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        hideView = findViewById(R.id.hide);

        usernameField = (EditText) findViewById(R.id.login_uname);
        passwordField = (EditText) findViewById(R.id.login_pass);
        captchaField = (EditText) findViewById(R.id.captcha_value);

        showPasswordButton = (ImageButton) findViewById(R.id.show_password);
        // The show-password button shows only while the password field holds text that is not
        // blank.
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (CommonUtils.isEmpty(s.toString().trim())) {
                    showPasswordButton.setVisibility(View.GONE);
                } else {
                    showPasswordButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        showPasswordButton.setOnClickListener(LoginActivity.this);

        findViewById(R.id.btn_login).setOnClickListener(LoginActivity.this);

        // Online, the receiver shows the captcha section, sets the username's IME action to go to
        // the next field, puts focus and the keyboard on the username and loads a new captcha.
        // Offline, it hides the section, hides the keyboard and sets the username's IME action to
        // done.
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (CommonUtils.isOnline(context)) {
                    isOnline = true;
                    hideView.setVisibility(View.VISIBLE);
                    hideView.requestFocus();
                    usernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    hideKeyboard((Activity) context);
                    usernameField.requestFocus();
                    showKeyboard((Activity) context, usernameField);
                    loadCaptcha();

                } else {
                    isOnline = false;
                    hideView.requestFocus();
                    hideKeyboard((Activity) context);
                    hideView.setVisibility(View.GONE);
                    usernameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    usernameField.requestFocus();
                }

            }
        };
        // The captcha loads once at start whatever the connectivity; the receiver loads another
        // one each time it reports online.
        loadCaptcha();
        findViewById(R.id.refresh_captcha).setOnClickListener(LoginActivity.this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registerReceiver in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any saved user each time this screen comes to the front, such as after a logout
        // from the questionnaire screen.
        PrefsStore.clearUser(this);
        registerReceiver(connectivityReceiver, connectivityFilter);
    }
}
