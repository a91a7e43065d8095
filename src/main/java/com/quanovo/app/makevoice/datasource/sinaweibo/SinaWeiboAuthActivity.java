/*
 * Screen that obtains or drops a Weibo login through the SDK. onCreate builds the auth info and
 * handler, then wires three buttons. Two of them call different handler methods with a new
 * AuthListener, and the third clears the stored values and the account. Activity results must be
 * forwarded to the handler. On success, AuthListener saves the result through
 * SinaWeiboAccessTokenKeeper, refreshes DataSourceManager and AccountPreferences, and closes the
 * screen.
 */
package com.quanovo.app.makevoice.datasource.sinaweibo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.auth.AccountPreferences;
import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.ui.BaseAccountActivity;
import com.sina.weibo.sdk.b.a_2;
import com.sina.weibo.sdk.b.b;
import com.sina.weibo.sdk.b.c;

public class SinaWeiboAuthActivity extends BaseAccountActivity {
    private static final String TAG = "SinaWeiboAuthActivity";

    /** 授权信息 */
    private a_2 mAuthInfo;

    /** 封装了 access token 及其有效期，并提供了他们的管理功能  */
    b mAccessToken;

    /** 微博授权接口，提供登录等功能  */
    com.sina.weibo.sdk.b.a.a mSsoHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the handler without filtering by request code. The null check only
        // matters if onCreate has not assigned it yet.
        super.onActivityResult(requestCode, resultCode, data);

        if (mSsoHandler != null) {
            mSsoHandler.a(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called explicitly so the exit animation can be set right after it.
        // overridePendingTransition only takes effect when it follows finish.
        finish();

        overridePendingTransition(R.anim.activity_trans_hold_in, R.anim.activity_trans_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_layout);

        overridePendingTransition(R.anim.activity_trans_in, R.anim.activity_trans_hold_out);

        //
        // 创建授权认证信息
        //
        mAuthInfo = new a_2(this, Constants.APP_KEY, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // Created once in onCreate. Both login buttons and onActivityResult use this same
        // instance.
        mSsoHandler = new com.sina.weibo.sdk.b.a.a(this, mAuthInfo);

        findViewById(R.id.obtain_token_via_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both login buttons refuse to start while an account is logged in and show a
                // toast instead, so the user must log out before getting a new token.
                if (AccountPreferences.isLoggedIn()) {
                    Toast.makeText(SinaWeiboAuthActivity.this, getString(R.string.string_log_out_first), Toast.LENGTH_SHORT).show();
                } else {
                    mSsoHandler.b(new AuthListener());
                }
            }
        });

        findViewById(R.id.obtain_token_via_signature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountPreferences.isLoggedIn()) {
                    Toast.makeText(SinaWeiboAuthActivity.this, getString(R.string.string_log_out_first), Toast.LENGTH_SHORT).show();
                } else {
                    mSsoHandler.a(new AuthListener());
                }
            }
        });

        findViewById(R.id.obtain_token_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout order: wipe the preferences file, replace the field with an empty b, let
                // DataSourceManager reload, clear the account, then close with the exit animation.
                SinaWeiboAccessTokenKeeper.clear(getApplicationContext());
                mAccessToken = new b();
                DataSourceManager.getInstance().updateAccessToken();
                AccountPreferences.clearAccount();
                finish();

                overridePendingTransition(R.anim.activity_trans_hold_in, R.anim.activity_trans_out);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the logged-out case sets the title. When logged in, mTitleView keeps whatever text
        // it already has.
        if (!AccountPreferences.isLoggedIn()) {
            mTitleView.setText(getString(R.string.activity_auth_log_on_title));
        }
    }

    /**
     * Each button click creates a new instance, and every instance writes into the activity's
     * shared mAccessToken field.
     */
    class AuthListener implements c {

        @Override
        public void onComplete(Bundle values) {
            mAccessToken = b.a(values);
            // When a() is false, nothing is saved and the screen stays open. A "code" value from
            // the bundle is appended to the failure toast: for example, "xyz" adds a line reading
            // "Obtained the code: xyz".
            if (mAccessToken.a()) {
                SinaWeiboAccessTokenKeeper.writeAccessToken(SinaWeiboAuthActivity.this, mAccessToken);
                DataSourceManager.getInstance().updateAccessToken();
                Toast.makeText(SinaWeiboAuthActivity.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();

                AccountPreferences.notifyIfLoggedIn();
                AccountPreferences.refreshAccountInfo();
                SinaWeiboAuthActivity.this.finish();
            } else {
                Log.e(TAG, "onComplete: Failed");
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(SinaWeiboAuthActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(SinaWeiboAuthActivity.this,
                    R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.c.c e) {
            Toast.makeText(SinaWeiboAuthActivity.this,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
