package com.ironsource.mobilcore;

/**
 * Stand-in for the MobileCore ad callback, which no registry here serves.
 */
public interface CallbackResponse {

	enum TYPE { AD_CLOSED }

	void onConfirmation(TYPE aType);
}
