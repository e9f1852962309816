package com.sellalio;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android lets an app that targets an SDK below 21 start its services by action
 * (it only logs a warning), which Robolectric refuses; this host resolves them as Android does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
