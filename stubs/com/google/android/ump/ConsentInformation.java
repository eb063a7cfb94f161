// Stand-in for Google User Messaging Platform, which no registry here serves.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
    /**
     * The library's ConsentStatus also has UNKNOWN and OBTAINED, which this stub leaves out.
     */
    @interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onSuccess,
                                  OnConsentInfoUpdateFailureListener onFailure);

    boolean isConsentFormAvailable();

    int getConsentStatus();
}
