/*
 * Starts a tracker session with a GET to the session endpoint. It sends only the parameters built
 * from the tracked object, without the default session parameters. A successful HTTP call counts
 * as a success only when the response carries both a device cookie and a session cookie.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.rest.model.NUSessionResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;
import com.jalrinia.android.util.StringUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class NUSessionTask extends NUGetTask<NUSessionResponse> {


    public NUSessionTask(@NotNull Object trackObject, @NotNull NUSessionConfig config) {
        super(TaskType.SESSION_INITIALIZATION, trackObject,
                NUSessionResponse.class, config);
    }

    @Override
    protected boolean includeDefaultSessionParameters() {
        return false;
    }

    @Override
    protected Call<NUSessionResponse> generateCall(NUTrackerService service, Map<String, String> queryMap) {
        return service.requestSession(queryMap);
    }


    /**
     * The base method has already set success and the HTTP code. If StringUtil.isEmpty reports
     * either cookie as empty, success is set back to false, while the HTTP code and parsed fields
     * are kept.
     */
    @Override
    protected NUSessionResponse onSuccessCall(Response<NUSessionResponse> response) {
        NUSessionResponse sessionResponse = super.onSuccessCall(response);
        if (StringUtil.isEmpty(sessionResponse.deviceCookie) ||
                StringUtil.isEmpty(sessionResponse.sessionCookie)) {
            sessionResponse.setSuccess(false);
        }
        return sessionResponse;
    }

}
