/*
 * Requests a new session from the requestSession endpoint of NUTrackerService, sending the map
 * payload and expecting an ApiResponse. Each reply goes through an extra check that needs both a
 * session id and a device cookie; a missing one turns success to false while the HTTP code is
 * kept.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.infrastructure.Result;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.ApiResponse;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;
import com.jalrinia.android.util.StringUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public final class SessionTask extends MapTrackerTask {

    public SessionTask(@NotNull Object payload, @NotNull ClientInfo clientInfo) {
        super(TaskType.SESSION_INITIALIZATION, payload, ApiResponse.class, clientInfo);
    }

    @Override
    protected final Call buildCall(NUTrackerService service, Map map) {
        return service.requestSession(map);
    }

    // A session response without both values is treated as failed
    private ApiResponse validateSession(Response<ApiResponse> response) {
        // Calls the base processResponse directly, because calling the override would loop back
        // into validateSession. The cast holds because responseClass is ApiResponse, so even an
        // empty body becomes one.
        ApiResponse apiResponse = (ApiResponse) super.processResponse(response);
        if (StringUtil.isEmpty(apiResponse.sessionId) ||
                StringUtil.isEmpty(apiResponse.deviceCookie)) {
            apiResponse.setSuccess(false);
        }
        return apiResponse;
    }

    @Override
    protected final NUCommunicationResponse processResponse(Response response) {
        return validateSession(response);
    }

    /**
     * Overrides the base onResponse as well, so both entry points apply the same check.
     */
    @Override
    public final Result onResponse(Response response) {
        return validateSession(response);
    }
}
