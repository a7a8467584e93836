/*
 * Stand-in for the Facebook SDK's LoginButton: a plain button that logs in through the local
 * LoginManager with the read permissions set on it, or logs out when a user is signed in.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
	private List<String> readPermissions = new ArrayList<String>();

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccessToken.getCurrentAccessToken() != null) {
					LoginManager.getInstance().logOut();
				} else {
					LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), readPermissions);
				}
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}
}
