/*
 * A static hub shared by the screens: database handlers that must be assigned before use, episode
 * lists, login preferences and helpers built on them. Most helpers read the one login preference
 * file. The server URL, username, password, user ID and app type that LoginPresenter saves there
 * feed stream addresses, the Firebase user node and the parental PIN check. Playlist images arrive
 * asynchronously from a Firebase listener and read as empty text until the first data arrives. A
 * single progress dialog is held statically, and a new one always replaces the previous one.
 */
package com.ralvaro.smartersprotv.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.LifecycleCoroutineScope;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvaro.smartersprotv.R;
import com.ralvaro.smartersprotv.activity.Constants;
import com.ralvaro.smartersprotv.activity.CredentialsModel;
import com.ralvaro.smartersprotv.callback.CustomKeyboardCallbackListener;
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback;
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler;
import com.ralvaro.smartersprotv.database.MultiUserDBHandler;
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel;
import com.ralvaro.smartersprotv.model.PasswordDBModel;
import com.ralvaro.smartersprotv.player.SmartersPlayerIJK;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Shared state and helpers of the app.
 */
public class Common {
    /**
     * Must be set before a PIN is submitted in showPasswordDialog, which reads passwords through
     * it on an IO thread.
     */
    public static LiveStreamDBHandler liveStreamDBHandler;
    /**
     * LoginPresenter uses it directly to find or add saved users.
     */
    public static MultiUserDBHandler multiUserDBHandler;
    public static ArrayList<LiveStreamsDBModel> vodList = new ArrayList<>();
    public static ArrayList<GetEpisdoeDetailsCallback> episodeList = new ArrayList<>();
    /**
     * SmartersPlayerIJK looks up episode container extensions here by trimmed id.
     */
    public static ArrayList<GetEpisdoeDetailsCallback> currentSeasonEpisodeList = new ArrayList<>();

    /**
     * Empty until the first snapshot arrives, and an absent child stays empty.
     */
    private static String firebasePlaylistImage1 = "";
    private static String firebasePlaylistImage2 = "";
    private static String firebasePlaylistImage3 = "";
    /**
     * Only one loader is kept, and it holds the context it was built with until it is dismissed.
     */
    private static ProgressDialog progressDialog;

    public static MultiUserDBHandler getMultiUserDBHandler() {
        return multiUserDBHandler;
    }

    /**
     * Every login value lives in this one private file, named by Constants.LOGIN_PREFERENCE.
     */
    public static SharedPreferences getLoginPreferences(Context context) {
        return context.getSharedPreferences(Constants.LOGIN_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static int getUserID(Context context) {
        // -1 until an id has been saved.
        return getLoginPreferences(context).getInt(AppConst.LOGIN_PREF_USER_ID, -1);
    }

    public static void setUserID(int userID, Context context) {
        getLoginPreferences(context).edit().putInt(AppConst.LOGIN_PREF_USER_ID, userID).apply();
    }

    /** The login type of the logged-in user; null before any login. */
    public static String getCurrentAPPType(Context context) {
        return getLoginPreferences(context).getString(AppConst.LOGIN_PREF_APP_TYPE, null);
    }

    /**
     * Returns empty text if the package cannot be found.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressLoader(Context context, String message) {
        // Dismissing first keeps at most one loader showing; setCancelable(false) stops the back
        // key from closing it.
        dismissProgressLoader();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressLoader() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
            // its window is already gone with its activity
        }
        // The reference is cleared even when dismissing failed, so the next call starts fresh.
        progressDialog = null;
    }

    public static void dismissKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token, and the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int parseIntZero(String value) {
        try {
            // Trims before parsing, so " 42 " gives 42, while null, "4.2" or a number outside int
            // range gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getColorAccordingToTheme(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The true flag follows references, and data then holds the colour value for a colour
        // attribute.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public static ArrayList<CredentialsModel> getCredentialsListFromSharedPreferences(Context context) {
        String json = getLoginPreferences(context).getString(AppConst.LOGIN_PREF_CREDENTIALS_LIST, null);
        ArrayList<CredentialsModel> list = json == null ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<CredentialsModel>>() {}.getType());
        // Nothing stored, or JSON that decodes to null, gives a new empty list, so callers can
        // always add to it and save it back.
        return list != null ? list : new ArrayList<>();
    }

    public static void saveCredentialsListToSharedPreferences(Context context, ArrayList<CredentialsModel> list) {
        // Overwrites the whole stored list with its JSON form.
        getLoginPreferences(context).edit().putString(AppConst.LOGIN_PREF_CREDENTIALS_LIST, new Gson().toJson(list)).apply();
    }

    /** Keeps the three slider images of the login screen up to date with the Firebase tree. */
    public static void getDataFromFireBase(Context context) {
        // The listener object is not kept, so it cannot be removed, and each call registers one
        // more.
        FirebaseDatabase.getInstance().getReference().child(AppConst.PARENT_PATH_PLAYLIST_IMAGES)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        firebasePlaylistImage1 = text(snapshot.child("image1").getValue());
                        firebasePlaylistImage2 = text(snapshot.child("image2").getValue());
                        firebasePlaylistImage3 = text(snapshot.child("image3").getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    private static String text(Object value) {
        // Gives non-null text for any value; a numeric node becomes its toString form.
        return value == null ? "" : value.toString();
    }

    public static String getFirebasePlaylistImage1() {
        return firebasePlaylistImage1;
    }

    public static String getFirebasePlaylistImage2() {
        return firebasePlaylistImage2;
    }

    public static String getFirebasePlaylistImage3() {
        return firebasePlaylistImage3;
    }

    /** The logged-in user's node: server URL and username, MD5-hashed when asked. */
    public static String getFirebaseRootNodeAddress(Context context, boolean useMD5) throws Exception {
        SharedPreferences prefs = getLoginPreferences(context);
        // URL and username are joined with no separator, so "S" and "u" give "Su"; missing values
        // count as empty.
        String node = prefs.getString(AppConst.LOGIN_PREF_SERVER_URL, "") + prefs.getString(AppConst.LOGIN_PREF_USERNAME, "");
        if (!useMD5) {
            // Replaces ".", "#", "$", "[", "]" and "/" with "_", the characters a Firebase key
            // cannot hold.
            return node.replaceAll("[.#$\\[\\]/]", "_");
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(node.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as a positive number, and %032x pads with zeros, so a digest
        // that starts with zero bytes still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The purchase flag: unpaid unless set. */
    public static Boolean getBillingP(SharedPreferences billingPreferences) {
        // The result is boxed but never null.
        return billingPreferences != null && billingPreferences.getBoolean(AppConst.BILLING_P_PURCHASED, false);
    }

    /** Asks for the parental PIN of the logged-in user; the listener hears of the right PIN or a cancel. */
    public static void showPasswordDialog(Context context, CustomKeyboardCallbackListener listener, LifecycleCoroutineScope scope) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_layout_ask_parental_pin);
        // The PIN is the text of these four fields joined in order.
        EditText[] fields = {dialog.findViewById(R.id.et1), dialog.findViewById(R.id.et2),
                dialog.findViewById(R.id.et3), dialog.findViewById(R.id.et4)};
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onCancelButtonPressed();
        });
        dialog.findViewById(R.id.btn_save).setOnClickListener(v -> {
            StringBuilder pin = new StringBuilder();
            for (EditText field : fields) {
                // Any empty field stops the check with a toast and keeps the dialog open, so no
                // database read happens.
                if (field.getText().toString().isEmpty()) {
                    showToast(context, context.getString(R.string.please_fill_all_fields));
                    return;
                }
                pin.append(field.getText());
            }
            // Read on the main thread before launching, so the coroutine uses the values that held
            // when the button was pressed.
            String username = getLoginPreferences(context).getString(AppConst.LOGIN_PREF_USERNAME, "");
            int userID = getUserID(context);
            // The PIN is looked up on the IO dispatcher, and the verdict is posted to the main
            // looper because dismissing a dialog and showing a toast need the UI thread. If the
            // scope is cancelled first, nothing is reported.
            BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (coroutineScope, continuation) -> {
                String stored = "";
                // Keeps the last non-empty PIN stored for this username; when none is found, the
                // typed PIN cannot match.
                for (PasswordDBModel row : liveStreamDBHandler.getAllPassword(userID)) {
                    if (row.getUserDetail().equals(username) && !row.getUserPassword().isEmpty()) {
                        stored = row.getUserPassword();
                    }
                }
                boolean right = stored.equals(pin.toString());
                new Handler(Looper.getMainLooper()).post(() -> {
                    // A wrong PIN leaves the dialog open for another try.
                    if (right) {
                        dialog.dismiss();
                        listener.onSubmitButtonPressed();
                    } else {
                        showToast(context, context.getString(R.string.incorrect_pin));
                    }
                });
                // The Java lambda implements a Kotlin suspend block and must return Unit.
                return Unit.INSTANCE;
            });
        });
        dialog.show();
    }

    /** The stream address of the logged-in user: server/kind/user/pass/id.ext */
    public static String getStreamUrl(Context context, String kind, int id, String containerExtension) {
        SharedPreferences prefs = getLoginPreferences(context);
        // Trailing slashes are stripped so the join never doubles them. Server "S/", user "u",
        // password "p", kind "movie", id 7 and extension "mkv" give "S/movie/u/p/7.mkv".
        String server = prefs.getString(AppConst.LOGIN_PREF_SERVER_URL, "").replaceAll("/+$", "");
        return server + "/" + kind + "/" + prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") + "/"
                + prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") + "/" + id + "." + containerExtension;
    }

    private static void openPlayer(Context context, String url, String name, String type) {
        // These three extras are what SmartersPlayerIJK reads in onCreate, and type "series" makes
        // it show the episode list.
        context.startActivity(new Intent(context, SmartersPlayerIJK.class)
                .putExtra("url", url).putExtra("name", name).putExtra("type", type));
    }

    public static void playWithPlayerVOD(Context context, String openedFrom, int streamID, String streamType,
                                         String containerExtension, String num, String name, String epgChannelID,
                                         int duration) {
        // The address is built from streamID and the extension with kind "movie".
        openPlayer(context, getStreamUrl(context, "movie", streamID, containerExtension), name, "movie");
    }

    public static void playWithPlayerSeries(Context context, String openedFrom, int episodeID, String type,
                                            String containerExtension, String position, String name,
                                            String epgChannelID, String seriesCover) {
        // The address uses the episode ID with kind "series", and the player also lists the
        // season's episodes.
        openPlayer(context, getStreamUrl(context, "series", episodeID, containerExtension), name, "series");
    }
}
