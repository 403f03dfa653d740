/*
 * Edits the signed-in user's profile. populateFields copies nickname, gender and birthday from
 * AccountManager's UserInfoStore into the form through updateField and loads the portrait
 * thumbnail. Gender changes come back through the showToast dialog callback, birthdays through a
 * date picker, and portraits through a photo picker dialog that is passed onActivityResult.
 * submitProfile checks the input and posts nickname, gender, birthday and an optional portrait
 * file through UserInfoActionImpl, and resetEditState re-fetches the profile and drops the pending
 * portrait. A local logout broadcast finishes the screen, and onDestroy cancels tagged requests
 * and starts a cleanup thread.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.request.MineInfoRequest;
import com.kk.poem.net.upload2.UserInfoActionImpl;
import com.kk.poem.util.Logger3;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.DatePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class MineInfoEditActivity extends BaseActivity implements View.OnClickListener,
        com.kk.poem.view.GenderSettingDialog.GenderSelectListener {

    private static final String TAG = "MineInfoEditActivity";

    private static final String UPDATE_INFO_API = "api/profile/updateInfo.do";
    private static final String MY_INFO_API = "api/profile/myInfo.do";

    private TextView saveButton;
    // If set, User want to edit new portrait
    Uri portraitUri;
    CircleImageView portraitView;
    EditText nicknameEdit;
    ImageButton nicknameClearButton;
    private View genderLayoutBg;
    private TextView genderText;
    private View birthLayoutBg;
    private TextView birthText;

    /**
     * Holds the last bitmap decoded by PortraitLoadTask.applyBitmap.
     */
    Bitmap portraitBitmap;
    /**
     * Set by submitProfile from portraitUri and passed to the upload call whenever portraitUri is
     * set; resetEditState clears it.
     */
    String portraitPath;
    /**
     * Value sent on save. submitProfile reads this field, not the EditText, and rejects null or
     * empty.
     */
    String nickname;
    /**
     * Gender as a decimal string such as "1", set from the store in populateFields and from the
     * gender dialog callback.
     */
    private String gender;
    /**
     * Birth time in milliseconds as a string; an unset stored birthday arrives as "0".
     */
    String birthday;

    // 用户管理器
    com.kk.poem.data2.AccountManager userManager;
    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private LogoutReceiver logoutReceiver;
    // 图片选择器
    private com.kk.poem.view.PhotoSelectDialog imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_mine_info_edit);

        // The account manager must be fetched before populateFields and the date picker, which
        // read the stored profile from it.
        userManager = com.kk.poem.data2.AccountManager.getInstance(getApplicationContext());

        // bindViews must come before populateFields, since updateField writes into the views it
        // binds.
        bindViews();
        com.kk.poem.util.ScreenBrightness.applySavedBrightness(this);
        registerLogoutReceiver();
        populateFields();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged with this instance's requestTag; the queue may be null.
        unregisterLogoutReceiver();
        RequestQueue requestQueue = RequestQueueHolder.getMainQueue();
        if (requestQueue != null) {
            requestQueue.cancelAll(requestTag);
        }
        clearCacheInBackground();
    }

    private void bindViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.edit_mine_info_save);
        // The save action is forced visible, whatever the layout default is.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        Button logoutButton = (Button) findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.edit_mine_info_title);
        TextView portraitText = (TextView) findViewById(R.id.portrait_text);
        TextView nicknameText = (TextView) findViewById(R.id.nickname_text);
        TextView genderTitle = (TextView) findViewById(R.id.gender_text);
        TextView birthTitle = (TextView) findViewById(R.id.birth_text);

        portraitView = (CircleImageView) findViewById(R.id.edit_mine_info_portrait);
        View portraitBgView = findViewById(R.id.edit_mine_info_portrait_layout);
        // A tap on the portrait itself previews it, while a tap on the surrounding row opens the
        // picker; onClick handles the two ids separately.
        portraitView.setOnClickListener(this);
        portraitBgView.setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.edit_nickname);
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        nicknameEdit.setOnFocusChangeListener(new MineInfoEditFocusListener(this));
        nicknameClearButton = (ImageButton) findViewById(R.id.edit_nickname_clear_btn);
        nicknameClearButton.setOnClickListener(this);

        genderLayoutBg = findViewById(R.id.gender_layout_bg);
        genderLayoutBg.setOnClickListener(this);
        genderText = (TextView) findViewById(R.id.edit_gender);
        birthLayoutBg = findViewById(R.id.birth_layout_bg);
        birthLayoutBg.setOnClickListener(this);
        birthText = (TextView) findViewById(R.id.edit_birth);

        com.kk.poem.util.TypefaceManager.applyTypeface(
                getApplicationContext(), title, saveButton, portraitText, nicknameText, nicknameEdit
                , genderTitle, genderText, birthTitle, birthText, logoutButton);
    }

    /**
     * Copies stored values into the form. Gender and birthday are also kept in fields, so a save
     * without edits sends them again.
     */
    private void populateFields() {
        UserInfoStore userInfo = userManager.getUserInfo();
        updateField(KEY_NICKNAME, userInfo.getNickname());

        // String.valueOf never yields an empty string, so after this runs submitProfile always
        // includes gender and birthday; an unset birthday goes out as "0".
        gender = String.valueOf(userInfo.getGender());
        updateField(KEY_GENDER, gender);

        birthday = String.valueOf(userInfo.getBirth());
        updateField(KEY_BIRTHDAY, birthday);

        String key = ImageLoaderHelper.appendThumbnailSuffix(userInfo.getPortrait());
        ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(
                key, portraitView, R.drawable.ic_launcher);
    }

    private void registerLogoutReceiver() {
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.kk.poem.action.broadcast_bbs_logout");
        logoutReceiver = new LogoutReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(logoutReceiver, filters);
    }

    private void unregisterLogoutReceiver() {
        if (logoutReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(logoutReceiver);
        }
    }

    /**
     * logout in this class sends this broadcast and then finishes, so the isFinishing check keeps
     * the receiver from finishing the activity a second time.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_bbs_logout")) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    /**
     * 点击保存
     */
    private void submitProfile() {
        // The checks run in order, empty nickname first and then connectivity; each shows a
        // message and returns without sending.
        if (TextUtils.isEmpty(nickname)) {
            showToast2(R.string.bbs_edit_nickname_hint);
            return;
        }
        if (!com.kk.poem.util.NetworkUtils.isConnected(getApplicationContext())) {
            showToast2(R.string.network_not_connect);
            return;
        }

        hideKeyboard();
        // LinkedHashMap keeps insertion order, so the portrait markers, when present, come before
        // nickname, gender and birthday in the posted parameters.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if (portraitUri != null) {
            // portraitPath is recorded from the URI path before the existence check, so it reaches
            // post even when the file is absent; only the two marker entries depend on the file
            // existing.
            String path = portraitUri.getPath();
            portraitPath = path;
            if (!TextUtils.isEmpty(path)) {
                File portraitFile = new File(path);
                if (portraitFile.exists()) {
                    params.put("Content-Type", "media");
                    params.put("Key-Content-Name", "portrait");
                }
            }
        }
        // Values are trimmed before sending. The nickname is known to be non-empty here but can
        // still trim to an empty string; for example, "  " becomes "".
        params.put(KEY_NICKNAME, nickname.trim());
        if (!TextUtils.isEmpty(gender)) {
            params.put(KEY_GENDER, gender.trim());
        }
        if (!TextUtils.isEmpty(this.birthday)) {
            params.put(KEY_BIRTHDAY, birthday.trim());
        }

        UserInfoActionImpl actionImpl = new UserInfoActionImpl();
        actionImpl.setListener(new MineInfoEditChangeCallback(this));
        actionImpl.post("http://forum.example/" + UPDATE_INFO_API, params, portraitPath);
    }

    /**
     * Re-fetches the profile from the server and clears the pending portrait, so a later save does
     * not upload it again.
     */
    final void resetEditState() {
        fetchMyInfo();
        portraitUri = null;
        portraitPath = null;
    }

    /**
     * Called by the gender dialog: stores the chosen value and refreshes the label. For example, 1
     * becomes "1" and shows the male text.
     */
    @Override
    public void showToast(int genderValue) {
        gender = "" + genderValue;
        updateField(KEY_GENDER, String.valueOf(genderValue));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is created lazily in showImagePicker, so results that arrive before it exists
        // are dropped.
        if (imagePicker == null) {
            return;
        }
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Actions that open another screen or dialog set this so the nickname field loses focus
        // afterwards; the gender row clears focus before opening its dialog instead.
        boolean needClearFocus = false;
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.edit_mine_info_save:
                submitProfile();
                break;
            case R.id.edit_mine_info_portrait_layout:
                // Launch image picker
                showImagePicker();
                needClearFocus = true;
                break;
            case R.id.edit_mine_info_portrait:
                openPortraitPreview();
                needClearFocus = true;
                break;
            case R.id.edit_nickname_clear_btn:
                nicknameEdit.setText("");
                break;
            case R.id.gender_layout_bg:
                nicknameEdit.clearFocus();
                showGenderDialog();
                break;
            case R.id.birth_layout_bg:
                showBirthDatePicker();
                needClearFocus = true;
                break;
            case R.id.logout_btn:
                logout();
                needClearFocus = true;
                break;
            default:
                // Any other clicked id only flushes Logger3.
                Logger3.flush();
                break;
        }

        if (needClearFocus) {
            nicknameEdit.clearFocus();
        }
    }

    private void showImagePicker() {
        // Check network connection
        if (!com.kk.poem.util.NetworkUtils.isConnected(getApplicationContext())) {
            showToast2(R.string.network_not_connect);
            return ;
        }

        // One picker instance is reused, but its callback is replaced on every call.
        if (imagePicker == null) {
            imagePicker = new com.kk.poem.view.PhotoSelectDialog(this);
        }
        imagePicker.setCallback(new MineInfoEditImagePickListener(this));
        imagePicker.show();
    }

    /**
     * A new dialog is built on each tap, with this activity as listener, so the choice comes back
     * through showToast.
     */
    private void showGenderDialog() {
        com.kk.poem.view.GenderSettingDialog genderSelect = new com.kk.poem.view.GenderSettingDialog(this);
        genderSelect.setListener(this);
        genderSelect.show();
    }

    /**
     * Seeds the picker from the stored birthday, not from the edited birthday field. With no
     * stored birthday (0 ms), the year falls back to 2008, while month and day still come from the
     * epoch in the device time zone, for example month 0 and day 1 east of UTC. Calendar.MONTH is
     * zero-based, so January is 0.
     */
    private void showBirthDatePicker() {
        UserInfoStore userStore = userManager.getUserInfo();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(userStore.getBirth());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePick = new DatePickerDialog(this);
        datePick.setOnCancelListener(new MineInfoEditDialogCancelListener(this, datePick));
        datePick.setOnDatePickListener(new MineInfoEditDatePickListener(this, datePick));
        datePick.setDate(userStore.getBirth() == 0 ? 2008 : year, month, day);
    }

    /**
     * Uses the nickname field's window token to close the soft keyboard before saving.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
    }

    private void openPortraitPreview() {
        Intent intent = new Intent(this, ScaleImageViewActivity.class);
        intent.putExtra("bbs_param_user_portrait_url", userManager.getUserInfo().getPortrait());
        startActivity(intent);
    }

    /**
     * The account is logged out before the broadcast, then this screen finishes and sync
     * reconnects with both flags false. LocalBroadcastManager delivers asynchronously on the main
     * thread, so this activity's own receiver runs after finish and skips it through isFinishing.
     */
    private void logout() {
        com.kk.poem.data2.AccountManager.getInstance(getApplicationContext()).logout();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("com.kk.poem.action.broadcast_bbs_logout"));
        finish();
        com.kk.poem.data.poem.SyncHelper.getInstance(this).connect(false, false);
    }

    private void clearCacheInBackground() {
        CleanupThread clearCacheThread = new CleanupThread(this);
        clearCacheThread.start();
    }

    /**
     * Decodes a portrait file off the main thread and shows it in portraitView; doInBackground and
     * onPostExecute only hand off to decodeBitmap and applyBitmap.
     */
    class PortraitLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyBitmap(bitmap);
        }

        /**
         * params[0] is the file path. inSampleSize 4 cuts each side to a quarter, so a 2000x1600
         * photo decodes to 500x400, one sixteenth of the pixels, and inScaled false skips density
         * scaling. A failed decode gives null.
         */
        protected Bitmap decodeBitmap(String... params) {
            String path = params[0];

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;
            opts.inSampleSize = 4;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(path, opts);
            } catch (Exception e) {
            }

            return bitmap;
        }

        protected void applyBitmap(Bitmap bitmap) {
            // Calls AsyncTask's own onPostExecute, then ignores null or recycled bitmaps; the view
            // check covers a null portraitView.
            super.onPostExecute(bitmap);
            if (bitmap == null) {
                return;
            }

            if (bitmap.isRecycled()) {
                return;
            }

            portraitBitmap = bitmap;
            if (portraitView != null) {
                portraitView.setImageBitmap(portraitBitmap);
            }
        }
    }

    /**
     * Keys shared by updateField and the posted parameters. As instance fields they are
     * initialised before onCreate runs.
     */
    private final String KEY_NICKNAME = "nickname";
    private final String KEY_GENDER = "gender";
    private final String KEY_BIRTHDAY = "birthday";

    /**
     * Sends a value to the matching view by key; an unknown key does nothing.
     */
    final void updateField(String key, String val) {
        if (KEY_NICKNAME.equals(key)) {
            nicknameEdit.setGravity(Gravity.RIGHT);
            nicknameEdit.setText(val);
        } else if (KEY_GENDER.equals(key)) {
            // Unparseable text leaves gender at 0. Mapping: 0 is not filled in, 1 is male, and
            // every other number, including negatives, shows female.
            int gender = 0;
            try {
                gender = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {}
            if (gender == 0) {
                genderText.setText(R.string.not_fill_in);
            } else if (gender == 1) {
                genderText.setText(R.string.bbs_edit_gender_male);
            } else {
                genderText.setText(R.string.bbs_edit_gender_female);
            }
        } else if (KEY_BIRTHDAY.equals(key)) {
            // Unparseable text or any value at or below 0, such as "0" for an unset birthday,
            // shows not filled in; positive values are formatted as a date.
            long birth = 0;
            try {
                birth = Long.parseLong(val);
            } catch (NumberFormatException nfe) {}
            if (birth <= 0) {
                birthText.setText(R.string.not_fill_in);
            } else {
                String dateText = com.kk.poem.util.CommonUtils.formatDate(birth);
                birthText.setText(dateText);
            }
        }
    }

    // Request tag
    private Object requestTag = new Object();

    /**
     * Same request shape as the profile screen: uncached, tagged for cancellation in onDestroy,
     * with listeners bound to this activity.
     */
    private void fetchMyInfo() {
        MineInfoRequest request = new MineInfoRequest("http://forum.example/" + MY_INFO_API,
                new MineInfoEditLoadListener(this), new MineInfoEditErrorListener(this));
        request.setTag(requestTag);
        request.setShouldCache(false);
        request.enqueue();
    }

    /**
     * Puts width and height markers before the key; for example, key "p.jpg" with 100 and 80 gives
     * "#W100#H80p.jpg". The extra capacity of 12 is only a starting size, since StringBuilder
     * grows as needed. A null key throws NullPointerException at key.length().
     */
    static String buildSizedImageKey(String key, int width, int height) {
        StringBuilder sb = new StringBuilder(key.length() + 12);
        sb.append("#W").append(width).append("#H").append(height).append(key);
        return sb.toString();
    }

    /**
     * Initialised with the other instance fields before onCreate, so bindViews can attach it.
     */
    private TextWatcher nicknameWatcher = new MineInfoEditTextWatcher(this);
}
