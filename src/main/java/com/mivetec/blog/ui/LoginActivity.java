/*
 * Entry screen that decides where the user goes next. A dynamic link that arrived with intent data
 * opens MainActivity on the linked blog item. A stored "spcookie" preference skips straight to
 * MenuActivity, and otherwise the Facebook button and the browse link are shown. The custom button
 * drives the LoginButton, whose result reaches mCallBack through callbackManager in
 * onActivityResult. That callback fetches the profile through the Graph API, stores the fields on
 * this activity and sends them to sign-up, and success then moves on to MenuActivity.
 */
package com.mivetec.blog.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.util.SharedPrefsUtil;
import com.mivetec.blog.util.Utils;
import com.mivetec.blog.util.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{

    private CallbackManager callbackManager;
    private LoginButton loginButton;
    /**
     * Starts empty and is set only when the Graph profile is read. The empty check in the profile
     * callback depends on this starting value.
     */
    private String facebookID = "";
    private String googleID = "";
    /**
     * Profile fields written by the Graph callback and read by loginApi. gender stays null when
     * the response has none, and a null value drops the "gender" key from the sign-up body.
     */
    private String email,name,imageUrl,gender;
    private TextView tvBrowsing;
    private Button bFb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the layout, which holds a LoginButton, is inflated.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_login);

        tvBrowsing = findViewById(R.id.tvBrowsing);
        bFb = findViewById(R.id.bFb);

        // The routing check runs asynchronously, and only its callbacks make the two sign-in
        // controls visible.
        getLink();


        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        // Requests the basic profile and email permissions, which supply the fields read in
        // mCallBack.
        loginButton.setReadPermissions("public_profile","email");

        bFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out first so any cached session is dropped before a new login starts, and a
                // failure there is only printed. The callback is registered after performClick,
                // because the login result only arrives later through onActivityResult.
                if(isNetworkAvailable()) {
                    try {
                        LoginManager.getInstance().logOut();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    loginButton.performClick();
                    loginButton.setPressed(true);
                    loginButton.invalidate();
                    loginButton.registerCallback(callbackManager, mCallBack);
                    loginButton.setPressed(false);
                    loginButton.invalidate();
                }
                else
                    Utils.showSnackBar(bFb,"Please Check your internet connection.");
            }
        });

        tvBrowsing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Browsing without signing in needs only a connection, and this screen is replaced
                // with MenuActivity.
                if(isNetworkAvailable()){
                    Intent i = new Intent(LoginActivity.this,MenuActivity.class);
                    startActivity(i);
                    finish();
                }
                else
                    Utils.showSnackBar(tvBrowsing,"Please Check your internet connection.");
            }
        });


    }

    /**
     * Sends the collected profile to sign-up. social_id is always the Facebook id, whatever
     * socialType is. On success the app moves to MenuActivity and closes this screen. On error a
     * snackbar is shown and the user can try again.
     */
    private void loginApi(String socialType){
        JSONObject obj = new JSONObject();
        try {
            obj.put("email",email);
            obj.put("name",name);
            obj.put("user_type",socialType);
            obj.put("status","active");
            obj.put("social_id",facebookID);
            obj.put("profile_image",imageUrl);
            obj.put("gender",gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper vh = new VolleyHelper(this);
        vh.CallApiPostLogin("https://api.app-backend.example/auth/sign-up", obj, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Intent i = new Intent(LoginActivity.this, MenuActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                Utils.showSnackBar(bFb,"Sign in failed. Please try again.");
            }
        });
    }

    private void getLink() {

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        // Get deep link from result (may be null if no link is found)

                        Uri deepLink = null;

                        if (pendingDynamicLinkData != null) {

                            deepLink = pendingDynamicLinkData.getLink();

                        }
                        System.out.println("dynamic url"+deepLink);

                        // a link with no data on the launching intent starts as a plain launch does
                        if (deepLink != null && getIntent().getData() != null) {
                            Intent i = new Intent(LoginActivity.this,MainActivity.class);
                            i.putExtra("type",deepLink.getQueryParameter("type"));
                            i.putExtra("blog_id",deepLink.getQueryParameter("blog_id"));
                            i.putExtra("from_app",false);
                            startActivity(i);
                            finish();
                        } else if(SharedPrefsUtil.hasPreference(LoginActivity.this,"spcookie"))
                        {
                            // Reached when no usable link is present but the "spcookie" preference
                            // exists, which is treated as a stored session.
                            startActivity(new Intent(LoginActivity.this,MenuActivity.class));
                            finish();
                        }
                        else
                        {
                            // With no link and no stored session, the sign-in options are shown
                            // only now.
                            bFb.setVisibility(View.VISIBLE);
                            tvBrowsing.setVisibility(View.VISIBLE);

                        }

                    }

                })

                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // If the link lookup fails, the sign-in options are shown even when a
                        // session is already stored.
                        bFb.setVisibility(View.VISIBLE);
                        tvBrowsing.setVisibility(View.VISIBLE);
                    }
                });

    }

    private final FacebookCallback<LoginResult> mCallBack = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            // The login result only carries an access token, so the profile fields are fetched
            // with a /me Graph request that uses it.
            GraphRequest
                    request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject response, GraphResponse responses) {
                            Log.e("response: ", responses + "");
                            try {
                                facebookID = response.getString("id");
                                name = response.getString("name");
                                // The picture URL is built from the id, not read from the
                                // response.
                                imageUrl = "https://graph.facebook.com/"+facebookID+"/picture?type=large";
                                // getString throws when email is absent, for example if the email
                                // permission was declined. The catch below still signs up once the
                                // id has been read, with email left at its earlier value.
                                email = response.getString("email");
                                if(response.has("gender"))
                                    gender = response.getString("gender");
                                loginApi("fb");

                            } catch (Exception e) {
                                e.printStackTrace();
                                // An empty facebookID means the id itself was never read, for
                                // example when the response is null, so no sign-up is attempted.
                                if(!facebookID.equals(""))
                                    loginApi("fb");
                            }

                        }
                    });
            Bundle parameters = new Bundle();
            // birthday is requested but never read.
            parameters.putString("fields", "id,name,email,gender,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the Facebook login activity result to callbackManager, and without this step
        // mCallBack never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // When the screen was started with a "from" extra, Back goes to MenuActivity instead of
        // leaving.
        if(getIntent().hasExtra("from")){
            startActivity(new Intent(LoginActivity.this,MenuActivity.class));
            finish();
        }
        else
            super.onBackPressed();
    }

    /**
     * A connecting network counts as available. With no ConnectivityManager or no active network
     * it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
