/*
 * Hands this activity to the IAM OAuth2 SDK's handleRedirection once created, logging any
 * exception instead of letting it propagate.
 */
package com.zoho.survey.activity.login;

import com.zoho.survey.activity.BaseActivity;

import app.logging.LogUtils;

import android.os.Bundle;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;

public class HandleRedirectActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The same activity serves as the context for getInstance and as the argument to
			// handleRedirection.
			IAMOAuth2SDK.getInstance(HandleRedirectActivity.this).handleRedirection(this);
		}
		catch (Exception exception) {
			LogUtils.logException(exception);
		}
	}
}
