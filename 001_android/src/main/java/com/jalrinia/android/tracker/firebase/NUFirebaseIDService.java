package com.jalrinia.android.tracker.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalrinia.android.tracker.core.NextUser;

/**
 * Forwards each refreshed Firebase token to the NextUser notifications manager.
 */
public class NUFirebaseIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // A token refresh arriving before NextUser is initialized is not submitted here; the
        // session submits the current token once it opens.
        if (!NextUser.getNotificationsManager().initialized()) {
            return;
        }
        NextUser.getNotificationsManager().submitRegistrationToken(FirebaseInstanceId.getInstance().getToken());
    }
}
